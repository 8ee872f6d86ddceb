/*
 * A preference screen loaded from R.xml.preferences that styles the action bar and wires two
 * preferences by key. Clicking the logout preference shows confirmation dialog 0. Its OK button
 * starts a LogoutThread, which deletes the stored user and then all books through Database on a
 * background thread and posts the outcome to mHandlerLogout. On the main thread that handler
 * either returns RESULT_OK with the extra activity=logout and finishes, or shows the failure
 * message in a toast. The list preference's listener shows the chosen value as its summary.
 */
package com.prilano.settings;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.quaranix.vl.patch2.R;
import com.prilano.database.Database;
import com.prilano.globalvars.MyApp;
import com.prilano.services.MyService;

public class Settings extends PreferenceActivity {

	private String TAG = Settings.class.getName();
	private PreferenceScreen mFilterRegister;
	private PreferenceScreen mFilterLogin;
	private Preference mFilterLogout;
	private PreferenceScreen mFilterForgotYourPassword;
	private ListPreference mFilterListPreference;
	
	/**
	 * These keys must match the keys in R.xml.preferences. findPreference returns null for an
	 * unknown key, and the following setSummary or cast would then fail.
	 */
	public static final String KEY_FILTER_REGISTER = "filterRegister";
	public static final String KEY_FILTER_LOGIN = "filterLogin";
	public static final String KEY_FILTER_LOGOUT = "filterLogout";
	public static final String KEY_FILTER_FORGOTYOURPASSWORD = "filterForgotYourPassword";
	public static final String KEY_FILTER_LISTPREFERENCE = "filterListPreference";

	
	private ProgressDialog progDialog;
	private MyApp myApp;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		myApp = (MyApp)getApplication();
		setActionBar();

		// A single catch covers all the wiring, so one missing or mistyped preference skips every
		// step after it, and the error is only logged.
		try {

			mFilterRegister = (PreferenceScreen) getPreferenceScreen()
					.findPreference(KEY_FILTER_REGISTER);
			mFilterRegister.setSummary("");
			
			mFilterLogin = (PreferenceScreen) getPreferenceScreen()
					.findPreference(KEY_FILTER_LOGIN);
			
			mFilterLogout = findPreference(KEY_FILTER_LOGOUT);
			mFilterLogout.setSummary("");
			mFilterLogout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

				public boolean onPreferenceClick(Preference preference) {
					showDialog(0);

					return true;
				}
			});

			mFilterForgotYourPassword = (PreferenceScreen) getPreferenceScreen()
					.findPreference(KEY_FILTER_FORGOTYOURPASSWORD);
			
			mFilterListPreference = (ListPreference) findPreference(KEY_FILTER_LISTPREFERENCE);
			mFilterListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				// Returning false rejects the change, so the new value is not persisted even
				// though the summary already shows it.
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					preference.setSummary(newValue + "");
					Log.e(TAG, "");
					return false;
				}
			});

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

	}

	private void setActionBar() {

		ActionBar actionBar = getActionBar();
		actionBar.setTitle("Settings");
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#7DCCEC")));
		actionBar.setIcon(R.drawable.icon_logo_actionbar);
	}

	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		AlertDialog.Builder builder = null;

		switch (id) {
		// Dialog 0 is the logout confirmation; dialog 1 is a non-cancelable loading spinner.
		case 0:
			builder = new AlertDialog.Builder(this);
			dialog = builder
					.setTitle(R.string.app_name)
					.setMessage("ยันยืนการออกจากระบบ")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// AlertDialog buttons dismiss their dialog after the click, so
									// the confirmation closes while the thread runs.
									new LogoutThread(Settings.this).start();
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dismissDialog(0);
								}
							}).create();
			break;
		case 1:
			progDialog = new ProgressDialog(this);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setMessage("Loading...");
			progDialog.setCancelable(false);
			dialog = progDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Created on the main thread together with the activity, so setResult, finish and Toast here
	 * run on the UI thread.
	 */
	public Handler mHandlerLogout = new Handler() {

		public void handleMessage(Message msg) {

			boolean vStatus = msg.getData().getBoolean("status");
			// On success the caller receives RESULT_OK with the "activity" extra set to "logout",
			// and this screen closes.
			if (vStatus) {

				Intent returnIntent = new Intent();
				Bundle _bundle = new Bundle();
				_bundle.putString("activity", "logout");
				returnIntent.putExtras(_bundle);
				setResult(RESULT_OK, returnIntent);
				finish();

			} else {

				Toast.makeText(getApplicationContext(),
						msg.getData().getString("message"), Toast.LENGTH_LONG)
						.show();

			}

		}
	};

	class LogoutThread extends Thread {
		Settings mSettings;
		MyApp myApp;
		Bundle bundle;
		MyService service;

		public LogoutThread(Settings pSettings) {
			this.mSettings = pSettings;
			// The cast succeeds only when the application class declared for the app is MyApp;
			// otherwise it throws ClassCastException on the UI thread when OK is pressed.
			this.myApp = (MyApp) this.mSettings.getApplicationContext();
			this.bundle = new Bundle();
			this.service = new MyService(pSettings);
		}

		@Override
		public void run() {
			super.run();

			// Logs out as the shelf does: the user is deleted first, then all books.
			Database vDatabase = new Database(mSettings).open();
			Object[] result = vDatabase.onDeleteUser();
			// Books are deleted only when deleting the user succeeded, and result is reassigned.
			// The reported status is therefore that of the last step run: for example, if the user
			// is deleted but the book deletion fails, status is false and the message comes from
			// the book step.
			if ((Boolean) result[0])
				result = vDatabase.onDeleteAllBook();
			// The database is closed before the handler is notified, so the UI never sees a result
			// while the connection is still open.
			vDatabase.close();
			bundle.putBoolean("status", (Boolean) result[0]);
			if (!(Boolean) result[0])
				bundle.putString("message", (String) result[1]);

			Message msg = this.mSettings.mHandlerLogout.obtainMessage();
			msg.setData(bundle);
			this.mSettings.mHandlerLogout.sendMessage(msg);
		}
	}
}
