/*
 * Receives the outcome of an add-network request as a message on the handler's thread and reports
 * it to the AddNetWork screen: a true "status" entry calls onSuccess, otherwise the "message" text
 * is shown.
 */
package com.prilano.handler;

import android.os.Handler;
import android.os.Message;

import com.prilano.settings2.AddNetWork;

public class HandlerAddNetWork extends Handler{

	private AddNetWork vAddNetWork;
	private String TAG = HandlerAddNetWork.class.getName();

	public HandlerAddNetWork(AddNetWork pAddNetWork)
	{
		this.vAddNetWork = pAddNetWork; 
	}
	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		try
		{
			// A missing "status" key reads as false, so it counts as failure.
			Boolean _status = msg.getData().getBoolean("status"); 
			if(_status == true)
			{
				vAddNetWork.onSuccess();
			}else
			{
				vAddNetWork.onShownMessage(msg.getData().getString("message"));
			}
			// The loading dialog closes after either outcome; an exception skips this line.
			vAddNetWork.dismissDialog(vAddNetWork.DIALOG_LOADING);
		}catch(Exception e)
		{
			vAddNetWork.onShownMessage(e.toString());
		}
	}
}
