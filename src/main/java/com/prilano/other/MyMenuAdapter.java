/*
 * Builds the rows of a five-item menu list. Each row inflates the same item layout and fills its
 * image and label with a drawable and a string chosen by position. Positions 0 and 1 decode their
 * icons into bitmaps, while positions 2 to 4 set drawables straight from resources. A failure
 * while building a row is logged, and the row is returned as far as it got.
 */
package com.prilano.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quaranix.vl.patch2.R;

public class MyMenuAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private Context mContext;
	
	 /**
	  * Fetches the inflater from the given context once; the same context later supplies the
	  * resources and strings for every row.
	  */
	 public MyMenuAdapter(Context c) {
		this.mContext = c;
		mInflater = (LayoutInflater)mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
	 }

	/**
	 * Fixed at five to match cases 0 to 4 in getView; a position with no case returns convertView
	 * unchanged, and that may be null.
	 */
	public int getCount() {
		return 5;
	}

	/**
	 * The item and its id are both just the position, so click handlers work from the position
	 * itself.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
        // Every listed case inflates a fresh row with a null parent and never refills convertView,
        // so a recycled view is replaced, not reused.
        switch(position){
	        case 0:
	        try{
	        	 vi = mInflater.inflate(R.layout.my_dialog_shelf_menu_items_1, null);
		         ImageView images = (ImageView) vi.findViewById(R.id.images);
		         TextView txt = (TextView) vi.findViewById(R.id.txt);
		         
		         Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.pic_icon_store_shelf);
		         images.setImageBitmap(bm);
		         txt.setText(mContext.getString(R.string._name_store));
	        } catch (Exception e){ 
	        	 Log.e("",e.toString()); }
	        break;
	        case 1:
	        try{
	        	 vi = mInflater.inflate(R.layout.my_dialog_shelf_menu_items_1, null);
		         ImageView images = (ImageView) vi.findViewById(R.id.images);
		         TextView txt = (TextView) vi.findViewById(R.id.txt);
		         Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.pic_icon_library_shelf);
		         images.setImageBitmap(bm);
		         txt.setText(mContext.getString(R.string._name_mylibrary));
	        } catch (Exception e){ 
	        	 Log.e("",e.toString()); }
	        break;
	        case 2:
	        try{
	        	 vi = mInflater.inflate(R.layout.my_dialog_shelf_menu_items_1, null);
		         ImageView images = (ImageView) vi.findViewById(R.id.images);
		         TextView txt = (TextView) vi.findViewById(R.id.txt);
		         images.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pic_icon_type_cover_shelf));
		         txt.setText(mContext.getString(R.string._name_book_cover));
	        } catch (Exception e){
	        	 Log.e("",e.toString());
	        }
	        break;
	        case 3:
	        try{
	        	 vi = mInflater.inflate(R.layout.my_dialog_shelf_menu_items_1, null);
		         ImageView images = (ImageView) vi.findViewById(R.id.images);
		         TextView txt = (TextView) vi.findViewById(R.id.txt);
		         images.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pic_icon_type_spine_shelf));
		         txt.setText(mContext.getString(R.string._name_book_side_cover));
	        } catch (Exception e){ 
	        	 Log.e("",e.toString()); }
	        break;
	        case 4:
	        try{
	        	 vi = mInflater.inflate(R.layout.my_dialog_shelf_menu_items_1, null);
		         ImageView images = (ImageView) vi.findViewById(R.id.images);
		         TextView txt = (TextView) vi.findViewById(R.id.txt);
		         images.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pic_icon_type_detail_shelf));
		         txt.setText(mContext.getString(R.string._name_book_detail_cover));
	        } catch (Exception e){ 
	        	 Log.e("",e.toString()); }
	        break;
        }
		return vi;
	}

}
