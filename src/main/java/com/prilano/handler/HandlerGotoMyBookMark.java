package com.prilano.handler;

import android.os.Handler;
import android.os.Message;

import com.example.zoompage2.MainActivity;

public class HandlerGotoMyBookMark extends Handler{

	private MainActivity vMainActivity;
	private String TAG = HandlerAddNetWork.class.getName();

	public HandlerGotoMyBookMark( MainActivity pMainActivity)
	{
		this.vMainActivity = pMainActivity; 
	}
	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		try
		{
			// Only closes the loading dialog; any failure, such as none showing, is ignored.
			vMainActivity.dismissDialog(vMainActivity.DIALOG_LOADING);
		}catch(Exception e)
		{
			
		}
	}
}
