/*
 * Lists the stored books that match the "key_search" extra passed by MyShelf's search methods.
 * onCreate runs the database search right away, binds the result cursor to a MyShelfSearchAdapter,
 * and shows either the list or the "text" view depending on whether any rows came back. The action
 * bar's up arrow acts as back.
 */
package com.prilano.shelf;

import android.app.ActionBar;
import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.quaranix.vl.patch2.R;
import com.prilano.adapter.MyShelfSearchAdapter;
import com.prilano.database.Database;

public class MyShelfSearch extends Activity {

	private ListView vListView;
	private MyShelfSearchAdapter vMyShelfSearchAdapter;
	private TextView text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_search);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		onActionBar();

		onFindViewById();

		// Needs the launching intent to carry extras. Both MyShelf search methods put "key_search"
		// there.
		String vKeySearch = getIntent().getExtras().getString("key_search");

		Database vDatabase = new Database(this).open();
		Object[] result = vDatabase.onSearchBook(vKeySearch);
		// If the search reports failure, no adapter is set and both views keep their layout
		// visibility.
		if ((Boolean) result[0]) {

			vMyShelfSearchAdapter = new MyShelfSearchAdapter(this,
					(Cursor) result[1]);
			vListView.setAdapter(vMyShelfSearchAdapter);

			// Zero matching rows hides the list and shows the "text" view instead.
			if (((Cursor) result[1]).getCount() < 1) {

				vListView.setVisibility(View.INVISIBLE);
				text.setVisibility(View.VISIBLE);

			} else {

				vListView.setVisibility(View.VISIBLE);
				text.setVisibility(View.INVISIBLE);
			}

		}

		vDatabase.close();

	}

	public void onFindViewById() {

		vListView = (ListView) findViewById(R.id.vListview);
		text = (TextView) findViewById(R.id.text);
	}

	void onActionBar() {

		ActionBar actionBar = getActionBar();

		actionBar.setTitle("Search");
		actionBar
				.setBackgroundDrawable(new ColorDrawable(Color
						.parseColor("#7DCCEC")));

		// Shows the up arrow, whose clicks arrive as android.R.id.home below.
		actionBar.setDisplayHomeAsUpEnabled(true);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:

			// Home goes back to the previous screen and the event counts as handled, while other
			// items go to the superclass.
			onBackPressed();

			break;
		default:

			return super.onOptionsItemSelected(item);

		}

		return true;
	}

}
