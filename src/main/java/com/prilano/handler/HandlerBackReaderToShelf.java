package com.prilano.handler;

import android.os.Handler;
import android.os.Message;

import com.example.zoompage2.MainActivity;

public class HandlerBackReaderToShelf extends Handler{

	MainActivity mainActivity;
	
	public HandlerBackReaderToShelf(MainActivity pMainActivity)
	{
		this.mainActivity = pMainActivity;
	}
	
	public void handleMessage(Message msg)
	{
		msg.getData().getBoolean("status");
		// The loading dialog is removed before the return to the shelf.
		mainActivity.removeDialog(mainActivity.DIALOG_LOADING);
		mainActivity.onBackToShelf();
	}
	
}
