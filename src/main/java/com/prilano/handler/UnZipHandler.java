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
		super.handleMessage(msg);
		// The shelf redraws, so an unpacked book is drawn as downloaded.
		vMyShelf.onNotifyDataSetChanged();
	}
	
}
