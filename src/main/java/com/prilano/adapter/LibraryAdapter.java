/*
 * Shows library names from a cursor, one library_item row for each cursor row. It reads the
 * _library_name and _library_url columns, and only the name is shown. Row views are recycled
 * through a small view holder.
 */
package com.prilano.adapter;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaranix.vl.patch2.R;
import com.prilano.settings.Login;

public class LibraryAdapter extends BaseAdapter {

	private Login vLogin;
	private Cursor vCursor;
	private String TAG = LibraryAdapter.class.getName();

	public LibraryAdapter(Login pLogin, Cursor pCursor) {
		this.vLogin = pLogin;
		this.vCursor = pCursor;

	}

	@Override
	public int getCount() {

		// No guard here, so the cursor must be non-null for the list to draw.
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
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(vLogin.getApplicationContext()).inflate(R.layout.library_item, parent, false);

			holder = new ViewHolder();
			holder.vName = (TextView) convertView.findViewById(R.id.vTxtName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The single cursor is moved to each row's position before its columns are read.
		vCursor.moveToPosition(position);

		String vName = vCursor.getString(vCursor.getColumnIndex("_library_name"));
		String vURL = vCursor.getString(vCursor.getColumnIndex("_library_url"));

		holder.vName.setText(vName);

		return convertView;
	}

	private class ViewHolder {
		TextView vName;
	}

}
