/*
 * Jumps the reader to a bookmarked page off the UI thread. The constructor shows MainActivity's
 * loading dialog; run waits 500 ms, calls changeToPage on the panel, and then always sends an
 * empty message to handlerGotoMyBookMark.
 */
package com.prilano.thread;

import android.os.Message;

import com.example.zoompage2.MainActivity;
import com.example.zoompage2.Panel;

public class GotoMyBookMark extends Thread {
	private String TAG = LoginThread.class.getName();
	
	private MainActivity vMainActivity;
	private Panel vPanel;
	private int vPage;
	
	public GotoMyBookMark(MainActivity pMainActivity, Panel pPanel, int pPage) {
		super("GotoMyBookMark");
		this.vMainActivity = pMainActivity;
		this.vPage = pPage;
		this.vPanel = pPanel;
		
		// progress dialog
		vMainActivity.showDialog(vMainActivity.DIALOG_LOADING);		
	}
	
	public void run() {
		super.run();
		try {
			Thread.sleep(500);
			vPanel.changeToPage(vPage);
		} catch (Exception e) {
		}
		// Errors are swallowed, so the handler gets the same message whether or not the page
		// changed.
		Message msg = vMainActivity.handlerGotoMyBookMark.obtainMessage();
		vMainActivity.handlerGotoMyBookMark.sendMessage(msg);
	}
}
