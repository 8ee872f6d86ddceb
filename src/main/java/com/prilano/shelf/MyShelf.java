/*
 * Shows the user's stored books in a list and drives the dialogs for the menu, settings, logout,
 * about, deleting a book, stopping a download and searching. The constructor builds the three
 * handler objects around this activity, and onCreate hides the main layout behind a progress panel
 * and starts a MyShelfThread. The public onRefreshMyShelf swaps the panels back and binds the book
 * cursor from Database to the list adapter. Dialogs use the showDialog/onCreateDialog cache, and
 * most buttons call removeDialog so the next showDialog rebuilds the dialog with fresh arguments.
 * Returning from the store, or choosing refresh, starts the thread again to reload the shelf.
 */
package com.prilano.shelf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaranix.vl.patch2.R;
import com.prilano.adapter.MyShelfMenuAdapter;
import com.prilano.adapter.ShelfCustomListViewAdapter;
import com.prilano.configs.myConfig;
import com.prilano.database.Database;
import com.prilano.globalvars.MyApp;
import com.prilano.handler.HandlerParserPagesXML;
import com.prilano.handler.MyShelfHandler;
import com.prilano.handler.UnZipHandler;
import com.prilano.settings2.Login;
import com.prilano.store.book_store;
import com.prilano.thread.MyShelfThread;
import com.prilano.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class MyShelf extends Activity {

	private ImageView vImageViewHelp;
	private ListView vListView;
	private RelativeLayout vMainLayout, vMainProgressbar;
	/**
	 * Public, and assigned only when the DIALOG_LOADING dialog is built, so other code can reach
	 * it after showDialog(DIALOG_LOADING).
	 */
	public ProgressDialog vProgressLoading;
	private MyApp vMyApp;
	private ShelfCustomListViewAdapter vShelfCustomListViewAdapter;
	private String TAG = MyShelf.class.getName();

	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog, where each id gets its own
	 * branch.
	 */
	public final int DIALOG_LOADING = 0;
	public final int DIALOG_STOP_DOWNLOAD = 1;
	public final int DIALOG_DELETE_BOOK = 2;
	public final int DIALOG_MENU = 3;
	public final int DIALOG_SETTING = 4;
	public final int DIALOG_ABOUT = 5;
	public final int DIALOG_LOGOUT = 6;
	public final int DIALOG_SEARCH = 7;
	/**
	 * Matched in onActivityResult to tell a return from book_store apart from any other result.
	 */
	public final int REQUEST_CODE_BOOK_STORE = 100;
	/**
	 * Public handler objects built in the constructor, each holding a reference to this activity.
	 */
	public MyShelfHandler vMyShelfHandler;
	public HandlerParserPagesXML vHandlerParserPagesXML;
	public UnZipHandler vUnZipHandler;

	public MyShelf() {
		// Built before onCreate runs, so the fields are already set when the shelf thread starts
		// at the end of onCreate.
		vMyShelfHandler = new MyShelfHandler(this);
		vHandlerParserPagesXML = new HandlerParserPagesXML(this);
		vUnZipHandler = new UnZipHandler(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.my_shelf);

		// The views are looked up in the my_shelf layout, so setContentView has to run first.
		onFindViewById();

		vMyApp = (MyApp) getApplication();

		// Started last, after the views and vMyApp are set, because the thread receives this
		// activity.
		new MyShelfThread(this).start();
	}

	private void onFindViewById() {

		vMainLayout = (RelativeLayout) findViewById(R.id.vMainLayout);
		vMainProgressbar = (RelativeLayout) findViewById(R.id.vMainProgressbar);
		vImageViewHelp = (ImageView) findViewById(R.id.vImageViewHelp);
		vListView = (ListView) findViewById(R.id.vListview);

		// The list stays hidden behind the progress panel until onRefreshMyShelf or a later
		// refresh swaps the two.
		vMainLayout.setVisibility(View.GONE);
		vMainProgressbar.setVisibility(View.VISIBLE);
		// Touching the help overlay while it shows hides it, and returning true consumes the touch
		// so it never reaches the views beneath.
		vImageViewHelp.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (v.getVisibility() == View.VISIBLE) {
					v.setVisibility(View.GONE);
				}

				return true;
			}
		});

	}

	/**
	 * Reads views and sets an adapter, so it has to run on the UI thread. The database result
	 * carries a success flag at index 0 and a Cursor at index 1. When the flag is false no adapter
	 * is set, so the list keeps whatever adapter it had before, or none on the first load.
	 */
	public void onRefreshMyShelf() {

		vMainLayout.setVisibility(View.VISIBLE);
		vMainProgressbar.setVisibility(View.GONE);
		Database vDatabase = new Database(this).open();
		Object[] result = vDatabase.onFetchBook();
		if ((Boolean) result[0]) {

			vShelfCustomListViewAdapter = new ShelfCustomListViewAdapter(this,
					(Cursor) result[1], 0);
			vListView.setAdapter(vShelfCustomListViewAdapter);
		}

	}

	/**
	 * Posts the notify to a Handler bound to the calling thread's looper. From a dialog click that
	 * is the main thread, so the list refreshes after the current click handling returns.
	 */
	public void onNotifyDataSetChanged() {
		 Handler mHandle = new Handler();
			
		 mHandle.post(new Runnable() {
				
				@Override
				public void run() {
					vShelfCustomListViewAdapter.notifyDataSetChanged();
				}
			});
		
	}

	/**
	 * pType 0, 1 and 2 come from the menu's cover, spine and detail items. Any exception, such as
	 * having no adapter yet, is swallowed, so the display simply stays as it was.
	 */
	public void onSetStyleTypeDisplay(int pType) {

		try {

			vShelfCustomListViewAdapter.onSetTypeShelfDisplay(pType);
			vShelfCustomListViewAdapter.notifyDataSetChanged();

		} catch (Exception e) {
		}
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {

		return super.onCreatePanelMenu(featureId, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only a default branch exists, so every item goes to the superclass.
		switch (item.getItemId()) {

		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Called once per id until removeDialog clears the cached dialog. args supplies the book code
	 * for the delete and stop-download branches. Ids with no branch fall through to the
	 * one-argument superclass method.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {

		switch (id) {

		case DIALOG_LOADING:

			vProgressLoading = new ProgressDialog(this);
			vProgressLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			vProgressLoading.setMessage("Loading ...");
			// Not cancelable, so back does not close it; it stays until code dismisses it.
			vProgressLoading.setCancelable(false);

			return vProgressLoading;

		case DIALOG_MENU:

			// A tapped row's position selects the action. For example, "Show Spine Book" is
			// position 2 and calls onSetStyleTypeDisplay(1).
			final ArrayList<String> vItemMenu = new ArrayList<String>();
			vItemMenu.add("Library");
			vItemMenu.add("Show Cover Book");
			vItemMenu.add("Show Spine Book");
			vItemMenu.add("Show Detail Book");

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_name);
			builder.setAdapter(new MyShelfMenuAdapter(this, vItemMenu),
					new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							switch (which) {
							case 0:
								// The store's result comes back through onActivityResult with
								// REQUEST_CODE_BOOK_STORE, which reloads the shelf.
								startActivityForResult(new Intent(MyShelf.this,
										book_store.class),
										REQUEST_CODE_BOOK_STORE);
								break;
							case 1:
								onSetStyleTypeDisplay(0);
								break;
							case 2:
								onSetStyleTypeDisplay(1);
								break;
							case 3:
								onSetStyleTypeDisplay(2);
								break;

							default:
								break;
							}

						}
					});

			AlertDialog alertDialog = builder.create();
			alertDialog.setCanceledOnTouchOutside(true);

			return alertDialog;

		case DIALOG_SETTING:

			// Position 0 restarts the shelf load and position 1 opens the about dialog.
			final ArrayList<String> vItemSetting = new ArrayList<String>();
			vItemSetting.add("Refresh Shelf");
			vItemSetting.add("About us");

			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setTitle(R.string.app_name);
			builder1.setAdapter(new MyShelfMenuAdapter(this, vItemSetting),
					new OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							switch (which) {
							case 0:
								onRefreshMyShelfCustomer();
								break;
							case 1:
								showDialog(DIALOG_ABOUT);
								break;
							default:
								break;
							}

						}
					});

			AlertDialog alertDialog1 = builder1.create();
			alertDialog1.setCanceledOnTouchOutside(true);

			return alertDialog1;

		case DIALOG_LOGOUT:

			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			builder3.setTitle(R.string.app_name);
			builder3.setMessage("Are you sure logout?");
			builder3.setPositiveButton("Logout",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							try {

								Database vDatabase = new Database(MyShelf.this)
										.open();
								// The user row is deleted first, and the books only when that
								// succeeds. Login starts and this activity finishes only when both
								// succeed. Otherwise the failing step's message at result[1] is
								// shown as a toast.
								Object[] result = vDatabase.onDeleteUser();
								if ((Boolean) result[0]) {

									result = vDatabase.onDeleteAllBook();
									if ((Boolean) result[0]) {

										startActivity(new Intent(MyShelf.this,
												Login.class));
										finish();

									} else {
										Toast.makeText(MyShelf.this,
												(String) result[1],
												Toast.LENGTH_LONG).show();
									}

								} else {
									Toast.makeText(MyShelf.this,
											(String) result[1],
											Toast.LENGTH_LONG).show();
								}
								// Reached only when no exception was thrown above, since the catch
								// does not close the database.
								vDatabase.close();

							} catch (Exception e) {
								Toast.makeText(MyShelf.this, e.toString(),
										Toast.LENGTH_LONG).show();
							}

							// Runs even after an exception, so the dialog never stays cached.
							removeDialog(DIALOG_LOGOUT);
						}
					});

			builder3.setNegativeButton("No",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Removing the dialog rather than dismissing it makes the next
							// showDialog build a new one.
							removeDialog(DIALOG_LOGOUT);
						}
					});

			AlertDialog alertDialog3 = builder3.create();
			alertDialog3.setCanceledOnTouchOutside(true);

			return alertDialog3;

		case DIALOG_ABOUT:

			try {

				LayoutInflater layoutInflater = getLayoutInflater();
				View vView = layoutInflater.inflate(R.layout.about, null);

				TextView id_library = (TextView) vView
						.findViewById(R.id.id_library);

				TextView id_name = (TextView) vView.findViewById(R.id.id_name);
				TextView id_device = (TextView) vView
						.findViewById(R.id.id_device);
				TextView id_viewer_version = (TextView) vView
						.findViewById(R.id.id_viewer_version);
				TextView main_web_url = (TextView) vView
						.findViewById(R.id.main_web_url);
				TextView copy_right = (TextView) vView
						.findViewById(R.id.copy_right);

				// Stays "-" unless the lookup below finds a name.
				String vLibraryName = "-";
				// Index 2 of the user list holds the library URL, and index 0, used below, holds
				// the displayed user name.
				String vURL = vMyApp.getUserAndDDcode().get(2);
				// A case-insensitive match on this one fixed address uses the configured default
				// name instead of a database lookup.
				if (vURL.equalsIgnoreCase("http://content.example")) {
					vLibraryName = myConfig.vDefaultDRMName;
				} else {

					Database vDatabase = new Database(this).open();
					Object[] result = vDatabase.onFetchLibrary(vURL);
					if ((Boolean) result[0]) {

						Cursor vCursor = (Cursor) result[1];
						// A library deleted since the login has no row, and its name stays "-"
						if (vCursor.moveToFirst())
							vLibraryName = vCursor.getString(vCursor
									.getColumnIndex("_library_name"));
						vCursor.close();

						Log.e(TAG, "");
					}

					vDatabase.close();
				}

				id_library.setText(vLibraryName);

				id_name.setText(vMyApp.getUserAndDDcode().get(0));
				// Shown as "manufacturer - model".
				id_device.setText(Build.MANUFACTURER + " - " + Build.MODEL);
				// getPackageInfo can throw a checked exception, which the catch below handles.
				id_viewer_version.setText(getPackageManager().getPackageInfo(
						getPackageName(), 0).versionName);

				main_web_url.setText("www.vendor.example");
				copy_right.setText("@2012 vendor.example.");

				AlertDialog vAlertDialog = new AlertDialog.Builder(this)
						.setView(vView)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// Dismissed and not removed, so the cached about dialog is
										// shown again next time with the values it was built with.
										dismissDialog(DIALOG_ABOUT);

									}
								}).create();

				return vAlertDialog;

			} catch (Exception e) {
				// a failure while building the about dialog yields the logout dialog
				return onCreateDialog(DIALOG_LOGOUT, args);
			}

		case DIALOG_DELETE_BOOK:

			LayoutInflater inflater2 = LayoutInflater
					.from(getApplicationContext());

			View mView2 = inflater2.inflate(
					R.layout.pass_data_between_dialog, null);
			// The book code from args rides on the hidden text view's tag so the Yes handler can
			// read it when clicked.
			final TextView txt_1 = (TextView) mView2.findViewById(R.id.txt_1);
			txt_1.setTag(args.get("book_code"));

			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle(R.string.app_name);
			builder2.setView(mView2);
			builder2.setMessage("Are you sure delete book?");
			builder2.setPositiveButton("Yes", new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Removes the dialog, then deletes the book's folder under getPathFileBMO(),
					// then refreshes the list. For example, code B12 deletes the folder path +
					// "/B12".
					removeDialog(DIALOG_DELETE_BOOK);
					Utils.deleteDirectory(new File(vMyApp.getPathFileBMO()
							+ "/" + txt_1.getTag()));
					onNotifyDataSetChanged();
				}
			});

			builder2.setNegativeButton("No",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							removeDialog(DIALOG_DELETE_BOOK);
						}
					});

			AlertDialog alertDialog2 = builder2.create();
			alertDialog2.setCanceledOnTouchOutside(true);
			// Cancelling by back or an outside touch also removes the dialog, so the next
			// showDialog builds it again with the new book code instead of reusing the cached one.
			alertDialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

					removeDialog(DIALOG_DELETE_BOOK);
				}
			});

			return alertDialog2;

		case DIALOG_STOP_DOWNLOAD:

			LayoutInflater inflater = LayoutInflater
					.from(getApplicationContext());

			View mView = inflater.inflate(R.layout.pass_data_between_dialog,
					null);
			final TextView txt_1_ = (TextView) mView.findViewById(R.id.txt_1);
			// Same tag hand-off as the delete dialog. A missing book_code gives a null tag, which
			// String.valueOf turns into "null".
			txt_1_.setTag(args.get("book_code"));

			AlertDialog.Builder builder_ = new AlertDialog.Builder(this);
			builder_.setTitle(R.string.app_name);
			builder_.setView(mView);
			builder_.setMessage("Are you sure stop download book?");
			builder_.setPositiveButton("Yes", new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					removeDialog(DIALOG_STOP_DOWNLOAD);
					// Cancels the download task keyed by the book code string.
					vMyApp.vDownloader.onCancelTask(String.valueOf(txt_1_.getTag()));
				}
			});

			builder_.setNegativeButton("No",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							removeDialog(DIALOG_STOP_DOWNLOAD);
						}
					});

			AlertDialog alertDialog_ = builder_.create();
			alertDialog_.setCanceledOnTouchOutside(true);
			// Removing on cancel keeps a stale book code from being reused the next time the
			// dialog opens.
			alertDialog_.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {

					removeDialog(DIALOG_STOP_DOWNLOAD);
				}
			});

			return alertDialog_;

		case DIALOG_SEARCH:

			LayoutInflater inflater_4 = LayoutInflater
					.from(getApplicationContext());

			View mView_4 = inflater_4.inflate(R.layout.search, null);
			final EditText vEdtSearch = (EditText) mView_4
					.findViewById(R.id.vEdtSearch);

			AlertDialog.Builder builder_4 = new AlertDialog.Builder(this);
			builder_4.setTitle(R.string.app_name);
			builder_4.setView(mView_4);

			builder_4.setPositiveButton("Search", new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// A non-empty trimmed key opens the search screen and an empty one shows a
					// toast. Either way the dialog is removed, so it reopens with an empty field.
					String vKeySearch = vEdtSearch.getText().toString().trim();

					if (vKeySearch.length() > 0) {

						onSearch(vKeySearch);

					} else {

						Toast.makeText(MyShelf.this, "Key Search Empty !",
								Toast.LENGTH_LONG).show();
					}

					removeDialog(DIALOG_SEARCH);
				}
			});

			builder_4.setNegativeButton("No",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							removeDialog(DIALOG_SEARCH);
						}
					});

			AlertDialog alertDialog_4 = builder_4.create();
			alertDialog_4.setCanceledOnTouchOutside(true);

			return alertDialog_4;

		default:
			break;
		}

		return super.onCreateDialog(id);
	}

	/**
	 * The View parameter matches the signature the android:onClick layout attribute needs. A
	 * failing showDialog is silently ignored.
	 */
	public void onMenu(View v) {

		try {
			showDialog(DIALOG_MENU);
		} catch (Exception e) {
		}
	}

	public void onSetting(View v) {

		try {
			showDialog(DIALOG_SETTING);
		} catch (Exception e) {
		}
	}

	/**
	 * Toggles the help overlay between visible and gone. The overlay's own touch listener can also
	 * hide it.
	 */
	public void onHelp(View v) {

		try {

			if (vImageViewHelp.getVisibility() == View.GONE) {
				vImageViewHelp.setVisibility(View.VISIBLE);
			} else {
				vImageViewHelp.setVisibility(View.GONE);
			}

		} catch (Exception e) {
		}

	}

	public void onLogout(View v) {

		showDialog(DIALOG_LOGOUT);
	}

	public void onStore() {

	}

	/**
	 * Reads the search field from the activity layout. If no such view is found, the null lookup
	 * throws and the swallowed exception means nothing happens.
	 */
	public void onSearch(View v) {

		try {

			String vKeySearch = ((EditText) findViewById(R.id.vEdtSearch))
					.getText().toString().trim();

			if (vKeySearch.length() > 0) {

				Intent vIntent = new Intent(this, MyShelfSearch.class);
				Bundle vBundle = new Bundle();
				vBundle.putString("key_search", vKeySearch);
				vIntent.putExtras(vBundle);
				startActivity(vIntent);

			} else {
				Toast.makeText(this, "Empty Key Search ...", Toast.LENGTH_LONG)
						.show();
			}

		} catch (Exception e) {
		}

	}

	public void onMyLibrary() {

	}

	public void onShowShelfStyleCover() {

	}

	public void onShowShelfStyleSpine() {

	}

	public void onShoeShelfStyleDetail() {

	}

	/**
	 * Passes the key as the "key_search" extra that MyShelfSearch reads. The search dialog calls
	 * this only with a non-empty trimmed key.
	 */
	public void onSearch(String pKeySearch) {

		Intent vIntent = new Intent(MyShelf.this, MyShelfSearch.class);
		Bundle vBundle = new Bundle();
		vBundle.putString("key_search", pKeySearch);
		vIntent.putExtras(vBundle);
		startActivity(vIntent);

	}

	/**
	 * Repeats the panel swap from onCreate before reloading, so the progress panel shows until
	 * onRefreshMyShelf reveals the list again.
	 */
	public void onRefreshMyShelfCustomer() {

		vMainLayout.setVisibility(View.GONE);
		vMainProgressbar.setVisibility(View.VISIBLE);
		new MyShelfThread(this).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The shelf reloads on any return from the store, whatever the result code.
		if (requestCode == REQUEST_CODE_BOOK_STORE) {

			try {

				new MyShelfThread(this).start();
				vMainLayout.setVisibility(View.GONE);
				vMainProgressbar.setVisibility(View.VISIBLE);

			} catch (Exception ex) {

			}
		}
	}

}
