/*
 * Binds a cursor of bookmarks to list rows, each showing a page number, a message and a page
 * thumbnail. Each row has a left area and a right action area, and the right area's width comes
 * from the constructor. Clicks on the edit and delete texts go back to the owning BookMark screen
 * with the row position. A click on the left area sends the page id instead. The caller owns the
 * cursor and must keep it open. Thumbnails come from the app-wide thumbLoader, keyed by the book
 * code given at construction.
 */
package com.prilano.adapter;

import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaranix.vl.patch2.R;
import com.prilano.globalvars.MyApp;
import com.prilano.reader.BookMark;
import com.prilano.utils.Utils;

public class BookMarkAdapter extends BaseAdapter {

	private BookMark vBookMark = null;
	/**
	 * Width for the right action area, passed straight to LayoutParams on every bind, so it is in
	 * pixels.
	 */
	private int mRightWidth = 0;
	private Cursor cursor = null;
	private MyApp vMyApp;
	String bookCode;
	public BookMarkAdapter(BookMark pBookMark, int pRightWidth, Cursor pCursor,
			String pBookCode) {
		this.vBookMark = pBookMark;
		this.mRightWidth = pRightWidth;
		this.cursor = pCursor;
		this.bookCode = pBookCode;

		// The activity's Application must be a MyApp, or this cast throws ClassCastException.
		vMyApp = (MyApp) pBookMark.getApplication();
	}

	@Override
	public int getCount() {
		int i = 0;
		// Any exception, including one from a null cursor, is swallowed so the list shows 0 rows
		// instead of crashing.
		try {
			i = cursor.getCount();
		} catch (Exception e) {

		}
		return i;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(vBookMark.getApplicationContext())
					.inflate(R.layout.book_mark_item, parent, false);

			holder = new ViewHolder();
			holder.item_left = convertView.findViewById(R.id.item_left);
			holder.item_right = convertView.findViewById(R.id.item_right);
			holder.item_left_txt = (TextView) convertView.findViewById(R.id.item_left_txt);
			holder.item_right_txt = (TextView) convertView.findViewById(R.id.item_right_txt);
			holder.item_right_txt2 = (TextView) convertView.findViewById(R.id.item_right_txt2);
			holder.vTxtDetail = (TextView)convertView.findViewById(R.id.vTxtDetail);
			holder.imageView = (ImageView)convertView.findViewById(R.id.imageView);
			holder.progressBar = (ProgressBar)convertView.findViewById(R.id.progressbar_predownload_cover);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		
		// The cursor is shared by all rows, so it must be moved to this position before any column
		// read.
		cursor.moveToPosition(position);
		
		String vPageNum = cursor.getString(cursor.getColumnIndex("_page_id"));
		String vMessage = cursor.getString(cursor.getColumnIndex("_message"));
		
		// Layout params are set again on every bind, so a recycled row always gets a full-size
		// left area and a right area mRightWidth wide.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		holder.item_left.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth,LinearLayout.LayoutParams.FILL_PARENT);
		holder.item_right.setLayoutParams(lp2);
		holder.item_left_txt.setText("Page : "+vPageNum);
		holder.item_right_txt.setText("Edit");
		// The position is stored on the view and read back as an Integer when clicked. The
		// callback gets the row this view was last bound to.
		holder.item_right_txt.setTag(position);
		holder.item_right_txt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vBookMark.onEdit((Integer)v.getTag());
			}
		});

		holder.item_right_txt2.setTag(position);
		holder.item_right_txt2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vBookMark.onDelete((Integer)v.getTag());
			}
		});

		// The page id string is kept as the tag, so the select callback gets a page id, not a list
		// position.
		holder.item_left.setTag(vPageNum);
		holder.item_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.e("","MM --> "+v.getTag());
				vBookMark.onClickSelectItem(v.getTag().toString());
			}
		});

		// An empty message gives "Message : -". A message "note" gives "Message : note".
		holder.vTxtDetail.setText(!(vMessage.length()<1)?"Message : "+vMessage:"Message : -");
		
		// The image name is "tpages." + Utils.numTo4Point(page) + ".fmini". The loader fills the
		// image view and uses the progress bar while it works.
		vMyApp.thumbLoader.DisplayImage(bookCode, "tpages." + Utils.numTo4Point(vPageNum) + ".fmini", holder.imageView, holder.progressBar); 
		
		return convertView;
	}

	/**
	 * Holds the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		View item_left, item_right;
		TextView item_left_txt, item_right_txt,item_right_txt2,vTxtDetail;
		ImageView imageView;
		ProgressBar progressBar;
	}

}
