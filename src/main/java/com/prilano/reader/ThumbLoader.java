package com.prilano.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.quaranix.vl.patch2.R;
import com.prilano.configs.myConfig;
import com.prilano.globalvars.MyApp;
import com.prilano.items.LoaderItem;
import com.prilano.utils.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Loads page thumbnails from disk on a background thread and shows them on the thread that created
 * this loader.
 */
public class ThumbLoader {
	
	private String TAG = ThumbLoader.class.getName();
	private Context context;
	private MyApp vMyApp;
	/**
	 * new Handler() binds to the constructing thread's Looper, and BitmapDisplayer runs there, so
	 * construct this on the UI thread.
	 */
	private Handler handler = new Handler();
	private int stub_id = R.drawable.default_cover;
	public ExecutorService executorService;
	public ArrayList<LoaderItem> vArrayListFuture = new ArrayList<LoaderItem>();

	public ThumbLoader(Context pContext, String pBookCode) {
		this.context = pContext;
		this.vMyApp = (MyApp) this.context.getApplicationContext();
		try {
			// A single worker thread, so loads run one at a time in submission order.
			executorService = Executors.newFixedThreadPool(myConfig.ThumbThreadPoolSize);
		} catch (Exception e) {
			Logger.appendLog(this.context, TAG + " : " + e.toString());
		}
	}

	public void DisplayImage(String pBookID, String pUrl, ImageView pImageView,
			ProgressBar pProgressBar) {
		// The stub is set after queuing. The result is posted through the handler, so on the
		// handler's thread this stub cannot overwrite a finished bitmap. The view's tag names the
		// page it shows now, so a late load for a page it showed before is not drawn in it.
		pImageView.setTag(pUrl);
		queuePhoto(pBookID, pUrl, pImageView, pProgressBar);
		pImageView.setImageResource(stub_id);
		pProgressBar.setVisibility(View.VISIBLE);
	}

	private void queuePhoto(String pBookCode, String pURL, ImageView pImageView,
			ProgressBar pProgressBar) {
		try {
			boolean foundName = false;
			// A URL already in the list (case-insensitive) for the same ImageView is not queued
			// again until its entry is removed; another ImageView gets its own load.
			for (int i = 0; i < vArrayListFuture.size(); i++) {
				if (vArrayListFuture.get(i).vNamePage.equalsIgnoreCase(pURL)
						&& ((PhotosLoader) vArrayListFuture.get(i).vObject).photoToLoad.imageView == pImageView)
					foundName = true;
			}
			if (!foundName) {
				PhotoToLoad p = new PhotoToLoad(pBookCode, pURL, pImageView,
						pProgressBar);
				PhotosLoader vPhotosLoader = new PhotosLoader(p);
				// The Future and the Runnable are kept together so onStopAllTask can flag each
				// pending load.
				vArrayListFuture.add(new LoaderItem(pBookCode, pURL,
						executorService.submit(vPhotosLoader), vPhotosLoader));
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Only sets stop flags and clears the list. A load already past its check still posts its
	 * bitmap.
	 */
	public void onStopAllTask() {
		try {
			for (int i = 0; i < vArrayListFuture.size(); i++) {
				((PhotosLoader) vArrayListFuture.get(i).vObject).onStop(true);
			}
			vArrayListFuture.clear();
		} catch (Exception e) {
			Log.e(TAG,e.toString());
		}
	}

	private Bitmap getBitmap(String pBookCode, String pPageName) {
		Bitmap bitmap = null;
		try {
			// Path is getPathFileBMO()/bookCode/pageName. Any failure returns null, which the
			// displayer shows as the stub.
			FileInputStream vFileInputStream = new FileInputStream(new File(
					vMyApp.getPathFileBMO() + "/" + pBookCode + "/" + pPageName));
			bitmap = decodeFile(vFileInputStream);
			vFileInputStream.close();
		} catch (Exception e) {}
		return bitmap;
	}
	
	/**
	 * Decodes the first entry whose name equals pPageName exactly. Returns null if no entry
	 * matches or the zip cannot be read.
	 */
	public Bitmap getBtimapFromZip(String zipFilePath, String pPageName){
		
		Log.d(TAG, "Getting image '"+pPageName+"' from '"+zipFilePath+"'");
		
		Bitmap result = null;
		
	      try  {
	        FileInputStream fis = new FileInputStream(zipFilePath);
	        ZipInputStream zis = new ZipInputStream(fis);
	        ZipEntry ze;
	            
	        // while there are entries I process them
	        while ((ze = zis.getNextEntry()) != null)
	        {
	          if(ze.getName().equals(pPageName)){
	        	  result = decodeFile(zis);
	        	  break;
	        	  
	          } 
	        	  
	        }
	        zis.close();
	        
	      }
	      catch  (FileNotFoundException e) {        
			Log.e(TAG, "Extracting file: Error opening zip file - FileNotFoundException: ", e);
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG, "Extracting file: Error opening zip file - IOException: ", e);
			e.printStackTrace();
		}
	      
	      return result;
	}

	private Bitmap decodeFile(InputStream inputStream) {
		Bitmap bitmap = null;
		try {
			InputStream in2 = new BufferedInputStream(inputStream);
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			// Halves each dimension, e.g. a 1200x1600 page decodes to 600x800, a quarter of the
			// pixels.
			o2.inSampleSize = 2;
			bitmap = BitmapFactory.decodeStream(in2, null, o2);
		} catch (Exception e) {}
		return bitmap;
	}

	private class PhotoToLoad {
		public String url;
		public String book_id;
		public ImageView imageView;
		public ProgressBar progressBar;

		public PhotoToLoad(String pBookID, String pUrl, ImageView pImageView,
				ProgressBar pProgressBar) {
			this.book_id = pBookID;
			this.url = pUrl;
			this.imageView = pImageView;
			this.progressBar = pProgressBar;
		}
	}

	class PhotosLoader implements Runnable {
		PhotoToLoad photoToLoad;
		Boolean vStop = false;

		PhotosLoader(PhotoToLoad photoToLoad) {
			this.photoToLoad = photoToLoad;
		}

		public void onStop(Boolean pStop) {
			this.vStop = pStop;
		}

		@Override
		public void run() {
			try {
				if (!vStop) {
					Bitmap bmp = getBitmap(photoToLoad.book_id, photoToLoad.url);
					BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad);
					handler.post(bd);
				}
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
	}

	class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		PhotoToLoad photoToLoad;

		public BitmapDisplayer(Bitmap pBitmap, PhotoToLoad pPhotoToLoad) {
			bitmap = pBitmap;
			photoToLoad = pPhotoToLoad;
		}

		public void run() {
			// With a null bitmap the stub stays and the progress bar remains visible. A view now
			// showing another page is left to that page's load.
			if (photoToLoad.url.equals(photoToLoad.imageView.getTag())) {
				if (bitmap != null) {
					photoToLoad.imageView.setImageBitmap(bitmap);
					photoToLoad.imageView.postInvalidate();
					photoToLoad.progressBar.setVisibility(View.INVISIBLE);
				} else {
					photoToLoad.imageView.setImageResource(stub_id);
					photoToLoad.progressBar.setVisibility(View.VISIBLE);
				}
			}
			// Finished entries, and this load's own entry whose future may not be marked done yet,
			// are pruned on the handler thread, which lets their URLs be queued again. The walk
			// goes backwards so a removal skips no entry.
			for (int i = vArrayListFuture.size() - 1; i >= 0; i--) {
				if (vArrayListFuture.get(i).vFuture.isDone()
						|| ((PhotosLoader) vArrayListFuture.get(i).vObject).photoToLoad == photoToLoad) {
					vArrayListFuture.remove(i);
				}
			}
			Log.e(TAG, "ThumbLoader >>> " + vArrayListFuture.size());
		}
	}

	/**
	 * Only stops queued tasks. The executor itself keeps running.
	 */
	public void stopExecutorService() {
		try {
			onStopAllTask();
		} catch (Exception e) {
			Log.e(TAG,e.toString());
		}
	} 

	/**
	 * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here.
	 */
	private void CopyStream(InputStream is, OutputStream os) {
		try {
			byte[] bytes = new byte[1024];
			while (true) {
				int count = is.read(bytes, 0, 1024);
				if (count == -1)
					return;
				os.write(bytes, 0, count);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
}
