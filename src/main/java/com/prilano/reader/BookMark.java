/*
 * Shows the bookmarks of one book in a swipe list and reports the chosen page back to the activity
 * that started it. onCreate reads the book code from the intent and opens the database. It then
 * fetches a bookmark cursor for the current user and that book and binds it through
 * BookMarkAdapter. The cursor and database stay open until onDestroy closes them. Picking a row
 * returns its page number with RESULT_OK, while the home button returns RESULT_CANCELED.
 */
package com.prilano.reader;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quaranix.vl.patch2.R;
import com.prilano.adapter.BookMarkAdapter;
import com.prilano.database.Database;
import com.prilano.globalvars.MyApp;
import com.prilano.utils.Logger;

public class BookMark extends Activity {

	private String TAG = BookMark.class.getName();
	private Database database;
	private Cursor cursor;
	private MyApp vMyApp;
	private SwipeListView listView;
	private BookMarkAdapter bookMarkAdapter;
	private String bookCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			vMyApp = (MyApp) getApplication();

			// The action bar is set up before setContentView, and the list is looked up only after
			// it, since findViewById needs the layout in place.
			onActionBar();
			setContentView(R.layout.book_mark);
			onFindViewById();

			Bundle bundle = getIntent().getExtras();
			// Without extras, bookCode stays null and is passed as is to the query, the loader and
			// the adapter.
			if (bundle != null)
				bookCode = bundle.getString("book_code");

			database = new Database(this).open();
			// Element 1 of the returned array is the Cursor.
			cursor = (Cursor) database.onFetchBookMark(vMyApp.getUserAndDDcode().get(0), bookCode)[1];

			// The rows load thumbnails, so the loader must exist even if the reader's menu never opened.
			if (vMyApp.thumbLoader == null)
				vMyApp.thumbLoader = new ThumbLoader(this, bookCode);
			bookMarkAdapter = new BookMarkAdapter(this, 300, cursor, bookCode);
			listView.setAdapter(bookMarkAdapter);

		} catch (Exception e) {
			Logger.appendLog(this, e.toString());
			finish();
		}
	}

	void onFindViewById() {
		listView = (SwipeListView) findViewById(R.id.listView);
	}

	void onActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("Display Bookmark All");
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#7DCCEC")));
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent returnIntent = new Intent();
			setResult(RESULT_CANCELED, returnIntent);
			finish();
			returnValue = true;
			break;
		default:
			returnValue = super.onOptionsItemSelected(item);
			break;
		}
		return returnValue;
	}

	/**
	 * Expects the clicked view's parent to be a LinearLayout whose child 0 is the arrow image and
	 * child 1 the panel. It toggles the panel between GONE and VISIBLE, flips the arrow to match,
	 * and then refreshes the list.
	 */
	public void myClickHandler(View v) {
		LinearLayout vwParentRow = (LinearLayout) v.getParent();

		ImageView iv = (ImageView) vwParentRow.getChildAt(0);
		LinearLayout lw = (LinearLayout) vwParentRow.getChildAt(1);

		if (lw.getVisibility() == View.GONE) {
			lw.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.double_arrow_right);
		} else {
			lw.setVisibility(View.GONE);
			iv.setImageResource(R.drawable.double_arrow_left);
		}
		Log.e("", iv.getTag() + "");
		bookMarkAdapter.notifyDataSetChanged();
	}

	/**
	 * Only shows the id in a toast; no record is changed here or in onDelete.
	 */
	public void onEdit(int pID) {
		Toast.makeText(this, "" + pID, Toast.LENGTH_LONG).show();
	}

	public void onDelete(int pID) {
		Toast.makeText(this, "" + pID, Toast.LENGTH_LONG).show();
	}

	/**
	 * The page number goes back under the key page_num, for the caller's onActivityResult to read.
	 */
	public void onClickSelectItem(String vPageNum) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra("page_num", vPageNum);
		setResult(RESULT_OK, returnIntent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor is closed before its database. If onCreate failed before the cursor was set,
		// the exception is logged and neither close runs.
		try {
			cursor.close();
			database.close();
		} catch (Exception e) {
			Logger.appendLog(this, e.toString());
		}
	}

}
