/*
 * Lists library entries from an ArrayList of LibraryItem, showing each name and URL with edit and
 * delete buttons. The adapter keeps the caller's list reference, so changes to that list show up
 * after notifyDataSetChanged. Each button keeps its row's values as keyed tags. Its click handler
 * reads them back and calls onEditLibrary with id, name and URL, or onDeleteLibrary with id and
 * name, on the ManageLibrary screen.
 */
package com.prilano.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quaranix.vl.patch2.R;
import com.prilano.globalvars.MyApp;
import com.prilano.items.LibraryItem;
import com.prilano.settings2.ManageLibrary;

import java.util.ArrayList;

public class ManageLibraryAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private ManageLibrary vMLibrary;
	private MyApp vMyApp;

	ArrayList<LibraryItem> vLibraries;

	public ManageLibraryAdapter(ManageLibrary pMLibrary, ArrayList<LibraryItem> vNewList) {
		this.vMLibrary = pMLibrary;
		// The application context must be a MyApp, or this cast throws.
		this.vMyApp = (MyApp) vMLibrary.getApplicationContext();
		inflater = (LayoutInflater) vMLibrary.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vLibraries = vNewList;
	}

	@Override
	public int getCount() {
		return vLibraries.size();
	}

	@Override
	public Object getItem(int position) {
		return vLibraries.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int pos, View child, ViewGroup parent) {
		final ViewHolder holder;

		if (child == null) {

			// No parent is passed, so the layout attributes on the item XML's root are not applied
			// against the list.
			child = inflater.inflate(R.layout.item_manage_library, null);
			holder = new ViewHolder();
			holder.txtName = (TextView) child.findViewById(R.id.txtName);
			holder.txtURL = (TextView) child.findViewById(R.id.txtURL);
			holder.btnEdit = (Button) child.findViewById(R.id.btnEdit);
			holder.btnDelete = (Button) child.findViewById(R.id.btnDelete);
			child.setTag(holder);
		} else {

			holder = (ViewHolder) child.getTag();
		}

		LibraryItem vLibrary = vLibraries.get(pos);

		holder.txtName.setText(vLibrary.vName);
		holder.txtURL.setText(vLibrary.vURL);
		// setTag(int, Object) needs resource ids as keys, and string resource ids serve here.
		// Because values are re-read at click time, a recycled button reports the row it was last
		// bound to.
		holder.btnEdit.setTag(R.string._temp_object, vLibrary.vID);
		holder.btnEdit.setTag(R.string._temp_object_2, vLibrary.vName);
		holder.btnEdit.setTag(R.string._temp_object_3, vLibrary.vURL);
		holder.btnEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String _vID = (String) v.getTag(R.string._temp_object);
				String _vName = (String) v.getTag(R.string._temp_object_2);
				String _vURL = (String) v.getTag(R.string._temp_object_3);
				Log.e("", "");
				vMLibrary.onEditLibrary(_vID, _vName, _vURL);
			}
		});
		// Delete needs only the id and the name, so no URL tag is set on this button.
		holder.btnDelete.setTag(R.string._temp_object, vLibrary.vID);
		holder.btnDelete.setTag(R.string._temp_object_2, vLibrary.vName);
		holder.btnDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				String _vID = (String) v.getTag(R.string._temp_object);

				String _vName = (String) v.getTag(R.string._temp_object_2);
				vMLibrary.onDeleteLibrary(_vID, _vName);
			}
		});

		return child;
	}

	/**
	 * Static, so holders keep no reference to the adapter.
	 */
	static class ViewHolder {
		TextView txtName, txtURL;
		Button btnEdit, btnDelete;
	}
}
