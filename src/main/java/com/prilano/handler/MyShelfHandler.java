package com.prilano.handler;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.prilano.shelf.MyShelf;

public class MyShelfHandler extends Handler{

	MyShelf vMyShelf;
	
	public MyShelfHandler(MyShelf pMyShelf)
	{
		this.vMyShelf = pMyShelf;
	}
	
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		try
		{
			// The shelf is refreshed before the loading dialog closes; the message content is not read.
			vMyShelf.onRefreshMyShelf();
			vMyShelf.dismissDialog(vMyShelf.DIALOG_LOADING);
		}catch(Exception e)
		{
			Log.e("", "");
		}
	}
}
