/*
 * Holds one page's bitmap and paints and hit-tests the items on it: links, notes and the bookmark
 * icon. The bitmap lives in an ImageView that loadBitmap hands to the Loader. cache_mode moves
 * from UNLOADED to LOADING there, to LOADED in bitmapLoaded, and back to UNLOADED in clearBitmap.
 * Page width and height are the bitmap fitted to the screen by screenScale, and both are zero
 * while no bitmap is present. Notes and links come from per-page lists in BookDisplay, and the
 * bookmark state from MyApp.
 */
package com.example.zoompage2.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.example.zoompage2.cache.Loader;
import com.example.zoompage2.pageitem.BookmarkItem;
import com.example.zoompage2.pageitem.LinkItem;
import com.example.zoompage2.pageitem.NoteItem;
import com.example.zoompage2.pageitem.PageItem;
import com.quaranix.vl.patch2.R;
import com.prilano.globalvars.MyApp;

public class PageObject {
	public static enum cache_status { UNLOADED, LOADING, LOADED };
	/**
	 * Decoded once by the first constructor call and shared by every instance.
	 */
	static Bitmap bookmarkIcon = null;
	static Bitmap noteIcon = null;
	static Bitmap voiceNoteIcon = null;
	float screenWidth;
	float screenHeight;
	float bookmarkWidth;
	float bookmarkHeight;
	float noteWidth;
	float noteHeight;
	float screenScale;
	public String bookCode;
	public String key;
	public String urlFdata;
	public String urlFmini;
	public int pageNum;
	Context context;
	
	ImageView iv;
	
	// 현재 bitmap의 상태
	cache_status cache_mode;
	
	public PageObject(Context pContext, String pBookCode, String pKey, String pUrlFdata, String pUrlFmini, int pPageNum) {
		if (bookmarkIcon == null) {
			bookmarkIcon = BitmapFactory.decodeResource(pContext.getResources(), R.drawable.ic_bookmark);
		}
		if (noteIcon == null) {
			noteIcon = BitmapFactory.decodeResource(pContext.getResources(), R.drawable.ic_note);
		}
		if (voiceNoteIcon == null) {
			voiceNoteIcon = BitmapFactory.decodeResource(pContext.getResources(), R.drawable.ic_mic);
		}

		bookCode = pBookCode;
		urlFdata = pUrlFdata;
		urlFmini = pUrlFmini;
		context = pContext;
		pageNum = pPageNum;
		key = pKey;
		
		clearBitmap();
	}

	public Bitmap getBitmap() {
		Bitmap ret = null;
		
		if (iv != null) {
			Drawable dr = iv.getDrawable();
			if(dr instanceof BitmapDrawable) {
				ret = ((BitmapDrawable)dr).getBitmap();
			}
		}
		
		return ret;
	}
	
	public void setScreenDimension(float w, float h) {
		screenWidth = w;
		screenHeight = h;
		// The bookmark icon is 20% of screen width and keeps its aspect ratio; notes are drawn at
		// centre plus or minus 5% of width, so they are 10% wide. Needs the icons the constructor
		// decodes.
		bookmarkWidth = w * 0.2f;
		bookmarkHeight = (float)bookmarkIcon.getHeight() / (float)bookmarkIcon.getWidth() * bookmarkWidth;
		noteWidth = w * 0.05f;
		noteHeight = w * 0.05f;
		scaleBitmap();
	}
	
	public void scaleBitmap() {
		Bitmap bitmap = getBitmap();
		if (bitmap != null) {
			// Fits the bitmap inside the screen: 800x1200 on 1080x1920 gives min(1.35, 1.6) =
			// 1.35, i.e. 1080x1620. It is left unchanged when there is no bitmap.
			screenScale = Math.min(screenWidth / bitmap.getWidth(), screenHeight / bitmap.getHeight());
		}
	}
	
	public float getWidth() {
		Bitmap bitmap = getBitmap();
		return (bitmap == null) ? 0f : (screenScale * bitmap.getWidth());
	}
	
	public float getHeight() {
		Bitmap bitmap = getBitmap();
		return (bitmap == null) ? 0f : (screenScale * bitmap.getHeight());
	}
	
	public void loadBitmap(Loader loader) {
		// Only an unloaded page starts a load, so repeated calls while LOADING or LOADED do
		// nothing.
		if (cache_mode == cache_status.UNLOADED) {
			cache_mode = cache_status.LOADING;
			
			iv = new ImageView(context);
    		loader.DisplayImage(bookCode, urlFdata, iv, this);
		}
	}
	
	public void clearBitmap() {
		// Status is reset first, so bitmapLoaded is ignored until loadBitmap runs again.
		cache_mode = cache_status.UNLOADED;
		Bitmap b = getBitmap();
        if (b != null && !b.isRecycled()) {
        	b.recycle();
        }
        iv = null;
	}
	
	public void bitmapLoaded() {
		if (cache_mode == cache_status.LOADING) {
			cache_mode = cache_status.LOADED;
			scaleBitmap();
		}
	}
	
	/**
	 * Coordinates are relative to the page's top-left corner. The hit box is the drawn icon,
	 * centred at 70% of the page width, and hangs from the top edge.
	 */
	private boolean tapBookmark(float x, float y, float scale) {
		MyApp myapp = (MyApp)context.getApplicationContext();
		if (myapp.checkBookmark(pageNum)) { // bookmark가 존재하면
			// With page width 600, scale 1 and bookmarkWidth 216, the box spans x 312 to 528.
			float icon_x_pos = 0.7f * getWidth() * scale - bookmarkWidth * scale / 2;
			if (x < icon_x_pos || x > icon_x_pos + bookmarkWidth * scale || y < 0 || y > bookmarkHeight * scale) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}
	
	private double distance(float page_x, float page_y, float page_xnew, float page_ynew) {
		return Math.sqrt((page_xnew - page_x)*(page_xnew - page_x) + (page_ynew - page_y)*(page_ynew - page_y));
	}
	
	public PageItem getTappedItem(float page_x, float page_y, float scale) {
		// bookmark에 의한 tap
		if (tapBookmark(page_x, page_y, scale)) {
			return new BookmarkItem(pageNum, bookCode);
		}
		
		PageItem result = null;
		double dist;
		double min_dist = 1000000;
		
		float note_width;
		float note_height;
		// Note hit boxes shrink when zoomed out but keep their base size when zoomed in, matching
		// what drawItems paints at flip_scale 1.
		if (scale < 1) {
			note_width = noteWidth * scale;
			note_height = noteHeight * scale;
		} else {
			note_width = noteWidth;
			note_height = noteHeight;
		}
		
		for (NoteItem item: BookDisplay.notes.get(pageNum)) {
			float note_x = item.x * getWidth() * scale;
			float note_y = item.y * getHeight() * scale;
			if (page_x >= note_x - note_width && page_x <= note_x + note_width &&
				page_y >= note_y - note_height && page_y <= note_y + note_height) {
				dist = distance(page_x, page_y, note_x, note_y);
				// Overlapping notes resolve to the one whose centre is closest to the tap.
				if (dist < min_dist) {
					min_dist = dist;
					result = item;
				}
			}
		}
		
		if (result != null) return result;
		
		for (LinkItem item: BookDisplay.links.get(pageNum)) {
			// _width and _height are the raw bitmap size. Horizontal bounds are divided by 1024,
			// and the vertical ones reduce to top*_width/(1024*_height): an 800x1200 bitmap with
			// top 768 gives 0.5.
			float _width = getWidth() / screenScale;
			float _height = getHeight() / screenScale;
			float vLeft = item.left / 1024f;
			float vRight = item.right / 1024f;
			float vTop = item.top * _height / (1024f * (_height / _width)) /_height;
			float vBottom = item.bottom * _height / (1024f * (_height / _width)) / _height;
			
			if( (page_x >= getWidth() * vLeft * scale) &&
				(page_x <= getWidth() * vRight * scale) &&
				(page_y >= getHeight() * vTop * scale ) &&
				(page_y <= getHeight() * vBottom * scale) ) {
				result = item;
				break;
			}
		}
		
		return result;
	}
	
	public void drawItems(Canvas canvas, float page_x, float page_y, float scale, float flip_scale) {
		MyApp myapp = (MyApp)context.getApplicationContext();
		
		for (LinkItem item: BookDisplay.links.get(pageNum)) {
			// Only links of type index get a red outline; the others can still be hit by taps but
			// are not drawn here.
			if (item.type.equals("index")) {
				float _width = getWidth() / screenScale;
				float _height = getHeight() / screenScale;
				float vLeft = item.left / 1024f;
				float vRight = item.right / 1024f;
				float vTop = item.top * _height / (1024f * (_height / _width)) /_height;
				float vBottom = item.bottom * _height / (1024f * (_height / _width)) / _height;
			
				Paint paint =  new Paint();
			    paint.setColor(Color.RED);
			    paint.setStyle(Paint.Style.STROKE);
			    paint.setStrokeWidth(0);
			    
				canvas.drawRect(new RectF(page_x + getWidth() * vLeft * scale * flip_scale,
										  page_y + getHeight() * vTop * scale,
										  page_x + getWidth() * vRight * scale * flip_scale,
										  page_y + getHeight() * vBottom * scale), paint);
			}
		}
		
		float note_width;
		float note_height;
		// flip_scale narrows items horizontally only, so during a page turn the icons squeeze with
		// the page but keep their height.
		if (scale < 1) {
			note_width = noteWidth * scale * flip_scale;
			note_height = noteHeight * scale;
		} else {
			note_width = noteWidth * flip_scale;
			note_height = noteHeight;
		}
		
		for (NoteItem item: BookDisplay.notes.get(pageNum)) {
			float note_x = page_x + item.x * getWidth() * scale * flip_scale;
			float note_y = page_y + item.y * getHeight() * scale;
			
			// Type text uses noteIcon; any other type uses voiceNoteIcon.
			if (item.type.equals("text")) {
				canvas.drawBitmap(noteIcon, null, new RectF(note_x - note_width, note_y - note_height,
												note_x + note_width, note_y + note_height), null);
			} else {
				canvas.drawBitmap(voiceNoteIcon, null, new RectF(note_x - note_width, note_y - note_height,
						note_x + note_width, note_y + note_height), null);				
			}
		}
		
		if (myapp.checkBookmark(pageNum)) {
			// Same placement that tapBookmark tests, narrowed by flip_scale during a turn.
			float bookmark_x = page_x + 0.7f * getWidth() * scale * flip_scale;
			float bookmark_width = bookmarkWidth * scale * flip_scale;
			float bookmark_height = bookmarkHeight * scale;
			canvas.drawBitmap(bookmarkIcon, null, new RectF(bookmark_x - bookmark_width / 2, page_y,
												bookmark_x + bookmark_width / 2, page_y + bookmark_height), null);
		}
	}
}
