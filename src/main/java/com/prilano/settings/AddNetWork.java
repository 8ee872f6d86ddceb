/*
 * A full-screen form activity with a name field and a URL field, where each blank field gets a
 * long toast when the add button is pressed. The activity hands control back to its caller by
 * setting a result and finishing: an empty Intent with RESULT_CANCELED from onCancel, or with
 * RESULT_OK from onSuccess. A non-cancelable "Loading ..." spinner can be shown under
 * DIALOG_LOADING.
 */
package com.prilano.settings;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.quaranix.vl.patch2.R;

public class AddNetWork extends Activity{


	private ProgressDialog progDialog;

	public final int DIALOG_LOADING = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or Android throws when it
		// is requested later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.add_network);

	}
	
	
	/**
	 * Fields are trimmed before checking, so "   " counts as empty. The combined check comes first
	 * so that two blanks give one message rather than only the name message.
	 */
	public void onAddNetWork(View v) {

		String vName = ((EditText)findViewById(R.id.vEdtName)).getText().toString();
		String vURL = ((EditText)findViewById(R.id.vEdtURL)).getText().toString();

		if((vName.trim().length()<1)&&(vURL.trim().length()<1)){
			Toast.makeText(getApplicationContext(), "Name && URL Empty !", Toast.LENGTH_LONG).show();
		}else if(vName.trim().length()<1){
			Toast.makeText(getApplicationContext(), "Name Empty !", Toast.LENGTH_LONG).show();
		}else if(vURL.trim().length()<1){
			Toast.makeText(getApplicationContext(), "URL Empty !", Toast.LENGTH_LONG).show();
		}

		
	}
	
	public void onCancel(View v) {
		
		Intent returnIntent = new Intent();
		this.setResult(RESULT_CANCELED, returnIntent);        
		finish();

	}
	
	/**
	 * This is the only path that reports RESULT_OK to the caller. onCancel reports RESULT_CANCELED
	 * with the same empty Intent.
	 */
	public void onSuccess() {
		
		Intent returnIntent = new Intent();
		this.setResult(RESULT_OK, returnIntent);        
		finish();

	}
	
	public void onShownMessage(final String pMessage) {
		Toast.makeText(this, pMessage, Toast.LENGTH_LONG).show();


	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_LOADING:
			progDialog = new ProgressDialog(this);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setMessage("Loading ...");
			// The spinner cannot be dismissed by the user, so code must dismiss it once it has
			// been shown with showDialog(DIALOG_LOADING).
			progDialog.setCancelable(false);
			dialog = progDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	

}
