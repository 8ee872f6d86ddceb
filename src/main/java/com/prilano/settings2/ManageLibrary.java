/*
 * A list of the libraries stored in the database, without the built-in default, where each entry
 * can be edited or deleted. init loads the rows into vDataList, shows an empty message if there
 * are none, and attaches a ManageLibraryAdapter over that list. onEditLibrary opens AddNetWork in
 * edit mode, and a RESULT_OK on return runs init again. onDeleteLibrary shows a confirmation
 * dialog, and its Delete button removes the row from the database and then from vDataList,
 * refreshing the adapter. The home button returns RESULT_OK to the caller.
 */
package com.prilano.settings2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quaranix.vl.patch2.R;
import com.prilano.adapter.ManageLibraryAdapter;
import com.prilano.database.Database;
import com.prilano.globalvars.MyApp;
import com.prilano.items.LibraryItem;
import com.prilano.services.MyService;
import com.prilano.utils.Logger;

import java.util.ArrayList;

public class ManageLibrary extends Activity{

	private String TAG = ManageLibrary.class.getName();
	private ProgressBar vProgressBar;
	private ListView vMyListView;
	private TextView vEmpty;
	/**
	 * Created when the field is initialised, which happens on the thread that builds the activity.
	 */
	private ManageLibraryThreadHandler vManageLibraryThreadHandler = new ManageLibraryThreadHandler( this );
	private ManageLibraryAdapter vManageLibraryAdapter;
	private Database vDatabase;
	
	// Global Variable
		private MyApp myApp;
		

		private ArrayList<LibraryItem> vDataList;
		/**
		 * Dialog id for the delete confirmation, used in onCreateDialog, onPrepareDialog and
		 * removeDialog.
		 */
		private final int DIALOG_DELETE_LIBRARY = 100;
		/**
		 * Request code for the edit screen. It shares the value 101 with Login's manage code, but
		 * each activity only sees the results of its own requests.
		 */
		public final int REQUEST_CODE_ADD_NET_WORK	= 101;
		
		@Override
		protected void onCreate( Bundle savedInstanceState ) {
			super.onCreate(savedInstanceState);
			// Any exception from inflating the layout, loading the data or setting up the action
			// bar is written through Logger.appendLog and not thrown out of onCreate.
			try{
				setContentView( R.layout.manage_library );
				
				init();
				onActionBar();
			}catch( Exception ex ){
				Logger.appendLog(this, ex.toString());
			}
		}
		
		private void init(){
			myApp			= ( MyApp) getApplication();
			vMyListView			= (ListView) findViewById( R.id.MyListview );
			vProgressBar	= (ProgressBar) findViewById(R.id.MyProgressBar);
			vEmpty			= (TextView) findViewById( R.id.empty );

			// Starts with the spinner showing and the list and empty message hidden. The end of
			// init reverses this in the same call.
			vMyListView.setVisibility( View.GONE );
			vProgressBar.setVisibility( View.VISIBLE );
			vEmpty.setVisibility( View.GONE);
			
			// Opens a fresh Database for this load and closes it once the cursor has been read.
			// init runs again on every refresh.
			vDatabase		= new Database( this ).open();
			Object[] objResult = vDatabase.onFetchLibrary(null);
			vDataList = new ArrayList<LibraryItem>();
			// objResult[0] is the success flag, and objResult[1] is only cast to a Cursor when the
			// flag is true. If it is false, the list is left empty.
			if( (Boolean)objResult[0] == true ){
			Cursor vCursor = (Cursor)objResult[1];
			while( vCursor.moveToNext()){
		String vID		= vCursor.getString(vCursor.getColumnIndex("_id"));
		String vName	= vCursor.getString(vCursor.getColumnIndex("_library_name"));
		String vURL		= vCursor.getString(vCursor.getColumnIndex("_library_url"));
		
		vDataList.add(new LibraryItem( vID, vName, vURL));
		Log.e(TAG, "");
		}
			vCursor.close();
		}
			vDatabase.close();
			// With no rows, the empty message is shown while the list is also made visible,
			// holding no items.
			if(vDataList.size() < 1){
				vEmpty.setVisibility( View.VISIBLE );
			}
			
			// The adapter holds this vDataList. Delete removes items from the same list and then
			// calls notifyDataSetChanged so the view follows.
			vManageLibraryAdapter	= new ManageLibraryAdapter( this, vDataList );

			vMyListView.setAdapter( vManageLibraryAdapter );
			vMyListView.setVisibility( View.VISIBLE );
			vProgressBar.setVisibility( View.GONE );
		}
		
		// Set ActionBar
		private void onActionBar(){
			ActionBar mActionBar = getActionBar(); 
			mActionBar.setDisplayHomeAsUpEnabled( true );
			
			Drawable colorDrawable = new ColorDrawable( Color.parseColor("#1eb6e1")); 
			mActionBar.setBackgroundDrawable( colorDrawable);
		}
		
		// Menu
		@Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch(item.getItemId()) {
	            case android.R.id.home: {
	            	Intent returnIntent = new Intent();
	    			// Returns RESULT_OK, although Login reloads its spinner for this request
	    			// whatever the code.
	    			setResult( RESULT_OK, returnIntent);  
	    			finish();  
	            	return true;
	            }
	            default:
	                return super.onOptionsItemSelected(item);
	        }
	    }
		// After Create Dialog
		@Override
		protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
			super.onPrepareDialog(id, dialog, args);
			switch(id) {
			case DIALOG_DELETE_LIBRARY:
				if(args !=null){
					try{
						// A failed cast or lookup is only logged, and the dialog is still shown.
						AlertDialog adlg = (AlertDialog) dialog;
						adlg.setMessage( args.getString("name") );
					}catch( Exception ex ){
						Log.e(TAG, ex.toString());
					}
				}
				break;
			}
		}
		@Override
	    protected Dialog onCreateDialog(int id, final Bundle args) {
	    	Dialog dialog = null;
			switch(id) {
			case DIALOG_DELETE_LIBRARY:
				
			    AlertDialog dlg = null;
				// Captured by the Delete listener. Both buttons call removeDialog, so the dialog
				// is rebuilt with the current id the next time it is shown.
				final String vID = args.getString("id");
				String vName = args.getString("name");
				dlg = new AlertDialog.Builder( this )
				   		 .setTitle( "Confirm Delete Library.")
				         .setMessage( "")
				         .setPositiveButton( "Delete", 
				        	new DialogInterface.OnClickListener() {
				        		@Override
				        		public void onClick(DialogInterface dialog, int which) {
								
				        			// Reassigns the shared vDatabase field to a new connection
				        			// just for this deletion and closes it once the result has
				        			// been handled.
				        			vDatabase = new Database( ManageLibrary.this ).open();
								Object [] objResult = vDatabase.onDeleteLibrary( vID );
								// The in-memory list and the adapter are only changed when the
								// database reports success. Otherwise an error toast is shown.
								if( (Boolean)objResult[0] == true ){
									for(int j=0; j < vDataList.size(); j++){
										LibraryItem vLibrary = vDataList.get(j);
										if(vLibrary.vID == vID){
											vDataList.remove(j);
										}
									}
									vManageLibraryAdapter.notifyDataSetChanged();
								}else{
									Toast.makeText(ManageLibrary.this, "Error.", Toast.LENGTH_LONG).show();
								}
								vDatabase.close();
								removeDialog( DIALOG_DELETE_LIBRARY );
				             }
				         })
				         .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									removeDialog( DIALOG_DELETE_LIBRARY );
								}
						 })
				         .show();
				dialog = dlg;
				break;
			default:
				// Unknown ids give null, and this override does not call the superclass.
				dialog = null;
				break;
			}
			return dialog;
		}
		/**
		 * Uses the extras keys that AddNetWork reads in edit mode. Their presence is what switches
		 * that screen to "Edit".
		 */
		public void onEditLibrary( String pID, String pName, String pURL ){
			Bundle bundle = new Bundle();
			bundle.putString("id", pID);
			bundle.putString("name", pName);
			bundle.putString("url", pURL);

			Intent i = new Intent( this, AddNetWork.class );
			i.putExtras(bundle);
			startActivityForResult( i, REQUEST_CODE_ADD_NET_WORK );
		}
		public void onDeleteLibrary( String pID, String pName ){
			Bundle bundle = new Bundle();
			bundle.putString("id", pID);
			bundle.putString("name", pName);
			// Passes id and name in a Bundle. onCreateDialog reads both to build the dialog, and
			// onPrepareDialog reads the name each time the dialog is shown.
			showDialog(DIALOG_DELETE_LIBRARY, bundle );
		}
		@Override
		protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
			super.onActivityResult(requestCode, resultCode, data);

			if(requestCode == REQUEST_CODE_ADD_NET_WORK){
				// Only RESULT_OK, sent by AddNetWork.onSuccess, reloads the list. init rebuilds
				// vDataList and attaches a new adapter.
				if( resultCode == Activity.RESULT_OK){
					// Refresh Data

					init();
				}
			}
		}
		/**
		 *
		 * Inner Class ManageLibraryThread.
		 * **/
		class ManageLibraryThread extends Thread{

			private ManageLibrary vManageLibrary;
			private MyService vMyService;
			private Bundle bundle;
			private MyApp vMyApp;

			public ManageLibraryThread( ManageLibrary pManageLibrary ){
				this.vManageLibrary	= pManageLibrary;
				this.vMyService		= new MyService( this.vManageLibrary );
				this.bundle			= new Bundle();
				this.vMyApp			= ( MyApp) this.vManageLibrary.getApplication();
			}

			/**
			 * Sends one message carrying the empty Bundle from the constructor to the activity's
			 * handler, which receives it on the handler's own thread.
			 */
			public void run(){
				super.run();

				Message msg = vManageLibrary.vManageLibraryThreadHandler.obtainMessage();
				msg.setData( bundle );

				vManageLibrary.vManageLibraryThreadHandler.sendMessage( msg );
			}
		}
		/**
		 * 
		 * Inner Class ManageLibraryThreadHandler.
		 */
		public class ManageLibraryThreadHandler extends Handler{
			ManageLibrary vManageLibrary;
			public ManageLibraryThreadHandler( ManageLibrary pManageLibrary ){
				// With no Looper argument, the handler binds to the Looper of the thread that
				// constructs it.
				super();
				this.vManageLibrary = pManageLibrary;
			}
			public void handleMessage( Message msg ){
			}
		}
}
