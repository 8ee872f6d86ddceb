/*
 * Fetches the user's books through MyService.onGetMyBook on a background thread and posts a Bundle
 * with "status" and "message" to MyShelf's vMyShelfHandler. Unlike the other threads, it shows no
 * dialog, and its service gets the application context rather than the screen.
 */
package com.prilano.thread;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.prilano.services.MyService;
import com.prilano.shelf.MyShelf;

public class MyShelfThread extends Thread {
	private String TAG = LoginThread.class.getName();
	private Bundle vBundle;
	
	private Context vContext;
	private MyService vMyService;
	private MyShelf vMyShelf;
	
	public MyShelfThread (MyShelf pMyShelf) {
		super("MyShelfThread");
		this.vMyShelf = pMyShelf;
		this.vContext = vMyShelf.getApplicationContext();
		this.vBundle = new Bundle();
		
		this.vMyService = new MyService(vContext);
	}
	
	public void run() {
		super.run();
		try {
			// The message carries only the flag and the text, never the books themselves.
			Object[] vResult = vMyService.onGetMyBook();
			if((Boolean) vResult[0]) {
				vBundle.putBoolean("status", true);
				vBundle.putString("message", "");
			} else {
				vBundle.putBoolean("status", false);
				vBundle.putString("message", (String)vResult[1]);
			}
		} catch (Exception ioException) {
			vBundle.putBoolean("status", false);
			vBundle.putString("message", ioException.toString());
		}
		Message msg = vMyShelf.vMyShelfHandler.obtainMessage();
		msg.setData(vBundle);
		vMyShelf.vMyShelfHandler.sendMessage(msg);
	}
}
