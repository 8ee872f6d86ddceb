/*
 * Runs the book reader screen. It goes fullscreen, wires up the Panel view, the thumbnail gallery
 * and a flip/slide toggle, loads the bookmarked pages for the book code taken from the launching
 * intent, and then starts a preloading thread for that book. Notes, bookmarks and auto-flip timing
 * are handled through numbered dialogs. Each dialog is built in onCreateDialog, refreshed in
 * onPrepareDialog, and removed with removeDialog once handled, so its next showing is rebuilt from
 * fresh arguments. Notes and bookmarks are kept both in lists on the shared application object and
 * in the database, and the two are updated together. Leaving the reader starts a background thread
 * and stops and clears the auto-flip thread held by the application object.
 */
package com.example.zoompage2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.example.zoompage2.pageitem.NoteItem;
import com.quaranix.vl.patch2.R;
import com.prilano.database.Database;
import com.prilano.globalvars.MyApp;
import com.prilano.handler.HandlerBackReaderToShelf;
import com.prilano.handler.HandlerGotoMyBookMark;
import com.prilano.reader.BookMark;
import com.prilano.reader.ReaderGalleryThumbAdapter;
import com.prilano.reader.ThumbLoader;
import com.prilano.shelf.MyShelf;
import com.prilano.thread.AutoFilpThread;
import com.prilano.thread.GotoMyBookMark;
import com.prilano.thread.ThreadBackReaderToShelf;
import com.prilano.thread.ThreadPreloadingReader;
import com.prilano.utils.Logger;

import java.util.ArrayList;

public class MainActivity extends Activity {
 
	private String TAG = MainActivity.class.getName();
	
	private Cursor cursor;
	private Database database;  
	  
    /**
     * Static so that listeners and onActivityResult can reach it as MainActivity.panel. It is
     * reassigned on every onCreate, so it always points at the most recently created reader's
     * view.
     */
    public static Panel panel;   
    private Gallery mGalleryThumb; 
    public ReaderGalleryThumbAdapter mGalleryThumbAdapter;  
    private ToggleButton toggleFlipAndSlip; 
      
    public Boolean loadInit = false;
    
    /**
     * The only public dialog id. It builds a spinner that cannot be cancelled by the user.
     */
    public final int DIALOG_LOADING = 0;
    
    /**
     * Ids passed to showDialog. Each must differ from every other case label in onCreateDialog,
     * including the unnamed cases 1 and 2.
     */
    private final int DIALOG_CHOICE_NOTE_OR_VOICE = 9;
    private final int DIALOG_ADD_NOTE = 10;
    private final int DIALOG_SHOW_NOTE = 11;
    private final int DIALOG_ADD_VOICE = 12;
    private final int DIALOG_CHOICE_BOOKMARK = 20;
    private final int DIALOG_ADD_BOOKMARK =21; 
    private final int DIALOG_SHOWMESSAGE = 30;
    private final int DIALOG_AUTO_FILP = 31; 
    
    /**
     * Matched in onActivityResult against the result of the bookmark list screen started from the
     * bookmark choice dialog.
     */
    private final int REQUESTCODE_BOOKMARK = 0;
	
	// UI   
	public FrameLayout mMainReader; 
	public LinearLayout mLinearLayoutPreloading;
	private ProgressDialog progDialog; 
	public LinearLayout mLinearLayoutPanel;
	public RelativeLayout mHeaderMenu;
	private DisplayMetrics metrics;
	private ViewGroup.MarginLayoutParams mlp;
	  
	// STATIC VARIABLES  
	public static int REDRAW_DURATION = 25;
	/**
	 * These tuning values are public, static and not final, so any class can change them at
	 * runtime. This class does not read them itself.
	 */
	public static float AUTO_SLIDE_SPEED = 0.1f;
	public static float SLIDE_THRESHOLD = 0.15f;
	public static float DOUBLE_TAP_ZOOM = 2.0f, MAX_ZOOM = 8.0f;       
	public static String BACKGROUND_COLOR = "#CC6600";
	public static int ADJUST_STEPS = 10;
	public static int CACHE_DISTANCE = 3;
	public static int MOVE_THRESHOLD = 5;
	 
	/**
	 * Set from the "book_code" extra in onCreate and stays null when the intent has no extras. It
	 * is passed to the thumbnail adapter, the preloading thread, the thumbnail loader and every
	 * database call here.
	 */
	public String vBokCode;
	
	/**
	 * The application object holding the state shared with other classes: bookmarkedPages, notes
	 * per page, the thumbnail loader, the auto-flip thread and its level flag.
	 */
	private MyApp vMyApp;
	
	public HandlerBackReaderToShelf handlerBackReaderToShelf = new HandlerBackReaderToShelf(this);
	public HandlerGotoMyBookMark handlerGotoMyBookMark = new HandlerGotoMyBookMark(this);
	/**
	 * Created during construction, so it is bound to the looper of the thread that builds the
	 * activity, which is the main thread.
	 */
	private Handler handler = new Handler();
	/* OVERRIDE METHOD */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState); 
		getActionBar().hide(); 
		// The action bar is hidden and the fullscreen flag set before setContentView, so the
		// layout is first drawn without them.
		getWindow().setFlags(  
                WindowManager.LayoutParams.FLAG_FULLSCREEN,  
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		vMyApp = ((MyApp)getApplication());
		// Registers this activity on the application object so that code holding only the
		// application can reach the reader.
		vMyApp.setMainActivity(this);
		
		// INITIALIZE UI
		setContentView(R.layout.reader); 
		// Assigned before the toggle listener, the gallery click handler or the preloading thread
		// can use it.
		panel = (Panel) findViewById(R.id.panel);
		mMainReader = (FrameLayout)findViewById(R.id.main_reader); 
		mLinearLayoutPreloading = (LinearLayout)findViewById(R.id.linearlayout_preloading);
		mLinearLayoutPanel = (LinearLayout)findViewById(R.id.linearlayout_panel);
		mHeaderMenu = (RelativeLayout)findViewById(R.id.relativelayout_main_menu);
		
		toggleFlipAndSlip  = (ToggleButton)findViewById(R.id.toggleFlipAndSlip);
		// By the time onClick runs, isChecked already reflects the new state, so the icon follows
		// the checked state. The panel mode is inverted on every click regardless of that state.
		toggleFlipAndSlip.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				if(toggleFlipAndSlip.isChecked()){
					toggleFlipAndSlip.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_menu_flip));	
				}
				else{
					toggleFlipAndSlip.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_menu_slide));	
				}
				
				boolean flipPage = MainActivity.panel.isFlipPage();
				MainActivity.panel.setFlipPage(!flipPage);
				
			}
			
		});
		
		// INIT DATA 
		if(getIntent().getExtras() != null)
		{
			String activity = getIntent().getExtras().getString("activity");
			// vBokCode must be set here, before onThumbnailGallery, onIntBookMark and the
			// preloading thread, because each of them receives it.
			vBokCode = getIntent().getExtras().getString("book_code");
			if(activity.equalsIgnoreCase("shelf"))
			{				
			}
		}
		// The adapter is created, then the bookmark list is filled, and only then does the
		// preloading thread start. Everything that thread might reach through this activity is
		// therefore in place first.
		onThumbnailGallery();
		onIntBookMark();
		vMyApp.threadPreloadingReader = new ThreadPreloadingReader(this, vBokCode);
		// The thread is kept on the application object rather than on this activity.
		vMyApp.threadPreloadingReader.start();
	} 
	
	@Override
	protected void onDestroy() 
	{ 
		super.onDestroy();
	}
	 
	/**
	 * Flips the panel between flip and slide mode without updating the toggle icon. onMenu resyncs
	 * the icon the next time the menu opens.
	 */
	public void on_click(View v){
		
		boolean flipPage = panel.isFlipPage();
		panel.setFlipPage( !flipPage);
	}
	
	/* CUSTOM FUNCTION */  
	private void onHiddenActionBar() 
	{ 
		Window w = MainActivity.this.getWindow();
		// requestFeature only takes effect before content is set, so this has to run before
		// setContentView.
		w.requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();
		w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	/**
	 * Loads the page numbers bookmarked for the current user and book into
	 * vMyApp.bookmarkedPages. The list is cleared first so pages from a book opened earlier do not
	 * carry over. datas[0] says whether rows exist and datas[1] holds the cursor. On any exception
	 * the error is logged and the list may stay empty.
	 */
	private void onIntBookMark(){ 
		Database vDatabase = null;
		Cursor vCursor = null;
		try {
			vDatabase = new Database(this).open();
			// Element 0 of getUserAndDDcode is used as the user key in every database call in this
			// class.
			Object[] datas = vDatabase.onFetchBookMark(vMyApp.getUserAndDDcode().get(0), vBokCode);
			vMyApp.bookmarkedPages.clear();
			if (((Boolean) datas[0]) == true) {
				vCursor = (Cursor) datas[1];
				vCursor.getCount();
				// On an empty cursor, isAfterLast is already true after moveToFirst, so the loop
				// body never runs.
				vCursor.moveToFirst();
				while (!vCursor.isAfterLast()) {
					int vPageId = vCursor.getInt(vCursor.getColumnIndex("_page_id"));
					vMyApp.bookmarkedPages.add(vPageId);
					vCursor.moveToNext();
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			// Closed in finally, in reverse order of opening, so that both are released even when
			// reading a row throws.
			if (vCursor != null) vCursor.close();
			if (vDatabase != null) vDatabase.close();
		}
		
	}
    
	/**
	 * Called from the layout. It starts the return-to-shelf thread and stops the auto-flip thread
	 * for good. The level flag goes back to 0 so the auto-flip dialog next preselects "Stop".
	 */
	public void onBackToShelf(final View v) 
	{
		try
		{ 
			// The thread is started before the auto-flip thread is stopped, and it runs separately
			// from this call.
			new  ThreadBackReaderToShelf(this).start();
			if(vMyApp.vAutoFilpThread != null){
				vMyApp.vAutoFilpThread.onStop(true);
				vMyApp.vAutoFilpThread = null;
				vMyApp.vFlagAutofilp  = 0;
			}
		}
		catch(Exception e)
		{ 
			Logger.appendLog(getApplicationContext(), e.toString());
		}
	}
	
	/**
	 * Ends the reader, handing RESULT_OK and an intent naming MyShelf back to whatever started
	 * this activity.
	 */
	public void onBackToShelf()
	{
		try
		{ 
			Intent returnIntent = new Intent(this, MyShelf.class);
			setResult(RESULT_OK, returnIntent);
			finish();
		}
		catch(Exception e)
		{ 
			Logger.appendLog(getApplicationContext(), e.toString());
		}
	}
	 
	
	public void onBookMark(View view) 
	{
		try 
		{ 
			// The choice dialog leads either to adding a bookmark or to the bookmark list; any
			// exception here is ignored.
			showDialog(DIALOG_CHOICE_BOOKMARK);
		} 
		catch (Exception e) 
		{
			
		}
	} 
    
	// NOTE  ************************************************************************************
	public void onAddNote(int pageNum,float x,float y)
	{
		// The keys "_x", "_y" and "_pageNum" must match those read in onCreateDialog. Those
		// arguments are only used when the dialog is built, which is why each choice removes the
		// dialog afterwards.
		Bundle data = new Bundle();
		data.putFloat("_x", x
				);
		data.putFloat("_y", y);
		data.putInt("_pageNum", pageNum);
		
		showDialog(DIALOG_CHOICE_NOTE_OR_VOICE, data);
	}
	
	
	public void onShowNote(NoteItem note){
		Bundle data = new Bundle();
		data.putParcelable("note", note);
		
		// Only "text" notes open a dialog; "voice" shows a toast and any other type does nothing.
		if(note.type.equalsIgnoreCase("text")){
			showDialog(DIALOG_SHOW_NOTE, data); 
			
		}else if(note.type.equalsIgnoreCase("voice")){
			Toast.makeText(getApplicationContext(), "Coming Soon", Toast.LENGTH_LONG).show();
		}
		
	}
	
	
	/**
	 * THIS FUNCTION FOR SHOW MESSAGE 
	 * 
	 * @param pText
	 */
	public void onShowMessage(String pText){
		// The message is applied in onPrepareDialog, because the dialog is created with an empty
		// message and onPrepareDialog runs on every showDialog call.
		Bundle data = new Bundle();
		data.putString("message", pText);
		showDialog(DIALOG_SHOWMESSAGE, data); 
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) 
	{ 
		// Unlike onCreateDialog, this runs on every showDialog, including for cached dialogs, so
		// data that changes per call is applied here.
		super.onPrepareDialog(id, dialog, args); 
		AlertDialog adlg;
		switch (id) 
		{  
			case DIALOG_SHOW_NOTE:
				// With no arguments the dialog keeps whatever message it showed last.
				if(args!=null){
					try {
						NoteItem note = args.getParcelable("note");
						adlg = ((AlertDialog) dialog);
						// Replaces the empty message set when the dialog was built with the text
						// of the note being shown.
						adlg.setMessage(note.message);
					} catch (Exception e) {
						Logger.appendLog(this, e.toString());
					}
				}
				break;
				
			case DIALOG_ADD_BOOKMARK:
				try {
					adlg = ((AlertDialog) dialog);
					
					LinearLayout mainLinearLayoutLandscape = (LinearLayout)adlg.findViewById(R.id.mainLinearLayoutLandscape);
					LinearLayout mainLinearLayoutPortrait = (LinearLayout)adlg.findViewById(R.id.mainLinearLayoutPortrait);
					
					// Portrait shows the single-page layout and anything else shows the two-page
					// layout.
					if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){ 
						mainLinearLayoutLandscape.setVisibility(View.GONE);
						mainLinearLayoutPortrait.setVisibility(View.VISIBLE);
					}else{
						mainLinearLayoutPortrait.setVisibility(View.GONE);
						mainLinearLayoutLandscape.setVisibility(View.VISIBLE);
					} 
					
				} catch (Exception e) { 
					Logger.appendLog(this, e.toString());
				} 
				break;
				
			case DIALOG_SHOWMESSAGE:
				if(args!=null){
					try {
						adlg = ((AlertDialog) dialog);
						adlg.setMessage(args.getString("message"));
					} catch (Exception e) {
					}
				}
				
				break;
				
			default:
				break;
			
		}
	}  

	@Override
	protected Dialog onCreateDialog(int id, final Bundle args) 
	{
		// A dialog is built once per id and cached until removeDialog(id) is called, so the args
		// and the final locals captured by the listeners are those from the first showing after a
		// removal.
		Dialog dialog = null; 
		
		LayoutInflater inflater;  
		View mView;
		
		AlertDialog.Builder builder = null;
		switch (id) 
		{ 
			case DIALOG_LOADING:
				// Not cancellable, so only code can dismiss it.
				progDialog = new ProgressDialog(this); 
				progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progDialog.setMessage("Loading..."); 
				progDialog.setCancelable(false); 
			    dialog = progDialog;
			    break;
	        case 1:
	        	progDialog = new ProgressDialog(this);
		        progDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		        progDialog.setMessage("Dollars in checking account:");
		        dialog = progDialog; 
	            break;
	            
	        case 2:
	        	dialog = new AlertDialog
	                    .Builder(this) 
	                    .setTitle("Delete entry")
	                    .setMessage("Are you sure you want to delete this entry?")
	                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) { 
	                        }
	                    })
	                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) { 
	                            // cancel
	                        }
	                    })
	                    .show();  
	        	break;
	        
	        case DIALOG_CHOICE_NOTE_OR_VOICE:
	        {
				inflater = LayoutInflater.from(this);
				mView = inflater.inflate(R.layout.pass_data_between_dialog, null);
				
				// Without arguments the position and page default to 0.
				float _x = 0.0f;
				float _y = 0.0f;
				int _pageNum = 0;
				if(args != null){
					_x = args.getFloat("_x");
					_y = args.getFloat("_y");
					_pageNum = args.getInt("_pageNum");
				}
				final TextView txt_1 = (TextView)mView.findViewById(R.id.txt_1);
				final TextView txt_2 = (TextView)mView.findViewById(R.id.txt_2);
				final TextView txt_3 = (TextView)mView.findViewById(R.id.txt_3);
				
				// the position and page are carried to the listener through the view tags
				txt_1.setTag(_x);
				txt_2.setTag(_y);
				txt_3.setTag(_pageNum);
				
				builder = new AlertDialog.Builder(this);
				builder.setTitle("Select");
				builder.setCancelable(true);
				builder.setView(mView);
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						removeDialog(DIALOG_CHOICE_NOTE_OR_VOICE);
					}
				});
				// Item 0 leads to the add-note dialog; items 1 and 2 only show a toast. Every item
				// removes this dialog so that the next long press rebuilds it with new
				// coordinates.
				builder.setItems(R.array.add_note_or_voice, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int which) {
			        	   Bundle bundle;
			        	   Float _x = (Float) txt_1.getTag();
			        	   Float _y = (Float) txt_2.getTag();
			        	   int _pageNum = (Integer) txt_3.getTag();
			        	   switch (which) {
			               case 0 : //  Add Note 
			            	   try{
			            		   
			            		   // A fresh bundle is built from the tag values, since the
			            		   // add-note dialog reads its position only when it is created.
			            		   bundle = new Bundle();
								   bundle.putFloat("_x", _x);
								   bundle.putFloat("_y", _y);
								   bundle.putInt("_pageNum", _pageNum);
			            		   // The add-note dialog is shown before this one is removed; both
			            		   // calls run inside this click handler.
			            		   showDialog(DIALOG_ADD_NOTE, bundle);
			            		   
								   removeDialog(DIALOG_CHOICE_NOTE_OR_VOICE);
		                       
							   } catch (Exception e) {
								   Logger.appendLog(MainActivity.this, TAG+" : "+e.toString());
							   }
			                   break; 
			               case 1: // Show 
			            	   try{
			            		   Toast.makeText(getApplicationContext(), "Coming Soon", Toast.LENGTH_LONG).show();
			            		   removeDialog(DIALOG_CHOICE_NOTE_OR_VOICE);
		                       
							   } catch (Exception e) {
								   Logger.appendLog(MainActivity.this, TAG+" : "+e.toString());
							   }
			                   break; 
			               case 2: // Add Voice
			            	   try{
			            		   Toast.makeText(getApplicationContext(), "Coming Soon", Toast.LENGTH_LONG).show();
			            		   removeDialog(DIALOG_CHOICE_NOTE_OR_VOICE);
		                       
							   } catch (Exception e) {
								   Logger.appendLog(MainActivity.this, TAG+" : "+e.toString());
							   }
			                   break;
			               default:
			                   break;
			           }
			       }
				});
				
				dialog = builder.create();
				((AlertDialog) dialog).setCanceledOnTouchOutside(true);
				
				break; 
	        }
				
			case DIALOG_ADD_NOTE:
			{
				inflater = LayoutInflater.from(this);
				mView = inflater.inflate(R.layout.add_note, null);
				final EditText _editTextNote = (EditText)mView.findViewById(R.id.EditTextNote);
				
				float _x = 0.0f;
				float _y = 0.0f;
				int _pageNum = 0;
				if(args != null){
					_x = args.getFloat("_x");
					_y = args.getFloat("_y");
					_pageNum = args.getInt("_pageNum");
				}
				final TextView txt_1 = (TextView)mView.findViewById(R.id.txt_1);
				final TextView txt_2 = (TextView)mView.findViewById(R.id.txt_2);
				final TextView txt_3 = (TextView)mView.findViewById(R.id.txt_3);
				
				txt_1.setTag(_x);
				txt_2.setTag(_y);
				txt_3.setTag(_pageNum);
				
				builder = new AlertDialog.Builder(this);
				builder.setTitle("Add Note");
				builder.setCancelable(true);
				builder.setView(mView);
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						removeDialog(DIALOG_ADD_NOTE);
					}
				});
				builder.setPositiveButton("Add", new DialogInterface.OnClickListener() { 
					
					public void onClick(DialogInterface dialog, int which) {
					   
						try{
							
							Float _x = (Float) txt_1.getTag();
							Float _y = (Float) txt_2.getTag();
							int _pageNum = (Integer) txt_3.getTag();
							  
							// vMyApp.notes is indexed by page number and must already hold a list
							// for that page. The note is added there in memory and then written to
							// the database, with x and y stored as strings.
							ArrayList<NoteItem> pageNotes = vMyApp.notes.get(_pageNum);
							pageNotes.add(new NoteItem(_pageNum, _x, _y, "text", _editTextNote.getText().toString() ));
							 
							database = new Database(MainActivity.this).open();
							database.onInsertNote(vMyApp.getUserAndDDcode().get(0), vBokCode, _pageNum, "text", String.valueOf(_x), String.valueOf(_y), _editTextNote.getText().toString());
							
						}catch(Exception e){
							Logger.appendLog(MainActivity.this, e.toString());
						}finally{
							// The database field is shared by the note and bookmark handlers and
							// is reassigned on each use.
							database.close();
						}
						
						// Removed after Add, Close or cancel alike, so the next note is created at
						// its own position.
						removeDialog(DIALOG_ADD_NOTE);
						
					}
				});
				builder.setNegativeButton("Close", new DialogInterface.OnClickListener() { 
					
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(DIALOG_ADD_NOTE);
						
					}
				});
				dialog = builder.create();
				((AlertDialog) dialog).setCanceledOnTouchOutside(true);
				
			    break; 
			}
			    
			case DIALOG_SHOW_NOTE:
				
				// Created with an empty message; onPrepareDialog fills in the note's text on each
				// showing.
				inflater = LayoutInflater.from(this);
				mView = inflater.inflate(R.layout.pass_data_between_dialog, null);
				
				NoteItem note = null;
				
				if(args!=null){
					note = args.getParcelable("note"); 
					
				}
				  
				final TextView txt_1 = (TextView)mView.findViewById(R.id.txt_1);
				// The note travels to the delete handler through the view's tag.
				txt_1.setTag(note);
				
				builder = new AlertDialog.Builder(this);
				builder.setTitle("Add Note");
				builder.setCancelable(true);
				builder.setMessage("");
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						removeDialog(DIALOG_SHOW_NOTE);
					}
				});
				builder.setView(mView);
				builder.setPositiveButton("Delete Note", new DialogInterface.OnClickListener() { 
					
					public void onClick(DialogInterface dialog, int which) {
					   
						try{
							
							// ArrayList.remove uses equals to find the note in its page list. The
							// row is then deleted by user, book, page, type and the String.valueOf
							// forms of x and y, which is the same formatting used when the note
							// was inserted.
							NoteItem note = (NoteItem) txt_1.getTag();
							vMyApp.notes.get(note.pageNum).remove(note); 
							database = new Database(MainActivity.this).open();  
							database.onDeleteNote(vMyApp.getUserAndDDcode().get(0), vBokCode, note.pageNum, note.type, String.valueOf(note.x), String.valueOf(note.y));
						}catch(Exception e){
							Logger.appendLog(MainActivity.this, e.toString());
						}finally{
							database.close();
						}
						
						removeDialog(DIALOG_SHOW_NOTE);
						
					}
				});
				builder.setNegativeButton("Close", new DialogInterface.OnClickListener() { 
					
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(DIALOG_SHOW_NOTE);
						
					}
				});
				dialog = builder.create();
				((AlertDialog) dialog).setCanceledOnTouchOutside(true);
				
			    break; 
				
			case DIALOG_ADD_VOICE : 
			// DIALOG_ADD_VOICE builds this same bookmark choice list.
			case DIALOG_CHOICE_BOOKMARK:
				
				builder = new AlertDialog.Builder(this);
				builder.setTitle("Select");
				builder.setCancelable(true);
				// Item 0 opens the add-bookmark dialog. Item 1 launches the bookmark list with the
				// book code, and its result comes back through onActivityResult with
				// REQUESTCODE_BOOKMARK.
				builder.setItems(R.array.choice_bookmark, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int which) { 
			               switch (which) {
			               case 0 : //  Add BookMark
			            	   try {
			            	   showDialog(DIALOG_ADD_BOOKMARK);
								removeDialog(DIALOG_CHOICE_BOOKMARK);
							} catch (Exception e) {
								Logger.appendLog(MainActivity.this, TAG+" : "+e.toString());
							}
			                   break; 
			               case 1: // Show BookMark
			            	   try {
			            		    Intent intent = new Intent(MainActivity.this, BookMark.class);
									Bundle bundle = new Bundle();
									bundle.putString("book_code", vBokCode);
									intent.putExtras(bundle);
									startActivityForResult(intent, REQUESTCODE_BOOKMARK);
									removeDialog(DIALOG_CHOICE_BOOKMARK);
								} catch (Exception e) {
									Logger.appendLog(MainActivity.this, TAG+" : "+e.toString());
								}
			                   break; 
	
			               default:
			                   break;
			           }
			       }
				});
				
				dialog = builder.create();
				
				((AlertDialog) dialog).setCanceledOnTouchOutside(true);
				
				
				break;
				
			case DIALOG_ADD_BOOKMARK:
				
				inflater = LayoutInflater.from(this);
				// The layout holds two checked fields for the two landscape pages and editText3
				// for the single portrait page. onPrepareDialog shows the part that matches the
				// orientation.
				mView = inflater.inflate(R.layout.add_book_mark, null);
				
				final CheckBox checkBox1 = (CheckBox) mView.findViewById(R.id.checkBox1);
				final CheckBox checkBox2 = (CheckBox) mView.findViewById(R.id.checkBox2);
				
				final EditText editText1 = (EditText) mView.findViewById(R.id.editText1);
				final EditText editText2 = (EditText) mView.findViewById(R.id.editText2);
				final EditText editText3 = (EditText) mView.findViewById(R.id.editText3);
				
				builder = new AlertDialog.Builder(this);
				builder.setTitle("Add Bookmark");
				builder.setView(mView);
				builder.setPositiveButton("Add", new DialogInterface.OnClickListener() { 
					
					public void onClick(DialogInterface dialog, int which) {
					   
						try{
							// onAddBookMark opens and closes its own connection; this one is only
							// closed in finally.
							database = new Database(MainActivity.this).open(); 
							 
							
							// In portrait, display index i is page i+1. In landscape, index i
							// shows pages 2i and 2i+1. For example, index 3 bookmarks page 4 in
							// portrait, or pages 6 and/or 7 in landscape depending on the boxes
							// ticked.
							if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
								String message = editText3.getText().toString().trim();
								onAddBookMark( panel.getCurrentDisplayIndex()+1, message);
								
							}else{
								if(checkBox1.isChecked()){
									String message = editText1.getText().toString().trim();
									onAddBookMark(panel.getCurrentDisplayIndex()*2, message);
								}
								if(checkBox2.isChecked()){
									String message = editText2.getText().toString().trim();
									onAddBookMark(panel.getCurrentDisplayIndex()*2+1, message);
								}
								
							}
							
						}catch(Exception e){
							Logger.appendLog(MainActivity.this, e.toString());
						}finally{
							database.close();
						}
						
						removeDialog(DIALOG_ADD_BOOKMARK);
						
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { 
					
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(DIALOG_ADD_BOOKMARK);
						
					}
				});
				// Touching outside does not close this dialog, unlike the other choice dialogs.
				dialog = builder.create();
				((AlertDialog) dialog).setCanceledOnTouchOutside(false);
				
				
				break;
			
			case DIALOG_SHOWMESSAGE:
				
				dialog = new AlertDialog
	                    .Builder(this) 
	                    .setTitle("MESSAGE")
	                    .setMessage("")
	                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int which) {
	                        	 
	                        }
	                    }).show();
				
				break;
				
			case DIALOG_AUTO_FILP:
				// The item index doubles as vMyApp.vFlagAutofilp. Index 0 stops auto-flip, and 1
				// to 4 select delays of index × 3000 ms: 3000, 6000, 9000 and 12000.
				final CharSequence[] items = {"Stop","3 Sec.", "6 Sec.","9 Sec.", "12 Sec."};
				builder = new AlertDialog.Builder(this);
			     builder.setTitle("Select Level");
			     // The current flag preselects the matching item. Since this is read only when the
			     // dialog is built, the dialog is removed after each choice.
			     builder.setSingleChoiceItems(items, vMyApp.vFlagAutofilp, new DialogInterface.OnClickListener()
			     {
			         @Override
			         public void onClick(DialogInterface dialog, int item) 
			         {
			        	 switch (item) 
			        	 {
				    		 case 0:
				    			 try {
				    				 // Stopping passes true and drops the thread, so the next
				    				 // level choice creates and starts a new one.
				    				 if(vMyApp.vAutoFilpThread != null){
				    					 vMyApp.vAutoFilpThread.onStop(true);
				    					 vMyApp.vAutoFilpThread = null;
				    				 }
			    					vMyApp.vFlagAutofilp  = 0;
				    				 
								} catch (Exception e) {
									
								}
				    			 break;
				    		 case 1:
				    			 try {
				    				 // With no thread running, a new one is created and started at
				    				 // the chosen delay. If a thread runs at another level, it
				    				 // gets onStop(false) and then the new time. Choosing the
				    				 // level already active changes nothing.
				    				 if(vMyApp.vAutoFilpThread == null){
				    					 vMyApp.vAutoFilpThread = new AutoFilpThread(MainActivity.this, 3000);
				    					 vMyApp.vAutoFilpThread.start();
				    				 }
				    				 else if(vMyApp.vFlagAutofilp!=1){
				    					 vMyApp.vAutoFilpThread.onStop(false);
				    					 vMyApp.vAutoFilpThread.onSetTime(3000);
				    				 }
									vMyApp.vFlagAutofilp  = 1;
								} catch (Exception e) {
									
								}
				    			 break;
				    		 case 2:
				    			 try {
				    				 if(vMyApp.vAutoFilpThread == null){
				    					 vMyApp.vAutoFilpThread = new AutoFilpThread(MainActivity.this, 6000);
				    					 vMyApp.vAutoFilpThread.start();
				    				 }
				    				 else if(vMyApp.vFlagAutofilp!=2){
				    					 vMyApp.vAutoFilpThread.onStop(false);
				    					 vMyApp.vAutoFilpThread.onSetTime(6000);
				    				 }
									vMyApp.vFlagAutofilp  = 2;
								} catch (Exception e) {
									
								}
				    			 break;
				    		 case 3:
				    			 try {
				    				 if(vMyApp.vAutoFilpThread == null){
				    					 vMyApp.vAutoFilpThread = new AutoFilpThread(MainActivity.this, 9000);
				    					 vMyApp.vAutoFilpThread.start();
				    				 }
				    				 else if(vMyApp.vFlagAutofilp!=3){
				    					 vMyApp.vAutoFilpThread.onStop(false);
				    					 vMyApp.vAutoFilpThread.onSetTime(9000);
				    				 }
									vMyApp.vFlagAutofilp  = 3;
								} catch (Exception e) {
									
								}
				    			 break;
				    		 case 4:
				    			 try {
				    				 if(vMyApp.vAutoFilpThread == null){
				    					 vMyApp.vAutoFilpThread = new AutoFilpThread(MainActivity.this, 12000);
				    					 vMyApp.vAutoFilpThread.start();
				    				 }
				    				 else if(vMyApp.vFlagAutofilp!=4){
				    					 vMyApp.vAutoFilpThread.onStop(false);
				    					 vMyApp.vAutoFilpThread.onSetTime(12000);
				    				 }
									vMyApp.vFlagAutofilp  = 4;
								} catch (Exception e) {
									
								}
				    			 break;
			    		 default:
			                 break;
			        	 }
			        	 // Removing the dialog makes the next onAutoFilp rebuild it with the
			        	 // updated flag preselected.
			        	 removeDialog(DIALOG_AUTO_FILP);
			         }
			     });
			     dialog = builder.create(); 
			     
			     ((AlertDialog) dialog).setCanceledOnTouchOutside(true);
			     
		    	break;
		    	
	        default:
	            dialog = null;
	            break;  
	    } 
	    return dialog; 
	} 
	
	public void onMenu(View v)
	{
		try
		{
			// The gallery and the header menu are toggled separately, so each flips its own
			// visibility on each call.
			if(mGalleryThumb.getVisibility()==View.GONE){
				mGalleryThumb.setVisibility(View.VISIBLE);
				if(vMyApp.thumbLoader == null){
					// The thumbnail loader is created the first time the gallery is shown and then
					// kept on the application object for later openings.
					vMyApp.thumbLoader = new ThumbLoader(this, vBokCode);
				}
			}else{
				mGalleryThumb.setVisibility(View.GONE);
			}
			if (mHeaderMenu.getVisibility() == View.GONE) {
				mHeaderMenu.setVisibility(View.VISIBLE);
				
			} else {
				mHeaderMenu.setVisibility(View.GONE);
			}

			// The toggle icon is resynced from the panel mode, because on_click can change the
			// mode without updating the icon.
			if (panel.isFlipPage()) {
				toggleFlipAndSlip.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_menu_flip));
			} else {
				toggleFlipAndSlip.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_menu_slide));
			}
			Log.e(TAG, "");
		}catch(Exception e)
		{
			Logger.appendLog(this, e.toString()); 
		}
		
	}
	
	public void onAnimate(View v)
	{
		LinearLayout layout3 = (LinearLayout) findViewById(R.id.linearLayout3);
        // Slides linearLayout3 down by 200 pixels over 200 ms, and the view is then marked
        // INVISIBLE.
        TranslateAnimation translation = new TranslateAnimation(0, 0,0, 200); 
        translation.setDuration(200);
        layout3.startAnimation(translation);
        layout3.setVisibility(View.INVISIBLE);
	}


	// CREATE AND LOAD THUMB
	public void onThumbnailGallery(){
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		mGalleryThumb = (Gallery) findViewById(R.id.gallery_thumb);
		mGalleryThumbAdapter = new ReaderGalleryThumbAdapter(this, vBokCode);
		mGalleryThumb.setAdapter(mGalleryThumbAdapter);
		 
		mGalleryThumb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           public void onItemClick(AdapterView<?> parent, View v, int position, long id) { 
        	   // Gallery positions start at 0 and panel pages at 1, so tapping the first thumbnail
        	   // (position 0) goes to page 1.
        	   panel.changeToPage(position + 1);
           }
       });
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same work as onBackToShelf(View); the event is then still passed
		// to super.
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			new  ThreadBackReaderToShelf(this).start();
			if(vMyApp.vAutoFilpThread != null){
				vMyApp.vAutoFilpThread.onStop(true);
				vMyApp.vAutoFilpThread = null;
				vMyApp.vFlagAutofilp  = 0;
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}
	  
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{		 
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) 
		{
	        case REQUESTCODE_BOOKMARK:
	        	try 
	        	{ 
	        		if(resultCode  == RESULT_OK)
	        		{ 
	        			// The bookmark list returns the page as a string extra. A null intent or a
	        			// non-numeric value throws, and the exception is caught and logged below.
	        			int result = Integer.parseInt(data.getStringExtra("page_num"));
	        			// The jump runs on its own thread, which is given the static panel.
	        			new GotoMyBookMark(MainActivity.this, MainActivity.panel, result).start();
	        		}
	        		if(resultCode == RESULT_CANCELED)
	        		{
	        			Log.e(TAG, "");
	        		}
				} 
	        	catch (Exception e) 
	        	{
					Log.e(TAG, e.toString());
				}
				break;
	    }
	}

	/**
	 * THIS FUNCTION FOR ADD NEW BOOKMARK
	 * 
	 * @param pPage = PAGE NUMBER FOR A BOOKMARK.
	 * @param pMessage = VALUE IS MESSAGE FOR BOOKMARK.
	 */
	private void onAddBookMark(int pPage, String pMessage) { 
		try {
			// CHECK PAGE. IF HAVE NO DATA ON ARRAYLIST
			// SO INSERT DATA TO DATABASE
			boolean foundName = false; // FLAG: PAGE ALREADY BOOKMARKED?
			// The loop keeps scanning after a match; it only has to find whether pPage is already
			// in the list.
			for (Integer vPage : vMyApp.bookmarkedPages) { // LOOP SEARCH DATA ON ARRAY
				if (vPage.equals(pPage)) {
					foundName = true;
				}
			}

			// A page already in the list is skipped together with its message. Bookmarking page 6
			// twice therefore stores only the first message.
			if (foundName == false) { // PAGE NOT IN ARRAY YET
				// The page is added to the in-memory list before the database insert, so later
				// duplicate checks see it right away.
				vMyApp.bookmarkedPages.add(pPage); // INSERT PAGE TO ARRAY
				Database vDatabase = new Database(this).open();
				vDatabase.onInsertBookMark(vMyApp.getUserAndDDcode().get(0),
						vBokCode, pPage, pMessage);
				vDatabase.close();
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	} 
  
	public void onAutoFilp(View v){
		// The dialog preselects the current auto-flip level from vMyApp.vFlagAutofilp.
		showDialog(DIALOG_AUTO_FILP);
	}
	
	
}
