/*
 * Shows a list of menu strings for the MyShelf screen, one my_shelf_menu_item row per string,
 * recycling rows through a view holder. The row count follows the size of the list given at
 * construction.
 */
package com.prilano.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quaranix.vl.patch2.R;
import com.prilano.shelf.MyShelf;

import java.util.ArrayList;

public class MyShelfMenuAdapter extends BaseAdapter {

	private MyShelf vMyShelf;
	private String TAG = LibraryAdapter.class.getName();
	private ArrayList<String> vItemMenu;

	public MyShelfMenuAdapter(MyShelf pMyShelf, ArrayList<String> pItemMenu) {
		this.vMyShelf = pMyShelf;
		this.vItemMenu = pItemMenu;

	}

	@Override
	public int getCount() {

		// Uses the caller's list directly, so it must be non-null.
		return vItemMenu.size();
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
			convertView = LayoutInflater.from(vMyShelf.getApplicationContext()).inflate(
					R.layout.my_shelf_menu_item, parent, false);

			holder = new ViewHolder();
			holder.vName = (TextView) convertView.findViewById(R.id.vTxtNameMenu);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The text at the given position becomes the row label. Clicks are not handled here.
		holder.vName.setText(vItemMenu.get(position));

		return convertView;
	}

	private class ViewHolder {
		TextView vName;
	}

}
