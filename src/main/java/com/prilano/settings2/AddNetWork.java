/*
 * A form for adding a new library entry or editing an existing one, each made of a name and a URL.
 * If the activity is started with extras, it goes into edit mode. In that mode it fills both
 * fields from the "name" and "url" extras and keeps the "id" extra on the button. When the button
 * is clicked, the input is checked and then either an EditNetWorkThread or an AddNetWorkThread is
 * started. The activity ends with RESULT_OK through onSuccess, or with RESULT_CANCELED through
 * onCancel or the home button. Login and ManageLibrary only reload their lists on RESULT_OK.
 */
package com.prilano.settings2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quaranix.vl.patch2.R;
import com.prilano.handler.HandlerAddNetWork;
import com.prilano.thread.AddNetWorkThread;
import com.prilano.thread.EditNetWorkThread;

public class AddNetWork extends Activity{
	
	public final String TAG = AddNetWork.class.getName();
	
	/** Progress Dialog **/
	private ProgressDialog progDialog;
	/**
	 * Dialog id handled by onCreateDialog. It is public, like onSuccess and onShownMessage, so
	 * other classes can show the loading spinner and report back to this screen.
	 */
	public final int DIALOG_LOADING = 0;
	private EditText vEdtName, vEdtURL;
	private Button btnAddNetWork;
	
	/**
	 * Built when the field is initialised, so the handler is tied to this activity instance before
	 * onCreate runs.
	 */
	public HandlerAddNetWork vHandlerAddNetWork= new HandlerAddNetWork( this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets up the action bar before the layout is inflated. The button and text fields are
		// only looked up after setContentView.
		onActionBar();
		setContentView(R.layout.add_network);
		
		vEdtName	= (EditText) findViewById( R.id.vEdtName);
		vEdtURL		= (EditText) findViewById( R.id.vEdtURL );
		
		btnAddNetWork	= (Button) findViewById( R.id.btnAddNetWork );
		// recived library
		Bundle bundle = getIntent().getExtras();
		// Any extras bundle counts as edit mode. ManageLibrary.onEditLibrary sends "id", "name"
		// and "url", while Login starts this screen with no extras, which means add mode.
		if(bundle != null){
			btnAddNetWork.setText("Edit");
			vEdtName.setText( bundle.getString("name") );
			vEdtURL.setText( bundle.getString("url"));
			// The id is stored on the button under a resource key, and the click listener reads it
			// back from the clicked view. This way the edit thread receives the id of the entry
			// that was opened.
			btnAddNetWork.setTag(R.string._temp_object, bundle.getString("id"));
			btnAddNetWork.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					String vName = vEdtName.getText().toString();
					String vURL = vEdtURL.getText().toString();
					// Values are trimmed only for this check, so a field holding just spaces
					// counts as empty. The combined case is tested first: a name of "  " with an
					// empty URL shows the combined message, not "Name Empty !".
					if(vName.trim().length() < 1 && vURL.trim().length() < 1){
						Toast.makeText(getApplicationContext(), "Name && URL Empty !", Toast.LENGTH_LONG).show();
					}else if(vName.trim().length() < 1 ){
						Toast.makeText(getApplicationContext(), "Name Empty !", Toast.LENGTH_LONG).show();
					}else if(vURL.trim().length() < 1 ){
						Toast.makeText(getApplicationContext(), "URL Empty !", Toast.LENGTH_LONG).show();
					}else{
						// Passes the untrimmed name and URL together with the stored id.
						new EditNetWorkThread( AddNetWork.this, (String) v.getTag( R.string._temp_object), vName, vURL ).start();
					}
					
				}
			});
		}else{
			btnAddNetWork.setText("Add");
			btnAddNetWork.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					String vName = vEdtName.getText().toString();
					String vURL = vEdtURL.getText().toString();
					if(vName.trim().length() < 1 && vURL.trim().length() < 1){
						Toast.makeText(getApplicationContext(), "Name && URL Empty !", Toast.LENGTH_LONG).show();
					}else if(vName.trim().length() < 1 ){
						Toast.makeText(getApplicationContext(), "Name Empty !", Toast.LENGTH_LONG).show();
					}else if(vURL.trim().length() < 1 ){
						Toast.makeText(getApplicationContext(), "URL Empty !", Toast.LENGTH_LONG).show();
					}else{
						// Add mode has no id, so the thread gets only the name and URL.
						new AddNetWorkThread( AddNetWork.this, vName, vURL).start();
					}
				}
			});
		}
	}
	
	// Set ActionBar
	private void onActionBar(){
		ActionBar mActionBar = getActionBar(); 
		mActionBar.setDisplayHomeAsUpEnabled(true);
		
		// The same fixed action-bar colour is set in Login and ManageLibrary.
		Drawable colorDrawable = new ColorDrawable( Color.parseColor("#1eb6e1")); 
		mActionBar.setBackgroundDrawable( colorDrawable);
	}
	
	// Menu
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home: {
            	Intent returnIntent = new Intent();
    			// Returns RESULT_CANCELED, so the calling screen keeps its list as it is.
    			setResult( RESULT_CANCELED, returnIntent);  
    			finish();  
            	return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
	/**
	 * Uses the same three-way empty check as the button listeners, but always starts an
	 * AddNetWorkThread whatever mode the screen is in.
	 */
	public void onAddNetWork( View v ){
		String vName = vEdtName.getText().toString();
		String vURL = vEdtURL.getText().toString();
		if(vName.trim().length() < 1 && vURL.trim().length() < 1){
			Toast.makeText(getApplicationContext(), "Name && URL Empty !", Toast.LENGTH_LONG).show();
		}else if(vName.trim().length() < 1 ){
			Toast.makeText(getApplicationContext(), "Name Empty !", Toast.LENGTH_LONG).show();
		}else if(vURL.trim().length() < 1 ){
			Toast.makeText(getApplicationContext(), "URL Empty !", Toast.LENGTH_LONG).show();
		}else{
			new AddNetWorkThread( this, vName, vURL).start();
		}
	}
	public void onCancel( View v ){
		Intent returnIntent = new Intent();
		setResult( AddNetWork.RESULT_CANCELED, returnIntent);  
		finish();
	}
	public void onSuccess(){
		Intent returnIntent = new Intent();
		// RESULT_OK is the only result that makes Login (request 100) and ManageLibrary (request
		// 101) reload their library lists.
		setResult( AddNetWork.RESULT_OK, returnIntent);  
		finish();
	}
	public void onShownMessage( String pMessage ){
		Toast.makeText(this, pMessage, Toast.LENGTH_LONG).show();
	}
	/**
	 * 
	 * Dialog
	 * **/
	@Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog = null;
		switch(id) {
			case DIALOG_LOADING:
		    	progDialog = new ProgressDialog(this);
		    	progDialog.setProgressStyle( ProgressDialog.STYLE_SPINNER );
		    	progDialog.setMessage( "Loading ..." );
		    	// Cannot be dismissed by the user, so it stays up until code removes it.
		    	progDialog.setCancelable(false);
		    	dialog = progDialog;
				break;
			default:
            	// Ids other than DIALOG_LOADING go to the default Activity handling.
            	dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
}
