/*
 * A full-screen login activity whose spinner offers one built-in default library followed by every
 * library row read from Database. Two lists are built in step: vList holds the labels shown in the
 * spinner, and vDataList holds the matching LibraryItem at the same index, so a spinner position
 * can be used to index vDataList. onAddNetWork starts a separate activity for result, and only an
 * OK result under REQUEST_CODE_ADD_NET_WORK rebuilds both lists. onLogin reads the selected
 * library's URL and checks that user name and password are not blank.
 */
package com.prilano.settings;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.quaranix.vl.patch2.R;
import com.prilano.configs.myConfig;
import com.prilano.database.Database;
import com.prilano.items.LibraryItem;

import java.util.ArrayList;

public class Login extends Activity {

	private String TAG = Login.class.getName();
	private EditText vEdtName;
	private EditText vEdtPassword;
	private Spinner vSpinner;
	
	/**
	 * Parallel to vList: index i in the spinner and index i here describe the same library. Index
	 * 0 is always the default entry.
	 */
	private ArrayList<LibraryItem> vDataList;

	public ProgressDialog progDialog;

	public final int DIALOG_LOADING = 0;
	/**
	 * This shares the value 0 with DIALOG_LOADING, but dialog ids and request codes are separate
	 * namespaces, so they don't clash.
	 */
	public final int REQUEST_CODE_ADD_NET_WORK = 0;

	private ArrayAdapter<String>  vDataAdapter;
	private ArrayList<String> vList;
	private Database vDatabase;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.login);
		onFindViewById();
		onRefreshSpinner();
	}

	private void onFindViewById() {

		vEdtName = (EditText) findViewById(R.id.edt_user_name);
		vEdtPassword = (EditText) findViewById(R.id.edt_password);
		vSpinner = (Spinner) findViewById(R.id.spinner1);

	}
	/**
	 * Both lists are recreated rather than appended to, so calling this again after a result
	 * doesn't duplicate entries. Each call opens its own Database and closes it at the end.
	 */
	private void onRefreshSpinner() {

		vDatabase = new Database(this).open();
		vList = new ArrayList<String>();
		vDataList = new ArrayList<LibraryItem>();
		boolean vResult;
		vList.add(myConfig.vDefaultDRMName);
		vDataList.add(new LibraryItem("0", myConfig.vDefaultDRMName, "http://content.example"));

		// The first element of the returned array is a Boolean success flag. The Cursor in the
		// second element is read only when that flag is true.
		Object objResult[] = vDatabase.onFetchLibrary(null);

		vResult = (Boolean) objResult[0];
		if(vResult){
			String vName = "";
			Cursor mCursor = (Cursor) objResult[1];
			// Rows are appended after the default entry. For example, with two stored libraries,
			// spinner positions 1 and 2 map to vDataList items 1 and 2.
			while (mCursor.moveToNext()) {

				// getColumnIndex returns -1 for a missing column name, so these names must match
				// the library table's columns.
				vName = mCursor.getString(mCursor.getColumnIndex("_library_name"));
				vDataList.add(new LibraryItem(mCursor.getString(mCursor.getColumnIndex("_id")), vName,
						mCursor.getString(mCursor.getColumnIndex("_library_url"))));

				vList.add(vName);

			}
			mCursor.close();

		}

		// A new adapter replaces the old one, which resets the spinner's selection to the first
		// entry after a refresh.
		vDataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, vList);
		vDataAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		vSpinner.setAdapter(vDataAdapter);

		// The cursor is fully read and closed before the database is closed.
		vDatabase.close();

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_LOADING:
			progDialog = new ProgressDialog(this);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setMessage("Loading ...");
			progDialog.setCancelable(false);
			dialog = progDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}



	public void onLogin(View v) {


		// The selected position indexes vDataList directly; this is only correct because
		// onRefreshSpinner adds labels and items in the same order.
		String vURL = vDataList.get(vSpinner.getSelectedItemPosition()).vURL;
		String vUser = vEdtName.getText().toString();
		String vPass = vEdtPassword.getText().toString();

		// The checks run in order and the first match wins, so both-blank gets a single combined
		// message. Fields are trimmed, so whitespace-only input counts as blank.
		if((vUser.trim().length()<1)&&(vPass.trim().length()<1)){
			Toast.makeText(getApplicationContext(), "User Name And Password Empty !", Toast.LENGTH_LONG).show();
		}else if(vUser.trim().length()<1){
			Toast.makeText(getApplicationContext(), "User Name Empty !", Toast.LENGTH_LONG).show();
		}else if(vPass.trim().length()<1){
			Toast.makeText(getApplicationContext(), "Password Empty !", Toast.LENGTH_LONG).show();
		}

		
	}
	
	public void onCancel(View v) {
		
		finish();
	}
	
	
	public void onAddNetWork(View v) {
		
		// The target is the AddNetWork class in the settings2 package, not the one in this
		// package.
		Intent i = new Intent(this, com.prilano.settings2.AddNetWork.class);
		startActivityForResult(i, REQUEST_CODE_ADD_NET_WORK);
		
	}

	public void onShownMessage(final String pMessage) {
		Toast.makeText(this, pMessage, Toast.LENGTH_LONG).show();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		// Both the request code and RESULT_OK must match. A cancel, or any other request, leaves
		// the spinner as it was.
		if(requestCode == REQUEST_CODE_ADD_NET_WORK && resultCode == RESULT_OK){ 
			onRefreshSpinner();
		}

	}

}
