/*
 * A login screen where the user picks a library from a spinner, enters a user name and password,
 * and starts a LoginThread with the URL of the chosen library. The spinner is backed by two
 * parallel lists, one of display names and one of LibraryItem objects in the same order. Index 0
 * is always a built-in default library, followed by the rows read from the database. From the menu
 * the user can open AddNetWork or ManageLibrary for a result, and the spinner is rebuilt when they
 * return. Public methods let other classes show the loading dialog and the two password-change
 * prompts.
 */
package com.prilano.settings2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.quaranix.vl.patch2.R;
import com.prilano.configs.myConfig;
import com.prilano.database.Database;
import com.prilano.handler.HandlerLogin;
import com.prilano.items.LibraryItem;
import com.prilano.shelf.MyShelf;
import com.prilano.thread.LoginThread;

import java.util.ArrayList;

public class Login extends Activity {

	private String TAG = Login.class.getName();

	/** Progress Dialog **/
	public ProgressDialog progDialog;
	/**
	 * Dialog ids used as case labels in onCreateDialog. Each must be distinct:
	 * DIALOG_CHANGE_PASSWORD2 is 5, not 2, and nothing else uses 5.
	 */
	public final int DIALOG_LOADING = 0;
	public final int DIALOG_CHANGE_PASSWORD = 1;
	public final int DIALOG_CHANGE_PASSWORD2 = 5;

	/**
	 * Request codes that onActivityResult uses to tell which child screen returned.
	 */
	public final int REQUEST_CODE_ADD_NET_WORK	= 100;
	public final int REQUEST_CODE_MANAGE_LIBRARY	= 101;

	private Spinner vSpinner;
	private ArrayAdapter<String> vDataAdapter;
	/**
	 * Display names for the adapter, kept index-aligned with vDataList so a spinner position
	 * selects the matching LibraryItem.
	 */
	private ArrayList<String> vList;
	private Database vDatabase;
	private ArrayList<LibraryItem> vDataList;
	private EditText vEdtName, vEdtPassword;

	/**
	 * Created at field initialisation, so it is bound to this activity before onCreate.
	 */
	public HandlerLogin vHandlerLogin = new HandlerLogin(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		setContentView(R.layout.login );
		onFindViewById();
		// Fills the spinner straight after the views are looked up, so vDataList is ready before
		// onLogin can run.
		onRefreshSpinner();
		// Set ActionBar
		ActionBar mActionBar = getActionBar(); 
		Drawable colorDrawable = new ColorDrawable( Color.parseColor("#1eb6e1")); 
		mActionBar.setBackgroundDrawable( colorDrawable );
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.add_library:
			Intent i = new Intent( this, AddNetWork.class );
			startActivityForResult( i, REQUEST_CODE_ADD_NET_WORK );
			break;
		case R.id.manage_library:
			startActivityForResult( new Intent(this, ManageLibrary.class), REQUEST_CODE_MANAGE_LIBRARY );
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		// Only the two library items end up here, and returning true marks them as handled.
		return true;
	}

	// Find View By Id Layout login
	private void onFindViewById(){
		vEdtName = (EditText) findViewById( R.id.edt_user_name );
		vEdtPassword = (EditText) findViewById( R.id.edt_password );

		vSpinner = (Spinner) findViewById(R.id.spinner1);
	}
	// Fill the library spinner from the database
	private void onRefreshSpinner(){
		// Each refresh opens its own Database and closes it at the end of the method.
		vDatabase = new Database( this ).open();
		// Spinner Drop down elements
		vList = new ArrayList<String>();
		vDataList = new ArrayList<LibraryItem>();
		// Defaults Library.
		vList.add(myConfig.vDefaultDRMName);
		// The default entry has id "0" and is always at position 0.
		vDataList.add( new LibraryItem("0", myConfig.vDefaultDRMName, "http://content.example"));
		// Normal Library.
		Object [] objResult = vDatabase.onFetchLibrary( null);
		// objResult[0] is the success flag. objResult[1] is read as a cursor only when it is true.
		if((Boolean)objResult[0] == true){
			Cursor vCursor = (Cursor) objResult[1];
			while(vCursor.moveToNext()){
				String vID		= vCursor.getString(vCursor.getColumnIndex("_id"));
				String vName	= vCursor.getString(vCursor.getColumnIndex("_library_name"));
				String vURL		= vCursor.getString(vCursor.getColumnIndex("_library_url"));
				vList.add(vName);
				vDataList.add(new LibraryItem( vID, vName, vURL));
			}
			vCursor.close();
		}
		// A new adapter is built over the new vList each time, so the spinner shows the refreshed
		// entries.
		vDataAdapter = new ArrayAdapter<String>( this, android.R.layout.simple_spinner_item, vList );

		// Drop down layout style - list view with radio button
		vDataAdapter.setDropDownViewResource( android.R.layout.simple_spinner_dropdown_item );

		// attaching data adapter to spinner
		vSpinner.setAdapter(vDataAdapter);
		vDatabase.close();
	}
	
	/**
	 * 
	 * Dialog
	 * **/
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_LOADING:

			progDialog = new ProgressDialog(this);
			progDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER);
			progDialog.setMessage("Loading ...");
			// Cannot be cancelled by the user, so it stays until code dismisses or removes it.
			progDialog.setCancelable(false);
			dialog = progDialog;

			break;
		case DIALOG_CHANGE_PASSWORD:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("ข้อความ");
			builder.setMessage("กรุณาเปลียนรหัสผ่านใหม่.");
			builder.setPositiveButton( "ตกลง", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					vEdtPassword.setText("");
					// Clears the password field and removes the dialog, so the next showDialog
					// call builds it again through onCreateDialog.
					removeDialog( DIALOG_CHANGE_PASSWORD );
				}
			});
			
			AlertDialog ad = builder.create();
			ad.setCanceledOnTouchOutside(true);
			dialog = ad;
			break;
		case DIALOG_CHANGE_PASSWORD2:
			AlertDialog.Builder buil = new AlertDialog.Builder(this);
			buil.setTitle("ข้อความ");
			buil.setMessage("กรุณาเปลียนรหัสผ่านใหม่.");
			buil.setPositiveButton( "ตกลง", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					vEdtPassword.setText("");
					removeDialog( DIALOG_CHANGE_PASSWORD );
				}
			});
			buil.setNegativeButton( "ยกเลิก", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The negative button opens MyShelf and finishes the login screen.
					startActivity( new Intent(Login.this, MyShelf.class));
					finish();
					removeDialog( DIALOG_CHANGE_PASSWORD2 );
				}
			});
			
			dialog = buil.create();
			dialog.setCanceledOnTouchOutside(true);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	
	/**
	 * 
	 * Actoins.
	 * **/
	public void onLogin( View v ){
		// The selected position indexes vDataList directly because both lists are built in the
		// same order. Position 0 gives the default library URL.
		String vURL = vDataList.get(vSpinner.getSelectedItemPosition()).vURL;
		String vUser= vEdtName.getText().toString();
		String vPass= vEdtPassword.getText().toString();
		// Same order of checks as in AddNetWork: both-empty first, then user name, then password.
		// Whitespace-only input counts as empty.
		if(vUser.trim().length() < 1 && vPass.trim().length() < 1){
			Toast.makeText(getApplicationContext(), "User Name And Password Empty !", Toast.LENGTH_LONG).show();
		}else if(vUser.trim().length() < 1 ){
			Toast.makeText(getApplicationContext(), "User Name Empty !", Toast.LENGTH_LONG).show();
		}else if(vPass.trim().length() < 1 ){
			Toast.makeText(getApplicationContext(), "Password Empty !", Toast.LENGTH_LONG).show();
		}else{
			// The thread gets the raw, untrimmed user name and password along with the selected
			// library URL.
			new LoginThread( Login.this, vUser, vPass, vURL).start();
		}
	}
	public void onCancel( View v ){
		finish();
	}
	public void onAddNetWork( View v ){
		Intent i = new Intent( this, AddNetWork.class );
		startActivityForResult( i, REQUEST_CODE_ADD_NET_WORK );
	}
	public void onShownMessage( String pMessage ){
		Toast.makeText(this, pMessage, Toast.LENGTH_LONG).show();
	}
	public void onShowDialogChangePassword(){
		// Managed dialog: the first showDialog call for an id builds the dialog in onCreateDialog.
		showDialog(DIALOG_CHANGE_PASSWORD);
	}
	public void onShowDialogChangePassword2(){
		showDialog(DIALOG_CHANGE_PASSWORD2);
	}
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult(requestCode, resultCode, data);

		if(requestCode == REQUEST_CODE_ADD_NET_WORK){
			// The add screen only triggers a reload on RESULT_OK, which AddNetWork returns solely
			// from onSuccess.
			if( resultCode == Activity.RESULT_OK){
				onRefreshSpinner();
			}
		}else if(requestCode == REQUEST_CODE_MANAGE_LIBRARY){
			Log.e(TAG, "");
			// ManageLibrary deletes rows straight from the database, so the spinner is rebuilt
			// here whatever result code comes back.
			onRefreshSpinner();
		}
	}
}
