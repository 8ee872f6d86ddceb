/*
 * Shows book search results from a cursor in the shelf's detail row layout, reusing the view
 * holder type from ShelfCustomListViewAdapter. Each row shows the name and short description, and
 * the cover comes from the app's shelfLoader. The row's main layout also gets the book code, the
 * download progress bar, the download URL and the license key as tags. A recycled row is reused
 * only when its id is 2. Any other row is re-inflated, so only views built from this layout are
 * bound.
 */
package com.prilano.adapter;

import android.app.Activity;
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
import com.prilano.shelf.MyShelfSearch;

public class MyShelfSearchAdapter extends BaseAdapter {

	private MyShelfSearch vMyShelfSearch;
	private Cursor vCursor;
	private LayoutInflater inflater = null;
	private String TAG = LibraryAdapter.class.getName();
	private MyApp vMyApp;

	public MyShelfSearchAdapter(MyShelfSearch pMyShelfSearch, Cursor pCursor) {
		this.vMyShelfSearch = pMyShelfSearch;
		this.vCursor = pCursor;
		// The activity's Application must be a MyApp, or this cast throws.
		vMyApp = (MyApp) vMyShelfSearch.getApplication();
		inflater = (LayoutInflater) vMyShelfSearch
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return vCursor.getCount();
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
	public View getView(int position, View pConvertView, ViewGroup parent) {

		// The holder's fields must match the ids in shelf_each_row_type_detail_items, which both
		// adapters share.
		ShelfCustomListViewAdapter.ViewDetailHolder holder;

		try {

			// Id 2 marks a row inflated from the detail layout
			if (pConvertView == null) {
				pConvertView = inflater.inflate(R.layout.shelf_each_row_type_detail_items, null);
				pConvertView.setId(2);
				holder = new ShelfCustomListViewAdapter.ViewDetailHolder();

				holder.linearlayoutMain = (LinearLayout) pConvertView.findViewById(R.id.linearlayout_main);
				holder.imageView = (ImageView) pConvertView.findViewById(R.id.imageView);
				holder.progressbar_predownload = (ProgressBar) pConvertView.findViewById(R.id.progressbar_predownload);
				holder.txtName = (TextView) pConvertView.findViewById(R.id.txt_name);
				holder.txtShortDescription = (TextView) pConvertView.findViewById(R.id.txt_short_description);
				holder.vProgressbarDownload = (ProgressBar) pConvertView.findViewById(R.id.vProgressbarDownload);
		
				pConvertView.setTag(holder);

			} else {

				// A convert view from another layout (id not 2) would have the wrong holder in its
				// tag, so a new detail row is inflated in its place.
				if (pConvertView.getId() != 2) {
					pConvertView = inflater.inflate(R.layout.shelf_each_row_type_detail_items, null);
					pConvertView.setId(2);
					holder = new ShelfCustomListViewAdapter.ViewDetailHolder();

					holder.linearlayoutMain = (LinearLayout) pConvertView.findViewById(R.id.linearlayout_main);
					holder.imageView = (ImageView) pConvertView.findViewById(R.id.imageView);
					holder.progressbar_predownload = (ProgressBar) pConvertView.findViewById(R.id.progressbar_predownload);
					holder.txtName = (TextView) pConvertView.findViewById(R.id.txt_name);
					holder.txtShortDescription = (TextView) pConvertView.findViewById(R.id.txt_short_description);
					holder.vProgressbarDownload = (ProgressBar) pConvertView.findViewById(R.id.vProgressbarDownload);
							
					pConvertView.setTag(holder);
				} else {
					holder = (ShelfCustomListViewAdapter.ViewDetailHolder) pConvertView.getTag();
				}
			}

		} catch (Exception e) {
			Log.e(TAG, "");
			return null;
		}

		try {
			// The shared cursor is moved to this row before any read, and the result is not
			// checked.
			vCursor.moveToPosition(position);

			String bookCode = vCursor.getString(vCursor.getColumnIndex("_code"));
			String urlDownloadCover = vCursor.getString(vCursor
					.getColumnIndex("_urldownload_cover"));

			String bookName = vCursor.getString(vCursor.getColumnIndex("_name"));
			String shorotDescription = vCursor.getString(vCursor.getColumnIndex("_short_description"));

			holder.txtName.setText(bookName);
			// A missing, blank or whitespace-only description is shown as "-".
			holder.txtShortDescription.setText(shorotDescription == null || shorotDescription.trim().equalsIgnoreCase("") ? "-" : shorotDescription);

			String urlDownload = vCursor.getString(vCursor.getColumnIndex("_urldownload_filebook"));
			String key = vCursor.getString(vCursor.getColumnIndex("_license"));

			// Tags are keyed by resource ids so several values can ride on one view. Storing this
			// row's own progress bar lets a click find the bar of the row it came from.
			holder.linearlayoutMain.setTag(R.string.items_book_code, bookCode);
			holder.linearlayoutMain.setTag(R.string._temp_object, holder.vProgressbarDownload);
			holder.linearlayoutMain.setTag(R.string._temp_url_download, urlDownload);
			holder.linearlayoutMain.setTag(R.string._temp_key, key);
			holder.linearlayoutMain.setTag(R.string.items_book_code, bookCode);
			holder.linearlayoutMain.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					String _bookCode = (String) v.getTag(R.string.items_book_code);
					ProgressBar _vProgressbarDownload = (ProgressBar) v.getTag(R.string._temp_object);
					String _urlDownload	= (String) v.getTag(R.string._temp_url_download);
					String _key = (String) v.getTag(R.string._temp_key);
				}
			});

			
			// The loader gets the book code with the cover URL and fills the image view, using the
			// predownload progress bar while it loads.
			vMyApp.shelfLoader.DisplayImage(bookCode, urlDownloadCover, holder.imageView, holder.progressbar_predownload);

		} catch (Exception e) {
			// The row is kept as far as it was bound
			Log.e(TAG, e.toString());
		}

		return pConvertView;
	}

	private class ViewHolder {
		TextView vName;
	}

}
