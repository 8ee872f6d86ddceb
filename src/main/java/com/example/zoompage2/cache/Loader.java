/*
 * Loads encrypted page images off the UI thread and hands them back to the book. DisplayImage
 * shows the placeholder at once and queues a PhotosLoader on a fixed pool, unless vArrayListFuture
 * already tracks that URL. The worker reads the page file, decrypts it with the page's key and
 * decodes it at most 800 pixels wide. It then posts a BitmapDisplayer to the handler, which sets
 * the image or placeholder and calls the book's bitmapLoaded. vArrayListFuture is shared:
 * queuePhoto adds entries, BitmapDisplayer prunes finished ones and onStopAllTask flags and
 * empties all of them.
 */
package com.example.zoompage2.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.example.zoompage2.page.PageObject;
import com.quaranix.vl.patch2.R;
import com.prilano.configs.myConfig;
import com.prilano.globalvars.MyApp;
import com.prilano.items.LoaderItem;
import com.prilano.utils.Logger;

import java.io.ByteArrayOutputStream;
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

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Loader {
    private String TAG = Loader.class.getName();
    private ExecutorService executorService;
    private MemoryCache memoryCache = new MemoryCache();
    private Handler handler = new Handler(); // ----Handler to display images in UI thread----
    private Context context;
    private MyApp vMyApp;
    /**
     * Set by setScreenDimension so that screenWidth always holds the shorter side and screenHeight
     * the longer.
     */
    private float screenWidth;
    private float screenHeight;

    //Stub id
    private int stub_id = R.drawable.page_load;

    /**
     * One entry per queued page, holding its URL, its Future and its PhotosLoader; queuePhoto
     * checks it for duplicates and onStopAllTask reaches the tasks through it.
     */
    public ArrayList<LoaderItem> vArrayListFuture = new ArrayList<LoaderItem>();

    public Loader(Context context) {
        vMyApp = (MyApp)context.getApplicationContext();
        // The pool size from myConfig.ReaderThreadPoolSize caps how many pages are decrypted and
        // decoded at the same time.
        executorService = Executors.newFixedThreadPool(myConfig.ReaderThreadPoolSize);
        this.context = context;
    }

    /**
     * The task is queued before the stub is set, and the book is told the page has only a
     * placeholder, so it is laid out at once; the real bitmap is reported later by
     * BitmapDisplayer.
     */
    public void DisplayImage(String pBookCode,String url, ImageView imageView, PageObject page) {
        queuePhoto(pBookCode, url, imageView, page);
        imageView.setImageResource(stub_id);
        vMyApp.book.bitmapLoaded(page, true);
    }

    /**
     * Keeps the values independent of orientation: a call with 1920 x 1080 stores width 1080 and
     * height 1920, and 1080 x 1920 stores the same.
     */
    public void setScreenDimension(float screenWidth, float screenHeight) {
        if (screenWidth > screenHeight) {
            this.screenHeight = screenWidth;
            this.screenWidth = screenHeight;
        } else {
            this.screenWidth = screenWidth;
            this.screenHeight = screenHeight;
        }
    }

    /**
     * The duplicate check compares vNamePage with the URL ignoring case, so a page still listed is
     * never queued twice; any exception is swallowed and then nothing is queued.
     */
    private void queuePhoto(String pBookCode,String pURL, ImageView pImageView, PageObject page) {
        try
        {
            boolean foundName = false;
            for (int i = 0; i < vArrayListFuture.size(); i++)
                if (vArrayListFuture.get(i).vNamePage.equalsIgnoreCase(pURL))
                    foundName = true;
            if (!foundName)
            {
                PhotoToLoad p = new PhotoToLoad(pBookCode,pURL, pImageView);
                PhotosLoader vPhotosLoader = new PhotosLoader(p, page);
                vArrayListFuture.add(new LoaderItem(pBookCode, pURL,executorService.submit(vPhotosLoader),vPhotosLoader));
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Only sets each task's stop flag and drops it from the list; Futures are not cancelled, so a
     * task already past its flag check still decodes and posts its result.
     */
    public void onStopAllTask()
    {
        try {
            // walk backwards so removing an entry doesn't skip the next one
            for (int i = vArrayListFuture.size() - 1; i >= 0; i--)
            {
                ((PhotosLoader)vArrayListFuture.get(i).vObject).onStop(true);
                vArrayListFuture.remove(i);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, e.toString());
        }
    }

    // Task for the queue
    private class PhotoToLoad {
        public String bookCode;
        public String url;
        public ImageView imageView;

        public PhotoToLoad(String pBookCode,String u, ImageView i) {
            bookCode = pBookCode;
            url = u;
            imageView = i;
        }
    }

    class PhotosLoader implements Runnable {
        PhotoToLoad photoToLoad;
        PageObject page;
        /**
         * Read once at the start of run, so it only stops tasks that have not begun work.
         */
        Boolean vStop = false;

        PhotosLoader(PhotoToLoad photoToLoad, PageObject page) {
            this.photoToLoad = photoToLoad;
            this.page = page;
        }

        public void onStop(Boolean pStop)
        {
            vStop = pStop;
        }

        @Override
        public void run() {
            try {
                if (vStop) return;
                // The url argument is passed along, but getBitmap builds the file path from the
                // page's urlFdata.
                Bitmap bmp = getBitmap(photoToLoad.bookCode,photoToLoad.url, page);
                // getBitmap returns null on any failure, including a failed decryption, and that
                // case is shown as the stub.
                if (bmp == null) {
                    // the stub is shown on the UI thread, as BitmapDisplayer does
                    handler.post(new BitmapDisplayer(null, photoToLoad, page));
                } else {
                    BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad, page);
                    handler.post(bd);
                }
            } catch (Throwable th) {
                th.printStackTrace();
                // Runs on the worker thread, not through the handler, and reports the page as
                // placeholder-only.
                vMyApp.book.bitmapLoaded(page, true);
            }
        }
    }

    /**
     * Reads the whole file from getPathFileBMO()/bookCode/urlFdata into memory and decrypts it. It
     * then decodes with a power-of-two sample size and scales with a matrix to reach the target
     * width. Any exception, such as a missing file or null decrypted bytes, is logged through
     * Logger and yields null.
     */
    private Bitmap getBitmap(String pBookCode,String url, PageObject pPageObject) {
        try {
            // decrypts the bitmap
            InputStream is = new FileInputStream(new File(vMyApp.getPathFileBMO() + "/" + pBookCode + "/" + pPageObject.urlFdata));
            byte[] imgContent = decryptBitmap_noBase64(is, pPageObject.key);
            is.close();

            // read the image bounds first to work out the sample size
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            bitmapOptions.inJustDecodeBounds = true;
            // With inJustDecodeBounds only outWidth and outHeight are filled and no pixels are
            // allocated.
            BitmapFactory.decodeByteArray(imgContent, 0, imgContent.length, bitmapOptions);

            float desiredScale = 0;

            int desiredWidth = 800;

            int newWidth = bitmapOptions.outWidth;

            // Images narrower than 800 keep their width: for 600 the loop below does nothing and
            // desiredScale is 1.
            if (desiredWidth > newWidth) {
                desiredWidth = newWidth;
            }

            int inSampleSize = 1;
            // Halves while the next halving stays above the target: 3000 becomes 1500 with
            // inSampleSize 2 and stops since 750 < 800, so desiredScale = 800 / 1500 ≈ 0.53 and
            // the result is about 800 wide.
            while (newWidth/2 > desiredWidth) {
                newWidth /= 2;
                inSampleSize *= 2;
            }
            desiredScale = (float) desiredWidth / newWidth;

            bitmapOptions.inJustDecodeBounds = false;
            bitmapOptions.inDither = false;
            bitmapOptions.inSampleSize = inSampleSize;
            // Turning off density scaling leaves inSampleSize and the matrix as the only resizing,
            // which the width arithmetic above relies on.
            bitmapOptions.inScaled = false;
            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

            Bitmap sampledSrcBitmap = BitmapFactory.decodeByteArray(imgContent, 0, imgContent.length, bitmapOptions);

            // Create matrix to manipulate size of scaled bitmap after decoding
            Matrix matrix = new Matrix();
            matrix.postScale(desiredScale, desiredScale);

            // Create the scaled bitmap
            return Bitmap.createBitmap(sampledSrcBitmap, 0, 0, sampledSrcBitmap.getWidth(), sampledSrcBitmap.getHeight(), matrix, true);
        } catch (Exception e) {
            Logger.appendLog(context, TAG + ":" + e.toString());
            return null;
        }
    }
    /**
     * Scans the archive entries for an exact name match and decrypts that entry's bytes, reading
     * the ZipInputStream until the entry ends, then sizes the image exactly as getBitmap does. It
     * returns null when no entry matches, decryption fails, or opening or reading the archive
     * throws an IOException.
     */
    public Bitmap getBtimapFromZip(String zipFilePath, String imageFileInZip, PageObject pPageObject) {
        Log.d(TAG, "Getting image '"+imageFileInZip+"' from '"+zipFilePath+"'");

        Bitmap result = null;

        try {
            FileInputStream fis = new FileInputStream(zipFilePath);
            ZipInputStream zis = new ZipInputStream(fis);
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                if (entry.getName().equals(imageFileInZip)) {
                    byte[] imgContent = decryptBitmap_noBase64(zis, pPageObject.key);
                    // Leaves result null, and the loop stops at the first matching name even when
                    // its decryption failed.
                    if (imgContent == null)
                        break;

                    // read the image bounds first to work out the sample size
                    BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
                    bitmapOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(imgContent, 0, imgContent.length, bitmapOptions);

                    float desiredScale = 0;

                    int desiredWidth = 800;

                    int newWidth = bitmapOptions.outWidth;

                    if (desiredWidth > newWidth) {
                        desiredWidth = newWidth;
                    }

                    int inSampleSize = 1;
                    while (newWidth/2 > desiredWidth) {
                        newWidth /= 2;
                        inSampleSize *= 2;
                    }
                    desiredScale = (float) desiredWidth / newWidth;

                    bitmapOptions.inJustDecodeBounds = false;
                    bitmapOptions.inDither = false;
                    bitmapOptions.inSampleSize = inSampleSize;
                    bitmapOptions.inScaled = false;
                    bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

                    Bitmap sampledSrcBitmap = BitmapFactory.decodeByteArray(imgContent, 0, imgContent.length, bitmapOptions);

                    // Create matrix to manipulate size of scaled bitmap after decoding
                    Matrix matrix = new Matrix();
                    matrix.postScale(desiredScale, desiredScale);

                    // Create the scaled bitmap
                    result = Bitmap.createBitmap(sampledSrcBitmap, 0, 0, sampledSrcBitmap.getWidth(), sampledSrcBitmap.getHeight(), matrix, true);
                    break;
                }
            }
            zis.close();

        } catch (FileNotFoundException e) {
            Log.e(TAG, "Extracting file: Error opening zip file - FileNotFoundException: ", e);
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "Extracting file: Error opening zip file - IOException: ", e);
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Buffers the whole stream in 1 KB chunks and decrypts it in one doFinal with the "AES"
     * transformation and provider defaults. The key is the String's bytes in the platform charset,
     * so it must give a valid AES key length or init throws. Every failure is logged and returns
     * null, and the stream is left open for the caller to close.
     */
    public byte[] decryptBitmap_noBase64(InputStream inputStream, String key) {
        byte[] buffer = new byte[1024];
        try {
            int count;
            SecretKeySpec skey = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, skey);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while ((count = inputStream.read(buffer, 0, buffer.length)) != -1) {
                baos.write(buffer, 0, count);
            }
            baos.flush();
            return cipher.doFinal(baos.toByteArray());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return null;
    }

    /**
     * Only stops the queued tasks; the executor itself stays alive so the Loader can still queue
     * pages afterwards.
     */
    public void stopExecutorService() {
        try {
            onStopAllTask();

        } catch (Exception e) {
        }
    }

    //Used to display bitmap in the UI thread
    class BitmapDisplayer implements Runnable {
        Bitmap bitmap;
        PhotoToLoad photoToLoad;
        PageObject page;

        public BitmapDisplayer(Bitmap b, PhotoToLoad p, PageObject page) {
            bitmap = b;
            photoToLoad = p;
            this.page = page;
        }

        @Override
        public void run() {
            // A placeholder reports true, so the book skips page.bitmapLoaded and only rescales
            // and repositions the page.
            if (bitmap != null) {
                photoToLoad.imageView.setImageBitmap(bitmap);
                vMyApp.book.bitmapLoaded(page, false);
            } else {
                photoToLoad.imageView.setImageResource(stub_id);
                vMyApp.book.bitmapLoaded(page, true);
            }

            // walk backwards so removing an entry doesn't skip the next one
            for (int i = vArrayListFuture.size() - 1; i >= 0; i--) {
                // The Future of the task that posted this displayer may not be done yet, because
                // run returns after posting. Its entry can linger until a later displayer prunes
                // it, and while it does queuePhoto will not queue that URL again.
                if (vArrayListFuture.get(i).vFuture.isDone())
                    vArrayListFuture.remove(i);
            }

            Log.e(TAG, "Loader >>> " + vArrayListFuture.size());
        }
    }

    private void CopyStream(InputStream is, OutputStream os) {
        final int buffer_size = 1024;
        try {
            byte[] bytes = new byte[buffer_size];
            for (; ; ) {
                int count = is.read(bytes, 0, buffer_size);
                if (count == -1) {
                    break;
                }
                os.write(bytes, 0, count);
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }
}
