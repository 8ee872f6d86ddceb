package com.prilano.handler;

import android.os.Handler;
import android.os.Message;

import com.prilano.shelf.MyShelf;

public class UnZipHandler extends Handler{

	MyShelf vMyShelf;
	public UnZipHandler(MyShelf pMyShelf)
	{
		this.vMyShelf = pMyShelf;
	}
	
	public void handleMessage(Message msg)
	{
		// Messages go only to the base Handler, which takes no action on them.
		super.handleMessage(msg);
	}
	
}
