/*
 * Feeds a shelf list from a database cursor of books, in one of three row layouts chosen by the
 * display type: three covers per row, ten spines per row, or one detail row per book. getCount
 * turns the cursor size into a row count and stores the book count, which the cover and spine
 * builders then use to decide which slots in a row hold a book. Each row builder inflates or
 * reuses its layout and marks the layout type in the view id. It then moves the shared cursor to
 * each book it shows and stores that book's code, download URL, license and download bar in view
 * tags. A tap reads those tags back: a book whose file exists under the folder from getPathFileBMO
 * is opened by starting a ParserPagesXMLThread, and any other book is handed to the app's
 * downloader.
 */
package com.prilano.adapter;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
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
import com.prilano.shelf.MyShelf;
import com.prilano.thread.ParserPagesXMLThread;
import com.prilano.utils.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows come from the cursor plus the app-wide shelfLoader and vDownloader objects reached through
 * MyApp, so a row shows the download state held by those objects at the moment it is bound.
 */
public class ShelfCustomListViewAdapter extends BaseAdapter {
	/**
	 * Log tag built from the fully qualified class name. It is used by the Log.e calls and
	 * prefixed to the message in the detail row's Logger entry.
	 */
	private String TAG = ShelfCustomListViewAdapter.class.getName();
	/**
	 * Shelf activity that owns the list. It serves as the inflater's context, the dialog host for
	 * long presses, and the target passed to the parser thread and the downloader.
	 */
	private MyShelf vMyShelf = null;
	/**
	 * Application object, cast from the shelf's getApplication(). It gives the book folder path,
	 * the cover loader, the downloader and its list of queued downloads.
	 */
	private MyApp vMyApp;
	private LayoutInflater inflater = null;
	/**
	 * Book rows to display. Every row builder calls moveToPosition before reading, so no read
	 * relies on where an earlier call left the cursor.
	 */
	private Cursor cursor;
	/**
	 * Current layout selector: 0 and 3 mean covers, 1 means spines and 2 means detail rows. Both
	 * getCount and getView branch on it, so the two always agree on the mode.
	 */
	private int typeShelfDisplay = 0;
	/**
	 * Written by getCount on each call. The cover and spine builders read numCountBook to tell
	 * real books from padding slots, so they depend on getCount having run against the current
	 * cursor. numRow only holds the last computed row count.
	 */
	private int numCountBook = 0, numRow = 0;

	/**
	 * Stores the shelf, cursor and starting display type, and resolves the application object and
	 * inflater once, so row building does not repeat those lookups. The cast throws
	 * ClassCastException if the shelf's application is not a MyApp.
	 */
	public ShelfCustomListViewAdapter(MyShelf pMyShelf, Cursor pCursor, int pTypeShelfDisplay) {
		vMyShelf = pMyShelf;
		vMyApp = (MyApp) vMyShelf.getApplication();
		cursor = pCursor;
		typeShelfDisplay = pTypeShelfDisplay;
		inflater = (LayoutInflater) vMyShelf.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Only changes the mode field. A list asks its adapter again only after a data-change
	 * notification or a new layout pass, so the new layout appears once one of those happens.
	 */
	public void onSetTypeShelfDisplay(int pType) {
		typeShelfDisplay = pType;
	}

	/**
	 * Returns list rows, not books. Cover modes pack three books per row and spine mode packs ten,
	 * each rounded up. Both grid modes have a floor of empty rows, so a short shelf still fills
	 * the screen with shelf rows.
	 */
	public int getCount() {
		numCountBook = cursor.getCount();
		switch (typeShelfDisplay) {
		case 0:
		case 3:
			// Ceiling division by hand: 7 books gives 7 / 3 = 2 with remainder 1, so numRow is 3;
			// 9 books gives exactly 3.
			if (numCountBook % 3 != 0) {
				numRow = numCountBook / 3 + 1;
			} else {
				numRow = numCountBook / 3;
			}
			// At least six rows. For 7 books, 3 rows are needed and 6 are returned, and rows 3 to
			// 5 come out as empty shelves. For 20 books, 7 rows are returned.
			return (numRow >= 6 ? numRow : 6);
		case 1:
			// Same rounding with ten spines per row: 25 books give 2 full rows plus 1 partial, so
			// numRow is 3.
			if (numCountBook % 10 != 0) {
				numRow = numCountBook / 10 + 1;
			} else {
				numRow = numCountBook / 10;
			}
			// At least four rows. For 25 books the result is 4, and for 45 books it is 5.
			return (numRow >= 4 ? numRow : 4);
		case 2:
			// Detail mode shows one book per row, so the row count is the book count with no
			// padding, and an empty cursor gives 0.
			return numCountBook;
		}
		// Reached only for a type outside 0 to 3.
		return -1;
	}

	/**
	 * Grid rows hold several books, so no single object stands for a position. Books are reached
	 * through the cursor inside the row builders instead.
	 */
	public Object getItem(int position) {
		return null;
	}

	/**
	 * Every row reports id 0, so item ids cannot tell rows apart.
	 */
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Display types are 0 for covers, 1 for spines and 2 for detail rows, and getCount uses the
	 * same numbers; 3 shows covers, as getCount counts it.
	 */
	public View getView(int position, View convertView, ViewGroup parents) {
		// Any exception thrown while dispatching is written to the log, and the method then falls
		// through to return null.
		try {
			switch (typeShelfDisplay) {
			case 0:
			case 3:
				// Types 0 and 3 share the three-cover row builder, matching how getCount counts
				// them.
				return getViewCover(position, convertView);
			case 1:
				return getViewSpineCover(position, convertView);
			case 2:
				return getViewDetail(position, convertView, parents);
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}
		return null;
	}

	/**
	 * Builds one row of up to three covers. Row position p covers cursor rows 3p to 3p+2. Slots
	 * past the last book are hidden but keep their space. Each filled slot gets its book's tags,
	 * click and long-press handlers, cover image, download bar state and opacity.
	 */
	private View getViewCover(int pPosition, View pConvertView) {
		try {
			// Per-call lists that index the holder's fields by slot number 0 to 2, so one loop can
			// fill every slot.
			ArrayList<LinearLayout> arrLinearlayoutMainImageview = new ArrayList<LinearLayout>();
			ArrayList<ImageView> arrImageViewItem = new ArrayList<ImageView>();
			ArrayList<ProgressBar> arrProgressbarPredownloadCover = new ArrayList<ProgressBar>();
			ArrayList<ProgressBar> vArrProgressBarDownload = new ArrayList<ProgressBar>();

			ViewCoverHolder holder;
			if (pConvertView == null) {
				pConvertView = inflater.inflate(R.layout.shelf_each_row_type_cover_items, null);
				// The id records which layout this view holds: 0 is the cover row, 1 the spine row
				// and 2 the detail row. The reuse checks below compare it, because rows of every
				// type are offered back through convertView.
				pConvertView.setId(0);
				// The holder caches the row's child views and rides on the view's tag, so a reused
				// row skips every findViewById.
				holder = new ViewCoverHolder();

				holder.linearlayoutMainImageview_1 = (LinearLayout) pConvertView.findViewById(R.id.linearlayout_main_imageview_1);
				holder.linearlayoutMainImageview_2 = (LinearLayout) pConvertView.findViewById(R.id.linearlayout_main_imageview_2);
				holder.linearlayoutMainImageview_3 = (LinearLayout) pConvertView.findViewById(R.id.linearlayout_main_imageview_3);
				holder.imageView_item_1 = (ImageView) pConvertView.findViewById(R.id.imageview_1);
				holder.imageView_item_2 = (ImageView) pConvertView.findViewById(R.id.imageview_2);
				holder.imageView_item_3 = (ImageView) pConvertView.findViewById(R.id.imageview_3);
				holder.progressbarPredownloadCover_1 = (ProgressBar) pConvertView.findViewById(R.id.progressbar_predownload_cover_1);
				holder.progressbarPredownloadCover_2 = (ProgressBar) pConvertView.findViewById(R.id.progressbar_predownload_cover_2);
				holder.progressbarPredownloadCover_3 = (ProgressBar) pConvertView.findViewById(R.id.progressbar_predownload_cover_3);
				holder.vProgressBarDownload1 = (ProgressBar) pConvertView.findViewById(R.id.vProgressBarDownload1);
				holder.vProgressBarDownload2 = (ProgressBar) pConvertView.findViewById(R.id.vProgressBarDownload2);
				holder.vProgressBarDownload3 = (ProgressBar) pConvertView.findViewById(R.id.vProgressBarDownload3);

				pConvertView.setTag(holder);
			} else {
				if (pConvertView.getId() != 0) {// recycled view belongs to another display type, inflate a new one
					pConvertView = inflater.inflate(R.layout.shelf_each_row_type_cover_items, null);
					pConvertView.setId(0);
					holder = new ViewCoverHolder();

					holder.linearlayoutMainImageview_1 = (LinearLayout) pConvertView.findViewById(R.id.linearlayout_main_imageview_1);
					holder.linearlayoutMainImageview_2 = (LinearLayout) pConvertView.findViewById(R.id.linearlayout_main_imageview_2);
					holder.linearlayoutMainImageview_3 = (LinearLayout) pConvertView.findViewById(R.id.linearlayout_main_imageview_3);
					holder.imageView_item_1 = (ImageView) pConvertView.findViewById(R.id.imageview_1);
					holder.imageView_item_2 = (ImageView) pConvertView.findViewById(R.id.imageview_2);
					holder.imageView_item_3 = (ImageView) pConvertView.findViewById(R.id.imageview_3);
					holder.progressbarPredownloadCover_1 = (ProgressBar) pConvertView.findViewById(R.id.progressbar_predownload_cover_1);
					holder.progressbarPredownloadCover_2 = (ProgressBar) pConvertView.findViewById(R.id.progressbar_predownload_cover_2);
					holder.progressbarPredownloadCover_3 = (ProgressBar) pConvertView.findViewById(R.id.progressbar_predownload_cover_3);
					holder.vProgressBarDownload1 = (ProgressBar) pConvertView.findViewById(R.id.vProgressBarDownload1);
					holder.vProgressBarDownload2 = (ProgressBar) pConvertView.findViewById(R.id.vProgressBarDownload2);
					holder.vProgressBarDownload3 = (ProgressBar) pConvertView.findViewById(R.id.vProgressBarDownload3);

					pConvertView.setTag(holder);
				} else {
					// Same layout type, so the cached holder still points at this view's children.
					holder = (ViewCoverHolder) pConvertView.getTag();
				}
			}

			// Order matters: list index i must line up across all four lists, so slot i's
			// container, image, cover bar and download bar belong together.
			arrLinearlayoutMainImageview.add(holder.linearlayoutMainImageview_1);
			arrLinearlayoutMainImageview.add(holder.linearlayoutMainImageview_2);
			arrLinearlayoutMainImageview.add(holder.linearlayoutMainImageview_3);
			arrImageViewItem.add(holder.imageView_item_1);
			arrImageViewItem.add(holder.imageView_item_2);
			arrImageViewItem.add(holder.imageView_item_3);
			arrProgressbarPredownloadCover.add(holder.progressbarPredownloadCover_1);
			arrProgressbarPredownloadCover.add(holder.progressbarPredownloadCover_2);
			arrProgressbarPredownloadCover.add(holder.progressbarPredownloadCover_3);
			vArrProgressBarDownload.add(holder.vProgressBarDownload1);
			vArrProgressBarDownload.add(holder.vProgressBarDownload2);
			vArrProgressBarDownload.add(holder.vProgressBarDownload3);

			// First book index of this row. For position 2, step is 6 and the slots read cursor
			// rows 6, 7 and 8.
			int step = pPosition * 3;
			for (int i = 0; i < 3; i++) {
				// With 7 books, row 2 fills only slot 0 (index 6) and hides slots 1 and 2. Row 4
				// (step 12) hides all three, which is how getCount's padding rows appear empty.
				if ((step + i) < numCountBook) {
					arrLinearlayoutMainImageview.get(i).setVisibility(View.VISIBLE);

					// The cursor is shared by all rows, so it is positioned for every slot before
					// any column is read.
					cursor.moveToPosition(step + i);
					String bookCode = cursor.getString(cursor.getColumnIndex("_code"));
					String urlDownloadCover = cursor.getString(cursor.getColumnIndex("_urldownload_cover"));
					String urlDownload = cursor.getString(cursor.getColumnIndex("_urldownload_filebook"));
					String key = cursor.getString(cursor.getColumnIndex("_license"));
					// Tags are keyed by resource ids and hold the book this view was last bound
					// to. The listener reads them at tap time, so a reused view acts on its
					// current book and not on the one it showed when first created.
					arrImageViewItem.get(i).setTag(R.string.items_book_code, bookCode);
					// The slot's download bar travels with the image so a tap can hand that exact
					// bar to the downloader.
					arrImageViewItem.get(i).setTag(R.string._temp_object, vArrProgressBarDownload.get(i));
					arrImageViewItem.get(i).setTag(R.string._temp_url_download, urlDownload);
					arrImageViewItem.get(i).setTag(R.string._temp_key, key);

					arrImageViewItem.get(i).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String bookCode = (String) v.getTag(R.string.items_book_code);
							ProgressBar vPBar = (ProgressBar) v.getTag(R.string._temp_object);
							String urlDownload = (String) v.getTag(R.string._temp_url_download);
							String key = (String) v.getTag(R.string._temp_key);

							// A book counts as present when a file named by its code exists in the
							// getPathFileBMO folder. The same test decides the long-press dialog
							// and the cover opacity below.
							if (new File(vMyApp.getPathFileBMO() + "/" + bookCode).exists()) {
								// Opens the book on a new thread, passing the license string read
								// from the cursor.
								new ParserPagesXMLThread(vMyShelf, bookCode, key).start();
							} else {
								// Starts a download with the stored URL, the value from
								// getUserAndDDcode and the slot's download bar.
								vMyApp.vDownloader.startDownload(vMyShelf, bookCode, urlDownload, vMyApp.getUserAndDDcode(), vPBar);
							}
						}
					});
					// Long press is set only in cover mode. A book not yet on disk opens the stop
					// download dialog, and only when a queued download matches its code. A book on
					// disk opens the delete dialog. The press is consumed in every case, so no
					// click follows it.
					arrImageViewItem.get(i).setOnLongClickListener(new View.OnLongClickListener() {
						public boolean onLongClick(View v) {
							String bookCode = (String) v.getTag(R.string.items_book_code);
							Bundle vBundle = new Bundle();
							vBundle.putString("book_code", bookCode);
							if (!new File(vMyApp.getPathFileBMO() + "/" + bookCode).exists()) {
								// The scan runs the whole list without stopping and compares codes
								// ignoring case, so any matching entry, wherever it sits, gives
								// the same result.
								boolean foundName = false;
								for (int j = 0; j < vMyApp.vDownloader.vArrayListFuture.size(); j++) {
									if (vMyApp.vDownloader.vArrayListFuture.get(j).vBookCode.equalsIgnoreCase(bookCode)) {
										foundName = true;
									}
								}
								if (foundName) {
									// The dialog receives the bundle built above, which carries
									// the book code under "book_code".
									vMyShelf.showDialog(vMyShelf.DIALOG_STOP_DOWNLOAD, vBundle);
								}
								return true;
							} else {
								vMyShelf.showDialog(vMyShelf.DIALOG_DELETE_BOOK, vBundle);
							}
							return true;
						}
					});

					// The shelf loader gets the book code, the cover URL, the target image and the
					// slot's cover progress bar, and shows the cover through those views.
					vMyApp.shelfLoader.DisplayImage(bookCode, urlDownloadCover, arrImageViewItem.get(i), arrProgressbarPredownloadCover.get(i));

					// Recomputed here, apart from the long-press scan, because this one sets the
					// bar shown when the row is drawn, while the listener's scan runs at press
					// time.
					boolean foundName = false;
					for (int j = 0; j < vMyApp.vDownloader.vArrayListFuture.size(); j++) {
						if (vMyApp.vDownloader.vArrayListFuture.get(j).vBookCode.equalsIgnoreCase(bookCode)) {
							foundName = true;
						}
					}

					// The bar is reset on every bind, since a reused view may carry the previous
					// book's bar state. With a match, the bar is shown with progress 0; with none,
					// it stays GONE.
					vArrProgressBarDownload.get(i).setVisibility(View.GONE);
					if (foundName) {
						vArrProgressBarDownload.get(i).setProgress(0);
						vArrProgressBarDownload.get(i).setVisibility(View.VISIBLE);
					} else {
						vArrProgressBarDownload.get(i).setVisibility(View.GONE);
					}

					// ImageView.setAlpha(int) takes 0 to 255. Books on disk draw at 200, and books
					// not yet downloaded draw faded at 60.
					if (new File(vMyApp.getPathFileBMO() + "/" + bookCode).exists()) {
						arrImageViewItem.get(i).setAlpha(200);
					} else {
						arrImageViewItem.get(i).setAlpha(60);
					}
				} else {
					// INVISIBLE rather than GONE keeps the empty slot's width, so the filled
					// covers in a partial last row stay in their columns.
					arrLinearlayoutMainImageview.get(i).setVisibility(View.INVISIBLE);
				}
			}
			return pConvertView;
		} catch (Exception ex) {
			// Logs the exception under TAG and returns null instead of a row.
			Log.e(TAG, ex.toString());
		}
		return null;
	}

	/**
	 * Spine counterpart of the cover builder: ten slots per row, so row p shows cursor rows 10p to
	 * 10p+9. Slots use the side-cover URL. Tapping opens or downloads the book as in cover mode,
	 * but no long-press handler is set in this mode.
	 */
	private View getViewSpineCover(int pPosition, View pConvertView) {
		try {
			ArrayList<LinearLayout> arrLinearlayoutMainImageview = new ArrayList<LinearLayout>();
			ArrayList<ImageView> arrImageViewItem = new ArrayList<ImageView>();
			ArrayList<ProgressBar> arrProgressbarPredownloadCover = new ArrayList<ProgressBar>();
			ArrayList<ProgressBar> vArrProgressBarDownload = new ArrayList<ProgressBar>();

			ViewSpineHolder holder;
			if (pConvertView == null) {
				pConvertView = inflater.inflate(R.layout.shelf_each_row_type_spine_items, null);
				// Id 1 marks a spine row for the reuse check below.
				pConvertView.setId(1);

				// Slots 1 to 10 of every view group are looked up and cached in the holder.
				holder = new ViewSpineHolder();
				holder.linearlayoutMainImageview_1 = (LinearLayout) pConvertView.findViewById(R.id.linearlayout_main_imageview_1);
				holder.linearlayoutMainImageview_2 = (LinearLayout) pConvertView.findViewById(R.id.linearlayout_main_imageview_2);
				holder.linearlayoutMainImageview_3 = (LinearLayout) pConvertView.findViewById(R.id.linearlayout_main_imageview_3);
				holder.linearlayoutMainImageview_4 = (LinearLayout) pConvertView.findViewById(R.id.linearlayout_main_imageview_4);
				holder.linearlayoutMainImageview_5 = (LinearLayout) pConvertView.findViewById(R.id.linearlayout_main_imageview_5);
				holder.linearlayoutMainImageview_6 = (LinearLayout) pConvertView.findViewById(R.id.linearlayout_main_imageview_6);
				holder.linearlayoutMainImageview_7 = (LinearLayout) pConvertView.findViewById(R.id.linearlayout_main_imageview_7);
				holder.linearlayoutMainImageview_8 = (LinearLayout) pConvertView.findViewById(R.id.linearlayout_main_imageview_8);
				holder.linearlayoutMainImageview_9 = (LinearLayout) pConvertView.findViewById(R.id.linearlayout_main_imageview_9);
				holder.linearlayoutMainImageview_10 = (LinearLayout) pConvertView.findViewById(R.id.linearlayout_main_imageview_10);

				holder.imageView_item_1 = (ImageView) pConvertView.findViewById(R.id.imageview_1);
				holder.imageView_item_2 = (ImageView) pConvertView.findViewById(R.id.imageview_2);
				holder.imageView_item_3 = (ImageView) pConvertView.findViewById(R.id.imageview_3);
				holder.imageView_item_4 = (ImageView) pConvertView.findViewById(R.id.imageview_4);
				holder.imageView_item_5 = (ImageView) pConvertView.findViewById(R.id.imageview_5);
				holder.imageView_item_6 = (ImageView) pConvertView.findViewById(R.id.imageview_6);
				holder.imageView_item_7 = (ImageView) pConvertView.findViewById(R.id.imageview_7);
				holder.imageView_item_8 = (ImageView) pConvertView.findViewById(R.id.imageview_8);
				holder.imageView_item_9 = (ImageView) pConvertView.findViewById(R.id.imageview_9);
				holder.imageView_item_10 = (ImageView) pConvertView.findViewById(R.id.imageview_10);

				holder.progressbarPredownloadCover_1 = (ProgressBar) pConvertView.findViewById(R.id.progressbar_predownload_cover_1);
				holder.progressbarPredownloadCover_2 = (ProgressBar) pConvertView.findViewById(R.id.progressbar_predownload_cover_2);
				holder.progressbarPredownloadCover_3 = (ProgressBar) pConvertView.findViewById(R.id.progressbar_predownload_cover_3);
				holder.progressbarPredownloadCover_4 = (ProgressBar) pConvertView.findViewById(R.id.progressbar_predownload_cover_4);
				holder.progressbarPredownloadCover_5 = (ProgressBar) pConvertView.findViewById(R.id.progressbar_predownload_cover_5);
				holder.progressbarPredownloadCover_6 = (ProgressBar) pConvertView.findViewById(R.id.progressbar_predownload_cover_6);
				holder.progressbarPredownloadCover_7 = (ProgressBar) pConvertView.findViewById(R.id.progressbar_predownload_cover_7);
				holder.progressbarPredownloadCover_8 = (ProgressBar) pConvertView.findViewById(R.id.progressbar_predownload_cover_8);
				holder.progressbarPredownloadCover_9 = (ProgressBar) pConvertView.findViewById(R.id.progressbar_predownload_cover_9);
				holder.progressbarPredownloadCover_10 = (ProgressBar) pConvertView.findViewById(R.id.progressbar_predownload_cover_10);

				holder.vProgressbarDownload1 = (ProgressBar) pConvertView.findViewById(R.id.vProgressbarDownload1);
				holder.vProgressbarDownload2 = (ProgressBar) pConvertView.findViewById(R.id.vProgressbarDownload2);
				holder.vProgressbarDownload3 = (ProgressBar) pConvertView.findViewById(R.id.vProgressbarDownload3);
				holder.vProgressbarDownload4 = (ProgressBar) pConvertView.findViewById(R.id.vProgressbarDownload4);
				holder.vProgressbarDownload5 = (ProgressBar) pConvertView.findViewById(R.id.vProgressbarDownload5);
				holder.vProgressbarDownload6 = (ProgressBar) pConvertView.findViewById(R.id.vProgressbarDownload6);
				holder.vProgressbarDownload7 = (ProgressBar) pConvertView.findViewById(R.id.vProgressbarDownload7);
				holder.vProgressbarDownload8 = (ProgressBar) pConvertView.findViewById(R.id.vProgressbarDownload8);
				holder.vProgressbarDownload9 = (ProgressBar) pConvertView.findViewById(R.id.vProgressbarDownload9);
				holder.vProgressbarDownload10 = (ProgressBar) pConvertView.findViewById(R.id.vProgressbarDownload10);

				pConvertView.setTag(holder);
			} else {
				if (pConvertView.getId() != 1) {// recycled view belongs to another display type, inflate a new one
					pConvertView = inflater.inflate(R.layout.shelf_each_row_type_spine_items, null);
					pConvertView.setId(1);

					holder = new ViewSpineHolder();
					holder.linearlayoutMainImageview_1 = (LinearLayout) pConvertView.findViewById(R.id.linearlayout_main_imageview_1);
					holder.linearlayoutMainImageview_2 = (LinearLayout) pConvertView.findViewById(R.id.linearlayout_main_imageview_2);
					holder.linearlayoutMainImageview_3 = (LinearLayout) pConvertView.findViewById(R.id.linearlayout_main_imageview_3);
					holder.linearlayoutMainImageview_4 = (LinearLayout) pConvertView.findViewById(R.id.linearlayout_main_imageview_4);
					holder.linearlayoutMainImageview_5 = (LinearLayout) pConvertView.findViewById(R.id.linearlayout_main_imageview_5);
					holder.linearlayoutMainImageview_6 = (LinearLayout) pConvertView.findViewById(R.id.linearlayout_main_imageview_6);
					holder.linearlayoutMainImageview_7 = (LinearLayout) pConvertView.findViewById(R.id.linearlayout_main_imageview_7);
					holder.linearlayoutMainImageview_8 = (LinearLayout) pConvertView.findViewById(R.id.linearlayout_main_imageview_8);
					holder.linearlayoutMainImageview_9 = (LinearLayout) pConvertView.findViewById(R.id.linearlayout_main_imageview_9);
					holder.linearlayoutMainImageview_10 = (LinearLayout) pConvertView.findViewById(R.id.linearlayout_main_imageview_10);

					holder.imageView_item_1 = (ImageView) pConvertView.findViewById(R.id.imageview_1);
					holder.imageView_item_2 = (ImageView) pConvertView.findViewById(R.id.imageview_2);
					holder.imageView_item_3 = (ImageView) pConvertView.findViewById(R.id.imageview_3);
					holder.imageView_item_4 = (ImageView) pConvertView.findViewById(R.id.imageview_4);
					holder.imageView_item_5 = (ImageView) pConvertView.findViewById(R.id.imageview_5);
					holder.imageView_item_6 = (ImageView) pConvertView.findViewById(R.id.imageview_6);
					holder.imageView_item_7 = (ImageView) pConvertView.findViewById(R.id.imageview_7);
					holder.imageView_item_8 = (ImageView) pConvertView.findViewById(R.id.imageview_8);
					holder.imageView_item_9 = (ImageView) pConvertView.findViewById(R.id.imageview_9);
					holder.imageView_item_10 = (ImageView) pConvertView.findViewById(R.id.imageview_10);

					holder.progressbarPredownloadCover_1 = (ProgressBar) pConvertView.findViewById(R.id.progressbar_predownload_cover_1);
					holder.progressbarPredownloadCover_2 = (ProgressBar) pConvertView.findViewById(R.id.progressbar_predownload_cover_2);
					holder.progressbarPredownloadCover_3 = (ProgressBar) pConvertView.findViewById(R.id.progressbar_predownload_cover_3);
					holder.progressbarPredownloadCover_4 = (ProgressBar) pConvertView.findViewById(R.id.progressbar_predownload_cover_4);
					holder.progressbarPredownloadCover_5 = (ProgressBar) pConvertView.findViewById(R.id.progressbar_predownload_cover_5);
					holder.progressbarPredownloadCover_6 = (ProgressBar) pConvertView.findViewById(R.id.progressbar_predownload_cover_6);
					holder.progressbarPredownloadCover_7 = (ProgressBar) pConvertView.findViewById(R.id.progressbar_predownload_cover_7);
					holder.progressbarPredownloadCover_8 = (ProgressBar) pConvertView.findViewById(R.id.progressbar_predownload_cover_8);
					holder.progressbarPredownloadCover_9 = (ProgressBar) pConvertView.findViewById(R.id.progressbar_predownload_cover_9);
					holder.progressbarPredownloadCover_10 = (ProgressBar) pConvertView.findViewById(R.id.progressbar_predownload_cover_10);

					holder.vProgressbarDownload1 = (ProgressBar) pConvertView.findViewById(R.id.vProgressbarDownload1);
					holder.vProgressbarDownload2 = (ProgressBar) pConvertView.findViewById(R.id.vProgressbarDownload2);
					holder.vProgressbarDownload3 = (ProgressBar) pConvertView.findViewById(R.id.vProgressbarDownload3);
					holder.vProgressbarDownload4 = (ProgressBar) pConvertView.findViewById(R.id.vProgressbarDownload4);
					holder.vProgressbarDownload5 = (ProgressBar) pConvertView.findViewById(R.id.vProgressbarDownload5);
					holder.vProgressbarDownload6 = (ProgressBar) pConvertView.findViewById(R.id.vProgressbarDownload6);
					holder.vProgressbarDownload7 = (ProgressBar) pConvertView.findViewById(R.id.vProgressbarDownload7);
					holder.vProgressbarDownload8 = (ProgressBar) pConvertView.findViewById(R.id.vProgressbarDownload8);
					holder.vProgressbarDownload9 = (ProgressBar) pConvertView.findViewById(R.id.vProgressbarDownload9);
					holder.vProgressbarDownload10 = (ProgressBar) pConvertView.findViewById(R.id.vProgressbarDownload10);

					pConvertView.setTag(holder);
				} else {
					holder = (ViewSpineHolder) pConvertView.getTag();
				}
			}

			// Builds the index-aligned slot lists in slot order 1 to 10, so index i in each list
			// refers to the same spine position.
			arrLinearlayoutMainImageview.add(holder.linearlayoutMainImageview_1);
			arrLinearlayoutMainImageview.add(holder.linearlayoutMainImageview_2);
			arrLinearlayoutMainImageview.add(holder.linearlayoutMainImageview_3);
			arrLinearlayoutMainImageview.add(holder.linearlayoutMainImageview_4);
			arrLinearlayoutMainImageview.add(holder.linearlayoutMainImageview_5);
			arrLinearlayoutMainImageview.add(holder.linearlayoutMainImageview_6);
			arrLinearlayoutMainImageview.add(holder.linearlayoutMainImageview_7);
			arrLinearlayoutMainImageview.add(holder.linearlayoutMainImageview_8);
			arrLinearlayoutMainImageview.add(holder.linearlayoutMainImageview_9);
			arrLinearlayoutMainImageview.add(holder.linearlayoutMainImageview_10);

			arrImageViewItem.add(holder.imageView_item_1);
			arrImageViewItem.add(holder.imageView_item_2);
			arrImageViewItem.add(holder.imageView_item_3);
			arrImageViewItem.add(holder.imageView_item_4);
			arrImageViewItem.add(holder.imageView_item_5);
			arrImageViewItem.add(holder.imageView_item_6);
			arrImageViewItem.add(holder.imageView_item_7);
			arrImageViewItem.add(holder.imageView_item_8);
			arrImageViewItem.add(holder.imageView_item_9);
			arrImageViewItem.add(holder.imageView_item_10);

			arrProgressbarPredownloadCover.add(holder.progressbarPredownloadCover_1);
			arrProgressbarPredownloadCover.add(holder.progressbarPredownloadCover_2);
			arrProgressbarPredownloadCover.add(holder.progressbarPredownloadCover_3);
			arrProgressbarPredownloadCover.add(holder.progressbarPredownloadCover_4);
			arrProgressbarPredownloadCover.add(holder.progressbarPredownloadCover_5);
			arrProgressbarPredownloadCover.add(holder.progressbarPredownloadCover_6);
			arrProgressbarPredownloadCover.add(holder.progressbarPredownloadCover_7);
			arrProgressbarPredownloadCover.add(holder.progressbarPredownloadCover_8);
			arrProgressbarPredownloadCover.add(holder.progressbarPredownloadCover_9);
			arrProgressbarPredownloadCover.add(holder.progressbarPredownloadCover_10);

			vArrProgressBarDownload.add(holder.vProgressbarDownload1);
			vArrProgressBarDownload.add(holder.vProgressbarDownload2);
			vArrProgressBarDownload.add(holder.vProgressbarDownload3);
			vArrProgressBarDownload.add(holder.vProgressbarDownload4);
			vArrProgressBarDownload.add(holder.vProgressbarDownload5);
			vArrProgressBarDownload.add(holder.vProgressbarDownload6);
			vArrProgressBarDownload.add(holder.vProgressbarDownload7);
			vArrProgressBarDownload.add(holder.vProgressbarDownload8);
			vArrProgressBarDownload.add(holder.vProgressbarDownload9);
			vArrProgressBarDownload.add(holder.vProgressbarDownload10);
			
			// For position 1, step is 10 and the slots read rows 10 to 19. With 25 books, row 2
			// fills slots 0 to 4 and hides slots 5 to 9.
			int step = pPosition * 10;
			for (int i = 0; i < 10; i++) {
				if ((step + i) < numCountBook) {
					arrLinearlayoutMainImageview.get(i).setVisibility(View.VISIBLE);

					cursor.moveToPosition(step + i);
					String bookCode = cursor.getString(cursor.getColumnIndex("_code"));
					// Spines use the "_urldownload_sidecover" column instead of the cover URL.
					String urlDownloadSideCover = cursor.getString(cursor.getColumnIndex("_urldownload_sidecover"));
					String urlDownload = cursor.getString(cursor.getColumnIndex("_urldownload_filebook"));
					String key = cursor.getString(cursor.getColumnIndex("_license"));

					// Same tag scheme as the cover rows, so the shared click logic below reads the
					// book, bar, URL and license from the view.
					arrImageViewItem.get(i).setTag(R.string.items_book_code, bookCode);
					arrImageViewItem.get(i).setTag(R.string._temp_object, vArrProgressBarDownload.get(i));
					arrImageViewItem.get(i).setTag(R.string._temp_url_download, urlDownload);
					arrImageViewItem.get(i).setTag(R.string._temp_key, key);
					arrImageViewItem.get(i).setTag(R.string.items_book_code, bookCode);
					// Tap behavior matches the cover rows: open when the book file exists,
					// otherwise download into this spine's bar.
					arrImageViewItem.get(i).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String bookCode = (String) v.getTag(R.string.items_book_code);
							ProgressBar vPBar = (ProgressBar) v.getTag(R.string._temp_object);
							String urlDownload = (String) v.getTag(R.string._temp_url_download);
							String key = (String) v.getTag(R.string._temp_key);

							if (new File(vMyApp.getPathFileBMO() + "/" + bookCode).exists()) {
								new ParserPagesXMLThread(vMyShelf, bookCode, key).start();
							} else {
								vMyApp.vDownloader.startDownload(vMyShelf, bookCode, urlDownload, vMyApp.getUserAndDDcode(), vPBar);
							}
						}
					});
					// Loads the side-cover image into the spine slot, with the slot's own cover
					// progress bar.
					vMyApp.shelfLoader.DisplayImage(bookCode, urlDownloadSideCover, arrImageViewItem.get(i), arrProgressbarPredownloadCover.get(i));

					// Download bar state comes from a case-insensitive scan of the downloader's
					// queued codes, as in cover mode.
					boolean foundName = false;
					for (int j = 0; j < vMyApp.vDownloader.vArrayListFuture.size(); j++) {
						if (vMyApp.vDownloader.vArrayListFuture.get(j).vBookCode.equalsIgnoreCase(bookCode)) {
							foundName = true;
						}

					}

					// Reset on every bind, then shown at 0 when the book is queued.
					vArrProgressBarDownload.get(i).setVisibility(View.GONE);
					if (foundName) {
						vArrProgressBarDownload.get(i).setProgress(0);
						vArrProgressBarDownload.get(i).setVisibility(View.VISIBLE);
					} else {
						vArrProgressBarDownload.get(i).setVisibility(View.GONE);
					}

					// Same opacity rule as covers: 200 when the book file exists, 60 otherwise.
					if (new File(vMyApp.getPathFileBMO() + "/" + bookCode).exists()) {
						arrImageViewItem.get(i).setAlpha(200);
					} else {
						arrImageViewItem.get(i).setAlpha(60);
					}
				} else {
					// An empty spine slot keeps its space, so the partial row stays aligned.
					arrLinearlayoutMainImageview.get(i).setVisibility(View.INVISIBLE);
				}
			}
			return pConvertView;
		} catch (Exception ex) {
			// The exception is caught here, logged with an empty message, and the method returns
			// null.
			Log.e(TAG, "");
		}
		return null;
	}

	/**
	 * Builds one row per book, with image, name, short description and download bar. The row index
	 * equals the cursor index because getCount returns the plain book count in this mode.
	 */
	private View getViewDetail(int pPosition, View pConvertView, ViewGroup pParent) {
		try {
			ViewDetailHolder holder;
			if (pConvertView == null) {
				pConvertView = inflater.inflate(R.layout.shelf_each_row_type_detail_items, null);
				// Id 2 marks a detail row so cover or spine rows are not reused as detail rows.
				pConvertView.setId(2);

				holder = new ViewDetailHolder();
				holder.linearlayoutMain = (LinearLayout) pConvertView.findViewById(R.id.linearlayout_main);
				holder.imageView = (ImageView) pConvertView.findViewById(R.id.imageView);
				holder.progressbar_predownload = (ProgressBar) pConvertView.findViewById(R.id.progressbar_predownload);
				holder.txtName = (TextView) pConvertView.findViewById(R.id.txt_name);
				holder.txtShortDescription = (TextView) pConvertView.findViewById(R.id.txt_short_description);
				holder.vProgressbarDownload = (ProgressBar) pConvertView.findViewById(R.id.vProgressbarDownload);
				pConvertView.setTag(holder);
			} else {
				// Any recycled view that is not a detail row is dropped, and a fresh detail layout
				// is inflated in its place.
				if (pConvertView.getId() != 2) {
					pConvertView = inflater.inflate(R.layout.shelf_each_row_type_detail_items, null);
					pConvertView.setId(2);

					holder = new ViewDetailHolder();
					holder.linearlayoutMain = (LinearLayout) pConvertView.findViewById(R.id.linearlayout_main);
					holder.imageView = (ImageView) pConvertView.findViewById(R.id.imageView);
					holder.progressbar_predownload = (ProgressBar) pConvertView.findViewById(R.id.progressbar_predownload);
					holder.txtName = (TextView) pConvertView.findViewById(R.id.txt_name);
					holder.txtShortDescription = (TextView) pConvertView.findViewById(R.id.txt_short_description);
					holder.vProgressbarDownload = (ProgressBar) pConvertView.findViewById(R.id.vProgressbarDownload);
					pConvertView.setTag(holder);
				} else {
					holder = (ViewDetailHolder) pConvertView.getTag();
				}
			}

			// No bounds check against numCountBook is made here; positions come straight from the
			// book-count row total.
			cursor.moveToPosition(pPosition);
			String bookCode = cursor.getString(cursor.getColumnIndex("_code"));
			String urlDownloadCover = cursor.getString(cursor.getColumnIndex("_urldownload_cover"));
			String bookName = cursor.getString(cursor.getColumnIndex("_name"));
			String shorotDescription = cursor.getString(cursor.getColumnIndex("_short_description"));
			holder.txtName.setText(bookName);
			// A missing, blank or whitespace-only short description is shown as "-", so the line keeps its
			// place in the row.
			holder.txtShortDescription.setText((shorotDescription == null || shorotDescription.trim().equalsIgnoreCase("") ? "-" : shorotDescription));
			// URL and license are read only to go into the tags for the click handler.
			String urlDownload = cursor.getString(cursor.getColumnIndex("_urldownload_filebook"));
			String key = cursor.getString(cursor.getColumnIndex("_license"));
			
			// Tags sit on the row's main container, and the listener below is attached to it. A
			// tap anywhere on the row opens or downloads the book.
			holder.linearlayoutMain.setTag(R.string.items_book_code, bookCode);
			holder.linearlayoutMain.setTag(R.string._temp_object, holder.vProgressbarDownload);
			holder.linearlayoutMain.setTag(R.string._temp_url_download, urlDownload);
			holder.linearlayoutMain.setTag(R.string._temp_key, key);
			holder.linearlayoutMain.setTag(R.string.items_book_code, bookCode);
			// Same open-or-download decision as the grid modes, using the detail row's single
			// download bar.
			holder.linearlayoutMain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String bookCode = (String) v.getTag(R.string.items_book_code);
					ProgressBar vPBar = (ProgressBar) v.getTag(R.string._temp_object);
					String urlDownload = (String) v.getTag(R.string._temp_url_download);
					String key = (String) v.getTag(R.string._temp_key);

					if (new File(vMyApp.getPathFileBMO() + "/" + bookCode).exists()) {
						new ParserPagesXMLThread(vMyShelf, bookCode, key).start();
					} else {
						vMyApp.vDownloader.startDownload(vMyShelf, bookCode, urlDownload, vMyApp.getUserAndDDcode(), vPBar);
					}
				}
			});
			// The detail row shows the front cover, not the side cover.
			vMyApp.shelfLoader.DisplayImage(bookCode, urlDownloadCover, holder.imageView, holder.progressbar_predownload);
			
			// The download bar shows at progress 0 when any queued code matches ignoring case, and
			// is GONE otherwise.
			boolean foundName = false;
			for (int j = 0; j < vMyApp.vDownloader.vArrayListFuture.size(); j++) {
				if (vMyApp.vDownloader.vArrayListFuture.get(j).vBookCode.equalsIgnoreCase(bookCode)) {
					foundName = true;
				}
			}
			if (foundName) {
				holder.vProgressbarDownload.setProgress(0);
				holder.vProgressbarDownload.setVisibility(View.VISIBLE);
			} else {
				holder.vProgressbarDownload.setVisibility(View.GONE);
			}

			// Opacity follows the same on-disk file test as in the grid modes.
			if (new File(vMyApp.getPathFileBMO() + "/" + bookCode).exists()) {
				holder.imageView.setAlpha(200);
			} else {
				holder.imageView.setAlpha(60);
			}
			return pConvertView;
		} catch (Exception ex) {
			// Unlike the other builders, this one records failures through Logger.appendLog with
			// the application context, then returns null.
			Logger.appendLog(vMyShelf.getApplicationContext(), TAG + " : " + ex.toString());
		}
		return null;
	}

	/**
	 * View cache stored in a cover row's tag. getViewCover fills the first three container, image
	 * and cover-bar fields plus the three download bars, and reads only those.
	 */
	static class ViewCoverHolder {
		public LinearLayout linearlayoutMainImageview_1;
		public LinearLayout linearlayoutMainImageview_2;
		public LinearLayout linearlayoutMainImageview_3;
		public LinearLayout linearlayoutMainImageview_4;
		public LinearLayout linearlayoutMainImageview_5;

		public ImageView imageView_item_1;
		public ImageView imageView_item_2;
		public ImageView imageView_item_3;

		public ImageView imageView_item_4;
		public ImageView imageView_item_5;

		public ProgressBar progressbarPredownloadCover_1;
		public ProgressBar progressbarPredownloadCover_2;
		public ProgressBar progressbarPredownloadCover_3;

		public ProgressBar progressbarPredownloadCover_4;
		public ProgressBar progressbarPredownloadCover_5;

		public ProgressBar vProgressBarDownload1;
		public ProgressBar vProgressBarDownload2;
		public ProgressBar vProgressBarDownload3;
	}

	/**
	 * View cache stored in a spine row's tag. getViewSpineCover fills and reads slots 1 to 10 of
	 * each group.
	 */
	static class ViewSpineHolder {
		public LinearLayout linearlayoutMainImageview_1;
		public LinearLayout linearlayoutMainImageview_2;
		public LinearLayout linearlayoutMainImageview_3;
		public LinearLayout linearlayoutMainImageview_4;
		public LinearLayout linearlayoutMainImageview_5;
		public LinearLayout linearlayoutMainImageview_6;
		public LinearLayout linearlayoutMainImageview_7;
		public LinearLayout linearlayoutMainImageview_8;
		public LinearLayout linearlayoutMainImageview_9;
		public LinearLayout linearlayoutMainImageview_10;
		public LinearLayout linearlayoutMainImageview_11;
		public LinearLayout linearlayoutMainImageview_12;
		public LinearLayout linearlayoutMainImageview_13;
		public LinearLayout linearlayoutMainImageview_14;
		public LinearLayout linearlayoutMainImageview_15;

		public ImageView imageView_item_1;
		public ImageView imageView_item_2;
		public ImageView imageView_item_3;

		public ImageView imageView_item_4;
		public ImageView imageView_item_5;

		public ImageView imageView_item_6;
		public ImageView imageView_item_7;
		public ImageView imageView_item_8;

		public ImageView imageView_item_9;
		public ImageView imageView_item_10;

		public ImageView imageView_item_11;
		public ImageView imageView_item_12;
		public ImageView imageView_item_13;

		public ImageView imageView_item_14;
		public ImageView imageView_item_15;

		public ProgressBar progressbarPredownloadCover_1;
		public ProgressBar progressbarPredownloadCover_2;
		public ProgressBar progressbarPredownloadCover_3;

		public ProgressBar progressbarPredownloadCover_4;
		public ProgressBar progressbarPredownloadCover_5;

		public ProgressBar progressbarPredownloadCover_6;
		public ProgressBar progressbarPredownloadCover_7;
		public ProgressBar progressbarPredownloadCover_8;

		public ProgressBar progressbarPredownloadCover_9;
		public ProgressBar progressbarPredownloadCover_10;

		public ProgressBar progressbarPredownloadCover_11;
		public ProgressBar progressbarPredownloadCover_12;
		public ProgressBar progressbarPredownloadCover_13;

		public ProgressBar progressbarPredownloadCover_14;
		public ProgressBar progressbarPredownloadCover_15;

		public ProgressBar vProgressbarDownload1;
		public ProgressBar vProgressbarDownload2;
		public ProgressBar vProgressbarDownload3;

		public ProgressBar vProgressbarDownload4;
		public ProgressBar vProgressbarDownload5;

		public ProgressBar vProgressbarDownload6;
		public ProgressBar vProgressbarDownload7;
		public ProgressBar vProgressbarDownload8;
		public ProgressBar vProgressbarDownload9;
		public ProgressBar vProgressbarDownload10;
	}

	/**
	 * View cache stored in a detail row's tag: the clickable container, cover image, cover loading
	 * bar, two text lines and the download bar.
	 */
	static class ViewDetailHolder {
		public LinearLayout linearlayoutMain;
		public ImageView imageView;
		public ProgressBar progressbar_predownload;
		public TextView txtName;
		public TextView txtShortDescription;
		public ProgressBar vProgressbarDownload;
	}

}
