/*
 * Signs the user in off the UI thread through MyService.onUserLogin and reports back to the Login
 * screen. The constructor shows the loading dialog, so build it on the UI thread. run always ends
 * by sending vHandlerLogin a Bundle with "status" and "message"; the message is empty on success
 * and holds the service's or the exception's text on failure.
 */
package com.prilano.thread;

import android.os.Bundle;
import android.os.Message;

import com.prilano.globalvars.MyApp;
import com.prilano.services.MyService;
import com.prilano.settings2.Login;
import com.prilano.utils.Logger;

public class LoginThread extends Thread {

	private String TAG = LoginThread.class.getName();
	@SuppressWarnings("unused")
	private Boolean mCompleted = true;
	private Bundle b;
	private MyApp myApp;
	private MyService vService;
	private Login vLogin;
	private String email;
	private String password;
	private String vURL;
	private Object[] result;
	private String mDDCode;

	public LoginThread(Login pLogin, String pEmail, String pPassword,
			String pURL) {
		super("LoginThread");
		this.vLogin = pLogin;
		this.myApp = (MyApp) vLogin.getApplication();

		this.email = pEmail;
		this.password = pPassword;
		this.vURL = pURL;

		this.vService = new MyService(vLogin);
		this.b = new Bundle();

		// progress dialog
		vLogin.showDialog(vLogin.DIALOG_LOADING);
	}

	public void run() {
		super.run();
		try {
			result = vService.onUserLogin(email, password, vURL);

			// result[0] is the success flag and result[1] is the error text.
			if ((Boolean) result[0]) {
				b.putBoolean("status", true);
				b.putString("message", "");
			} else {
				b.putBoolean("status", false);
				b.putString("message", (String) result[1]);
			}
		} catch (Exception e) {
			// Exceptions are also passed to Logger.appendLog with the class name in front, and are
			// then reported as a false status.
			Logger.appendLog(vLogin.getApplicationContext(), TAG + " : "
					+ e.toString());

			b.putBoolean("status", false);
			b.putString("message", e.toString());
		}

		Message msg = vLogin.vHandlerLogin.obtainMessage();
		msg.setData(b);
		vLogin.vHandlerLogin.sendMessage(msg);
	}

}
