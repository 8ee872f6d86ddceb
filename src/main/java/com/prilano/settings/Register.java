/*
 * A registration form activity. onSubmit collects the text fields, maps the prefix spinner and
 * gender radio group to codes, validates them in a fixed order, and reformats the birth date
 * before starting a RegisterThread. The thread's constructor runs on the UI thread and shows
 * progress dialog 0. Its run method builds a result Bundle on a background thread and posts it to
 * mHandlerRegister. That handler runs on the main thread, always dismisses dialog 0, and shows a
 * toast with the bundle's message when "status" is not true. Since Bundle.getBoolean yields false
 * for an absent key, a bundle without "status" takes the failure branch.
 */
package com.prilano.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.quaranix.vl.patch2.R;
import com.prilano.services.MyService;
import com.prilano.utils.DateDisplayPicker;
import com.prilano.utils.Logger;
import com.prilano.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Register extends Activity {

	private ProgressDialog progDialog;
	private String TAG = Register.class.getName();
	private EditText edtUserName, edtPassword, edtConfirmPassword, edtFirstname,
			edtLastname, edtEmail;

	private DateDisplayPicker birthDateDayPicker;
	private RadioGroup radioGroup;
	private Spinner spinnerPrefix;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		edtUserName = (EditText) findViewById(R.id.edt_username);
		edtPassword = (EditText) findViewById(R.id.edt_password);
		edtConfirmPassword = (EditText) findViewById(R.id.edt_confirm_password);
		spinnerPrefix = (Spinner) findViewById(R.id.spinner_prefix);
		edtFirstname = (EditText) findViewById(R.id.edt_firstname);
		edtLastname = (EditText) findViewById(R.id.edt_lastname);
		edtEmail = (EditText) findViewById(R.id.edt_email);

		birthDateDayPicker = (DateDisplayPicker) findViewById(R.id.birthDateDayPicker);
		// The hint doubles as the default birth date at submit time. If Utils.getCurrentDate2 does
		// not produce dd/MM/yyyy, the later parse fails and the birthday is sent empty.
		birthDateDayPicker.setHint(Utils.getCurrentDate2());
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1);

		onActionBar();
	}

	private void onActionBar() {

		ActionBar actionBar = getActionBar();
		actionBar.setTitle("Register");
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#7DCCEC")));
		actionBar.setIcon(R.drawable.icon_logo_actionbar);
		actionBar.setDisplayHomeAsUpEnabled(true);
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
		switch (id) {
		// Dialog 0 is shown by the RegisterThread constructor and dismissed at the start of
		// mHandlerRegister.handleMessage, so every started thread must post a message to close it.
		case 0:
			progDialog = new ProgressDialog(this);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setMessage("Register.");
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
	 * A Handler created without a Looper binds to the thread that constructs it. This field is
	 * initialised with the activity on the main thread, so handleMessage can touch views and
	 * dialogs.
	 */
	public Handler mHandlerRegister = new Handler() {

		public void handleMessage(Message msg) {

			dismissDialog(0);
			boolean vStatus = msg.getData().getBoolean("status");
			if (vStatus) {
				Bundle bundle = new Bundle();
				bundle.putString("activity", "login");

			} else {
				// RegisterThread sends no message when nothing failed; a null text makes Toast throw.
				Toast.makeText(getApplicationContext(),
						msg.getData().getString("message", ""), Toast.LENGTH_LONG)
						.show();
			}

		}
	};

	public void onSubmit(View v) {

		String _user ="", _pass="", _confirmPassword="", _prefix="", _firstName="", _lastName="", _email="", _birth="", _gender="";
		

		_user = edtUserName.getText().toString();
		_pass = edtPassword.getText().toString();
		_confirmPassword = edtConfirmPassword.getText().toString();
		_firstName = edtFirstname.getText().toString();
		_lastName = edtLastname.getText().toString();
		_email = edtEmail.getText().toString();
		// An empty picker falls back to the hint, which holds the current date
		if(birthDateDayPicker.getText().toString().equals("")){
			_birth = birthDateDayPicker.getHint().toString();
		}else{
			_birth = birthDateDayPicker.getText().toString();
		}
		
		// Positions 0 to 2 map to "0" to "2". Any other position, including -1 when nothing is
		// selected, leaves _prefix as the empty string.
		switch (spinnerPrefix.getSelectedItemPosition()) {
		case 0:
			_prefix = "0";
			break;
		case 1:
			_prefix = "1";
			break;
		case 2:
			_prefix = "2";
			break;
		default:
			break;
		}
		

		// radio2 deliberately yields null. When no button is checked, getCheckedRadioButtonId
		// returns -1 and _gender stays "".
		switch (radioGroup.getCheckedRadioButtonId()) {
		case R.id.radio0:
			_gender = "m";
			break;
		case R.id.radio1:
			_gender = "f";
			break;
		case R.id.radio2:
			_gender = null;
			break;
		default:
			break;
		}

		// Only the first failing check shows a toast, and the thread starts only when all of them
		// pass. Passwords are compared after trimming, so "abc " and "abc" count as matching.
		if ((_user.trim().length() < 1) && (_pass.trim().length() < 1)) {
			Toast.makeText(getApplicationContext(),
					"User Name And Password Empty !", Toast.LENGTH_LONG).show();
		} else if (_user.trim().length() < 1) {
			Toast.makeText(getApplicationContext(), "User Name Empty !",
					Toast.LENGTH_LONG).show();
		} else if (_pass.trim().length() < 1) {
			Toast.makeText(getApplicationContext(), "Password Empty !",
					Toast.LENGTH_LONG).show();
		} else if (!_pass.trim().equals(_confirmPassword.trim())) {
			Toast.makeText(getApplicationContext(),
					"Password && ConfirmPassword not match!",
					Toast.LENGTH_LONG).show();
		} else if (!Utils.isValidEmailAddress(_email.trim())) {
			Toast.makeText(getApplicationContext(), "Wrong Email Address!",
					Toast.LENGTH_LONG).show();
		} else {

			String strDate = "";
			try {
				// For example, "05/03/1990" becomes "19900305". SimpleDateFormat is lenient by
				// default, so "31/02/1990" rolls over to 3 March and gives "19900303". On a parse
				// error strDate stays "", the error is logged, and registration still goes ahead.
				Date date = new SimpleDateFormat("dd/MM/yyyy").parse(_birth);
				strDate = new SimpleDateFormat("yyyyMMdd").format(date);

			} catch (Exception e) {
				Logger.appendLog(getApplicationContext(), TAG + " : "
						+ e.toString());
			}

			new RegisterThread(this, _user, _pass, _prefix, _firstName,
					_lastName, _email, strDate, _gender).start();

		}

	}

	/**
	 * Only the five text fields are cleared; the email, birth date, prefix and gender keep their
	 * values.
	 */
	public void onReset(View v) {
		edtUserName.setText("");
		edtPassword.setText("");
		edtConfirmPassword.setText("");
		edtFirstname.setText("");
		edtLastname.setText("");
	}

	/**
	 * An inner (non-static) class, so its run method can reach the enclosing activity's
	 * getApplicationContext and TAG as well as its explicit register reference.
	 */
	class RegisterThread extends Thread {

		private Register register;
		private String user, password, prefix, firstName, lastName, email,
				birthday, sex;
		private Bundle bundle;
		private MyService service;

		public RegisterThread(Register pRegister, String pUser,
				String pPassword, String pPrefix, String pFistName,
				String pLastName, String pEmail, String pBirthday, String pSex) {
			this.register = pRegister;
			this.user = pUser;
			this.password = pPassword;
			this.prefix = pPrefix;
			this.firstName = pFistName;
			this.lastName = pLastName;
			this.email = pEmail;
			this.birthday = pBirthday;
			this.sex = pSex;

			this.bundle = new Bundle();
			this.service = new MyService(pRegister);
			// This runs in the constructor, that is on the caller's UI thread, because showDialog
			// must not be called from the background thread started by start().
			this.register.showDialog(0);

		}

		@Override
		public void run() {
			super.run();
			// The bundle gets "status" false and a "message" only when the try block throws;
			// otherwise an empty bundle is posted.
			try {
				Log.e(getName(), "");
			} catch (Exception e) {
				Logger.appendLog(getApplicationContext(), TAG + " : "
						+ e.toString());
				bundle.putBoolean("status", false);
				bundle.putString("message", e.toString());
			}

			// obtainMessage takes a pooled Message already targeted at this handler, and
			// sendMessage queues it onto the main thread's looper.
			Message msg = this.register.mHandlerRegister.obtainMessage();
			msg.setData(bundle);
			this.register.mHandlerRegister.sendMessage(msg);
		}
	}

}
