/*
 * Feeds the page-thumbnail strip with one row per entry in the application's shared page list.
 * Each row is labelled with its 1-based page number, while ThumbLoader fills the image in the
 * background. Rows are recycled through a ViewHolder kept in the view's tag, so only the label and
 * the load request change on each call.
 */
package com.prilano.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quaranix.vl.patch2.R;
import com.prilano.globalvars.MyApp;

public class ReaderGalleryThumbAdapter extends BaseAdapter {
	
	private String TAG = ReaderGalleryThumbAdapter.class.getName();
	private static LayoutInflater inflater = null;
	private Context mContext;
	private Bitmap bitmap1,bitmap2;
	private ViewHolder holder;
	private View vi;
	private MyApp myApp;
	private String bookCode;

	public ReaderGalleryThumbAdapter(Context _c, String pBookCode) {
		mContext = _c;
		// The inflater is static, so each new adapter replaces the one that all instances use.
		inflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
		myApp = (MyApp) _c.getApplicationContext();
		bookCode = pBookCode;
	}

	public int getCount() {
		// The count follows myApp.pageList at call time, so changes to that list show only after
		// notifyDataSetChanged.
		return myApp.pageList.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		vi = convertView;
		if (convertView == null) {
			vi = inflater.inflate(R.layout.pageslide_thumb_items_portrait, null);
			holder = new ViewHolder();
			holder.images1 = (ImageView) vi.findViewById(R.id.images1);
			
			holder.progressbarPredownloadCover = (ProgressBar) vi.findViewById(R.id.progressbar_predownload_cover);
			holder.text1 = (TextView) vi.findViewById(R.id.txt_page_id);

			vi.setTag(holder);

		} else
			holder = (ViewHolder) vi.getTag();

		// The label is 1-based: position 0 shows 1. myApp.thumbLoader must already exist, because
		// this adapter never creates it.
		holder.text1.setText("" + (position + 1));
		myApp.thumbLoader.DisplayImage(bookCode, myApp.pageList.get(position).urlFmini, holder.images1,
				holder.progressbarPredownloadCover);
		return vi;
	}

	static class ViewHolder {
		ImageView images1, images2;
		TextView text1,text2;
		FrameLayout main1,main2;
		ProgressBar progressBar1,progressBar2;
		ImageView images_bookmark1,images_bookmark2;
		
		ProgressBar progressbarPredownloadCover;
	}

}
