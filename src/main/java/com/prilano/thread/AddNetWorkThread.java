/*
 * Checks a library URL with MyService.onVerifiedDRM and, if the check passes, stores the name and
 * URL as a new library row, then reports to the AddNetWork screen. The constructor opens the
 * database and shows the screen's loading dialog, so it belongs on the UI thread. run does the
 * slow work and always ends by sending vHandlerAddNetWork a Message whose Bundle holds "status"
 * and, on failure, "message".
 */
package com.prilano.thread;

import android.os.Bundle;
import android.os.Message;

import com.prilano.database.Database;
import com.prilano.services.MyService;
import com.prilano.settings2.AddNetWork;

public class AddNetWorkThread extends Thread {
	private String TAG = LoginThread.class.getName();
	private Bundle vBundle;
	
	private MyService vMyService;
	private Database vDatabase;
	private AddNetWork vAddNetWork;
	private String vName;
	private String vURL;
	
	public AddNetWorkThread(AddNetWork pAddNetWork, String pName, String pURL) {
		super("AddNetWorkThread");
		this.vAddNetWork = pAddNetWork;
		this.vName = pName;
		this.vURL = pURL;
		
		this.vMyService = new MyService(vAddNetWork);
		this.vBundle = new Bundle();
		this.vDatabase = new Database(vAddNetWork.getApplicationContext()).open();
		
		// progress dialog
		vAddNetWork.showDialog(vAddNetWork.DIALOG_LOADING);
	}
	
	public void run() {
		super.run();
		try {
			// Both calls return an array with the success flag at index 0 and the error text at
			// index 1; a failed check skips the insert.
			Object[] vResult = vMyService.onVerifiedDRM(vURL);
			if((Boolean) vResult[0]) {
				vResult = vDatabase.onInsertLibrary(vName, vURL);
				if((Boolean) vResult[0]) {
					vBundle.putBoolean("status", true);
				} else {
					vBundle.putBoolean("status", false);
					vBundle.putString("message", (String)vResult[1]);
				}
			} else {
				vBundle.putBoolean("status", false);
				vBundle.putString("message", (String)vResult[1]);
			}
		} catch (Exception ioException) {
			vBundle.putBoolean("status", false);
			vBundle.putString("message", ioException.toString());
		}
		// The database is closed on every path before the result is posted.
		if (vDatabase != null)
			vDatabase.close();
		Message msg = vAddNetWork.vHandlerAddNetWork.obtainMessage();
		msg.setData(vBundle);
		vAddNetWork.vHandlerAddNetWork.sendMessage(msg);
	}
}
