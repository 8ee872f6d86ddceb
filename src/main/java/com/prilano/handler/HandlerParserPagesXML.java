/*
 * Opens the reader for a book once its pages are ready: the "book_code" from the incoming message
 * and "activity" set to "shelf" become extras of an intent that MyShelf starts for a result.
 */
package com.prilano.handler;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.example.zoompage2.MainActivity;
import com.prilano.globalvars.MyApp;
import com.prilano.shelf.MyShelf;

public class HandlerParserPagesXML extends Handler{

	MyShelf vMyShelf;
	MyApp myApp; 
	
	
	public HandlerParserPagesXML(MyShelf pMyShelf)
	{
		this.vMyShelf = pMyShelf;
	}
	
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		
		try
		{
			Bundle data = new Bundle();
			data.putString("activity", "shelf");
			data.putString("book_code", msg.getData().getString("book_code"));
			
			Intent intent = new Intent(vMyShelf, MainActivity.class);
			intent.putExtras(data);
			// Launched with request code 1; the loading dialog closes only if the launch does not throw.
			vMyShelf.startActivityForResult(intent, 1);
			vMyShelf.dismissDialog(vMyShelf.DIALOG_LOADING);
		}catch(Exception e)
		{
			// Failures are only logged, with an empty tag and text.
			Log.e("", "");
		}
	}
}
