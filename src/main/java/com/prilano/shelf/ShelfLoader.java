/*
 * Loads cover images into ImageViews for a shelf grid. It tries a memory cache first, then a file
 * cache, then an HTTP download. DisplayImage records which URL each view wants and shows memory
 * hits at once; otherwise it submits a PhotosLoader to a fixed thread pool and tracks it in
 * vArrayListFuture, so each URL is queued only once. The worker fetches and scales the bitmap,
 * caches it in memory and posts a BitmapDisplayer to the handler. The displayer sets the image
 * only if the view still wants that URL, then drops the URL's list entry.
 */
package com.prilano.shelf;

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
import com.prilano.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShelfLoader {
	private String TAG = ShelfLoader.class.getName();
    private ShelfMemoryCache memoryCache=new ShelfMemoryCache();
    private ShelfFileCache fileCache;
    /**
     * Holds the latest URL asked for per view. A later put for the same view overwrites the
     * earlier URL, which is how stale tasks are detected, and weak keys let discarded views drop
     * out.
     */
    private Map<ImageView, String> imageViews=Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    public  ExecutorService executorService;
    /**
     * Built with no looper argument, so it posts to the looper of the thread that constructs
     * ShelfLoader, and BitmapDisplayer touches views on that thread.
     */
    private Handler handler=new Handler();
    private Context context;
    private MyApp myApp;  
    private int stub_id = R.drawable.default_cover;
	/**
	 * One entry per URL that is queued and not yet shown or stopped. queuePhoto reads it to skip
	 * duplicates, and BitmapDisplayer and onStopAllTask remove entries.
	 */
	public ArrayList<LoaderItem> vArrayListFuture = new ArrayList<LoaderItem>();
    
    public ShelfLoader(Context context){
    	fileCache=new ShelfFileCache(context);
    	this.context=context;
    	myApp = (MyApp) this.context.getApplicationContext();
    	try {
    		// If creating the pool throws, executorService stays null and every later submit in
    		// queuePhoto throws into its empty catch.
    		executorService=Executors.newFixedThreadPool(myConfig.ShelfThreadPoolSize);
		} catch (Exception e) {
			Logger.appendLog(context, TAG + " : " + e.toString());
		}
    }
    

    public void DisplayImage(String pBookID, String pUrl, ImageView pImageView, ProgressBar pProgressBar)
    {    	
        // Registered before the cache lookup, so a task still running for this view's previous URL
        // sees the change and does not overwrite this image.
        imageViews.put(pImageView, pUrl);
        Bitmap bitmap=memoryCache.get(pUrl);
        if(bitmap!=null){
            pImageView.setImageBitmap(bitmap);
            pProgressBar.setVisibility(View.INVISIBLE);
        }else{
            queuePhoto(pBookID, pUrl, pImageView, pProgressBar);
            pImageView.setImageResource(stub_id);
            pProgressBar.setVisibility(View.VISIBLE);
        }        
    }
        
    private void queuePhoto(String pBookCode, String pURL, ImageView pImageView, ProgressBar pProgressBar)
    {
    	try {
    		
    		// Checking Image Existed in ArrayList or not   	   	
	    	boolean vChk = false;    	
	    	// Matches URLs ignoring case. If any entry matches, no task is added, so a second view
	    	// asking for a URL already in flight gets no task of its own.
	    	for(int i = 0;i < vArrayListFuture.size();i++){
				LoaderItem tItem = vArrayListFuture.get(i);
				if(tItem.vNamePage.equalsIgnoreCase(pURL)){
					vChk = true;
				}
			}
	    	if(!vChk){
	    		PhotoToLoad p=new PhotoToLoad(pBookCode, pURL, pImageView, pProgressBar);     
	    		PhotosLoader vPhotosLoader = new PhotosLoader(p);
	    		vArrayListFuture.add(new LoaderItem(pBookCode, pURL, executorService.submit(vPhotosLoader), vPhotosLoader));
	    	}
    	} catch (Exception e) {
		}
    }
    
    private void onStopAllTask(){
    	try {
    		for(int i = 0;i < vArrayListFuture.size();i++){
    			PhotosLoader tPhotosLoader = (PhotosLoader) vArrayListFuture.get(i).vObject;
    			// Only sets the flag. A task already past its check at the start of run keeps
    			// downloading and still posts its result.
    			tPhotosLoader.onStop(true);
    		}
    		vArrayListFuture.clear();
    	} catch (Exception e) {
    		Log.e(TAG, e.toString());
		}
    }
    
    private void onStopFutureByURL(String pURL){
    	for(int i = 0;i < vArrayListFuture.size();i++){
        	LoaderItem tItem = vArrayListFuture.get(i);
    		// Each matching entry's loader is flagged to stop and the entry is removed, which lets
    		// queuePhoto accept that URL again.
    		if(tItem.vNamePage.equalsIgnoreCase(pURL)){
    			PhotosLoader tPhotosLoader = (PhotosLoader) vArrayListFuture.get(i).vObject;
        		tPhotosLoader.onStop(true);
            	vArrayListFuture.remove(i);
    		}
    	}
    }
    
    private Bitmap getBitmap(String pBookID, String url)
    {
        File f=fileCache.getFile(url);
        
        // A cached file is decoded at full size, without decodeFile's down-scaling. A null here,
        // from a missing or unreadable file, falls through to the download.
        Bitmap b = BitmapFactory.decodeFile(f.toString());
        if(b!=null)
            return b;
        
        // Download Image from URL
        try {
            // When offline, the method returns null and leaves the cache file alone.
            if(Utils.isOnline(context)){
	        	Bitmap bitmap=null;        	
	        	URL imageUrl = new URL(url);
	        	HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
	        	conn.setInstanceFollowRedirects(true);
	        	// try-with-resources closes both streams before decoding, so the file is complete
	        	// on disk when decodeFile reads it.
	        	try (InputStream is = conn.getInputStream(); OutputStream os = new FileOutputStream(f)) {
	        		CopyStream(is, os);
	        	}
	        	conn.disconnect();
	        	bitmap = decodeFile(f);        
	        	// If Image Corrupt, Then it will be Deleted and unable to Use        	
	        	if(bitmap == null)
	        		Utils.deleteDirectory(f);        	
	            return bitmap;
            } 
        } catch (Exception ex){        	
        	Logger.appendLog(context, TAG + " : " + ex.toString());           
        	// A download cut off midway leaves no partial file in the cache
        	Utils.deleteDirectory(f);
           return null;
        }

        return null;
    }

    //decodes image and scales it to reduce memory consumption
    private Bitmap decodeFile(File f){
        try {
            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the dimensions, not the pixels.
            o.inJustDecodeBounds = true;
            FileInputStream stream1=new FileInputStream(f);
            BitmapFactory.decodeStream(stream1,null,o);
            stream1.close();            
            //Find the correct scale value. It should be the power of 2.                     
            final int REQUIRED_SIZE = 150;
            int width_tmp = o.outWidth;
            int height_tmp = o.outHeight;
            int scale = 1;
            // Halves until one more halving would take either side under 150. For 1000x1500:
            // 500x750 gives scale 2, 250x375 gives scale 4, then 125 < 150 stops, so scale is 4.
            // When bounds are unknown, outWidth is -1, -1/2 is 0 and scale stays 1.
            while(true){
                if(width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE)
                	break;
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            //decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            // With scale 4, the 1000x1500 example decodes at about 250x375.
            o2.inSampleSize = scale;
            FileInputStream stream2 = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
            stream2.close();
            return bitmap;
        } catch (Exception e) {
        	Log.e(TAG, "getBitmap : " + e.toString());
        }
        return null;
    }
    
    //Task for the queue
    private class PhotoToLoad
    {
    	public String book_id;
        public String url;
        public ImageView imageView;
        public ProgressBar progressBar;
        public PhotoToLoad(String pBookID, String pUrl, ImageView pImageView, ProgressBar pProgressBar){
        	book_id = pBookID;
            url=pUrl; 
            imageView=pImageView;
            progressBar = pProgressBar;
        }
    }
    
    class PhotosLoader implements Runnable {
        PhotoToLoad photoToLoad;
        /**
         * Read once at the start of run and set through onStop.
         */
        Boolean vStop = false;    
        PhotosLoader(PhotoToLoad photoToLoad){
            this.photoToLoad=photoToLoad;
        }
        
        public void onStop(Boolean pStop){
        	vStop = pStop;
        }
        
        @Override
        public void run() {
        	try {        		
        		if(vStop)
        			return;
            	// A reused view still goes through BitmapDisplayer, which drops this URL's entry so
            	// the URL can be queued again for the view that wants it now.
            	if(imageViewReused(photoToLoad)){
            		handler.post(new BitmapDisplayer(null, photoToLoad));
                    return;
            	}
                Bitmap bmp = getBitmap(photoToLoad.book_id, photoToLoad.url);
                // Stored even when the view has moved on, so a later DisplayImage for this URL is
                // served from memory. bmp is null when loading failed.
                memoryCache.put(photoToLoad.url, bmp);
                BitmapDisplayer bd=new BitmapDisplayer(bmp, photoToLoad);
                handler.post(bd);
            }catch(Throwable th){
                th.printStackTrace();
            }
        }
    }
    
    //Used to display bitmap in the UI thread
    class BitmapDisplayer implements Runnable
    {
        Bitmap bitmap;
        PhotoToLoad photoToLoad;
        public BitmapDisplayer(Bitmap pBitmap, PhotoToLoad pPhotoToLoad){
        	bitmap = pBitmap;
        	photoToLoad=pPhotoToLoad;
        }
        public void run()
        {
            // Checked again here because the view may be rebound between the worker's post and
            // this run.
            if(imageViewReused(photoToLoad)){
                onStopFutureByURL(photoToLoad.url);
                Log.e(TAG, "++++>" + vArrayListFuture.size());
            }else{
            	if(bitmap != null){
            	    photoToLoad.imageView.setImageBitmap(bitmap);
            	    photoToLoad.imageView.postInvalidate();
            	    photoToLoad.progressBar.setVisibility(View.INVISIBLE);
                    onStopFutureByURL(photoToLoad.url);
                    Log.e(TAG, "++++>" + vArrayListFuture.size());
            	}else{
            		// A null bitmap leaves the URL's list entry in place, so queuePhoto keeps
            		// skipping that URL until the list is cleared.
            		photoToLoad.imageView.setImageResource(stub_id);
            		photoToLoad.progressBar.setVisibility(View.INVISIBLE);
            	}
            }
        }
    }

    /**
     * True when the view has no registered URL or a different one. For example, a row recycled
     * from URL A to URL B makes a task for A report true.
     */
    private boolean imageViewReused(PhotoToLoad photoToLoad){
        String tag=imageViews.get(photoToLoad.imageView);
        if(tag==null || !tag.equals(photoToLoad.url))
            return true;
        return false;
    }

    public void stopExecutorService(){
    	try {
    		// Sets every loader's stop flag and empties the list. The pool itself is not shut
    		// down, so DisplayImage can keep submitting.
    		onStopAllTask();
    		Log.e(TAG, "++++>" + vArrayListFuture.size());
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
    }    
    //Method for copy resources; a failed read or write is passed on to the caller
    private void CopyStream(InputStream is, OutputStream os) throws IOException {
    	try {
            final int buffer_size=1024;
            byte[] bytes=new byte[buffer_size];
            for(;;){
              // Copies in 1024-byte chunks until read returns -1. Only count bytes are written,
              // because the last read may fill part of the buffer.
              int count=is.read(bytes, 0, buffer_size);
              if(count==-1)
                  break;
              os.write(bytes, 0, count);
            }
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
			throw ex;
		}        
    }
}
