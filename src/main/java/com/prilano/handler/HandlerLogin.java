/*
 * Handles the login result message for the Login screen: a true "status" opens MyShelf and
 * finishes Login, otherwise the "message" text is shown, and the loading dialog closes either way.
 */
package com.prilano.handler;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.prilano.globalvars.MyApp;
import com.prilano.settings2.Login;
import com.prilano.shelf.MyShelf;

public class HandlerLogin extends Handler{

	Login vLogin;
	MyApp myApp;
	public HandlerLogin(Login pLogin)
	{
		this.vLogin = pLogin;
	}
	
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		try
		{
			// A missing "status" key reads as false and takes the error path.
			Boolean _status = msg.getData().getBoolean("status"); 
			if(_status == true)
			{
				vLogin.startActivity(new Intent(vLogin, MyShelf .class));
				vLogin.finish();
			}else
			{
				vLogin.onShownMessage(msg.getData().getString("message"));
			}
			// Runs after finish() too, so the loading dialog closes in both cases.
			vLogin.dismissDialog(vLogin.DIALOG_LOADING);

		}catch(Exception e)
		{
			Log.e("", "");
		}
	}
	
	
}
