package com.prilano.loader;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.prilano.configs.myConfig;
import com.prilano.globalvars.MyApp;
import com.prilano.items.DownloadItem;
import com.prilano.shelf.MyShelf;
import com.prilano.thread.UnZipThread;
import com.prilano.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("HandlerLeak")
public class Downloader {
	/**
	 * Posts from worker threads run on the looper of the thread that built this Downloader.
	 */
	private String TAG = Downloader.class.getName();
	final Handler mHandler = new Handler();
	/**
	 * With one worker, queued books download one at a time, in submission order.
	 */
	public ExecutorService executorService;
	public ArrayList<DownloadItem> vArrayListFuture;

	private MyApp vMyApp;
	private MyShelf vMyShelf;

	public Downloader() {

		vArrayListFuture = new ArrayList<DownloadItem>();

		try {
			// Creates a thread pool that reuses a fixed number of
			// threads operating off a shared unbounded queue. At any
			// point, at most nThreads threads will be active
			// processing tasks.
			// If additional tasks are submitted when all threads are active,
			// they will wait in the queue until a thread is available.
			executorService = Executors.newFixedThreadPool(myConfig.ThreadDownloader);

		} catch (Exception e) {

		}
	}

	/**
	 * The bar is made visible even when the book is already queued. Its progress is reset only for
	 * a new entry.
	 */
	public void startDownload(MyShelf pMyShelf, String pBookID, String pUrl, List<String> list, ProgressBar pProgressBar) {

		vMyShelf = pMyShelf;
		vMyApp = (MyApp) vMyShelf.getApplication();

		queuePhoto(pBookID, pUrl, list, pProgressBar);
		pProgressBar.setVisibility(View.VISIBLE);

	}

	// Task for the queue
	private class PhotoToLoad {
		public String vBookId;
		public String vUrl;
		List<String> vUser;
		public ProgressBar vProgressBar;

		public PhotoToLoad(String pBookID, String pUrl, List<String> pUser, ProgressBar pProgressBar) {
			vBookId = pBookID;
			vUrl = pUrl;
			vUser = pUser;
			vProgressBar = pProgressBar;
		}
	}

	/**
	 * A book code already in the list is ignored, compared without regard to case. Exceptions are
	 * swallowed, so a failed submit queues nothing.
	 */
	private void queuePhoto(String pBookCode, String pUrl, List<String> pUser, ProgressBar pProgressBar) {

		try {

			boolean foundName = false;
			for (int i = 0; i < vArrayListFuture.size(); i++) {

				if (vArrayListFuture.get(i).vBookCode.equalsIgnoreCase(pBookCode))
					foundName = true;

			}

			if (!foundName) {
				pProgressBar.setProgress(0);
				final PhotoToLoad p = new PhotoToLoad(pBookCode, pUrl, pUser, pProgressBar);
				PhotosLoader vPhotosLoader = new PhotosLoader(p);

				// The loader is kept alongside its Future so onCancelTask can flag it to stop.
				vArrayListFuture.add(new DownloadItem(pBookCode, executorService.submit(vPhotosLoader), vPhotosLoader));
			}

		} catch (Exception e) {
		}

	}

	/**
	 * Sets the stop flag and drops the entry. The loader sees the flag only between 1024-byte
	 * reads, then hides the bar and deletes the partial file.
	 */
	public void onCancelTask(String pBookCode) {

		try {

			for (int i = 0; i < vArrayListFuture.size(); i++) {
				if (vArrayListFuture.get(i).vBookCode.equalsIgnoreCase(pBookCode)) {
					((PhotosLoader) vArrayListFuture.get(i).vObject).stop(true);
					vArrayListFuture.remove(i);
				}

			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

	}

	// Task for thread manager thread pool
	class PhotosLoader implements Runnable {
		PhotoToLoad photoToLoad;
		volatile Boolean vStop = false;

		PhotosLoader(PhotoToLoad pPhotoToLoad) {
			photoToLoad = pPhotoToLoad;
		}

		public void stop(Boolean pStop) {
			vStop = pStop;
		}

		@Override
		public void run() {
			try {

				// The uid is an int from 0 to 301. For example, 0.5 * 301 + 0.4 = 150.9, which
				// truncates to 150.
				URL mUrl = new URL(photoToLoad.vUrl + "/registerId/" + photoToLoad.vUser.get(1) + "/uid/" + (int) (Math.random() * 301 + Math.random()));
				URLConnection connection = mUrl.openConnection();
				int downloaded = 0;
				connection.setRequestProperty("Range", "bytes=" + (downloaded) + "-");
				connection.setDoInput(true);
				connection.setDoOutput(true);

				int count = 0;
				connection.setRequestProperty("Range", "bytes=" + count + "-");
				connection.setConnectTimeout(2000);
				connection.setReadTimeout(2000);
				connection.connect();

				int lenghtOfFile = connection.getContentLength();
				Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);

				if (lenghtOfFile == -1) {
					connection.connect();

				}

				// The data comes on a connection of its own, with the same timeouts
				URLConnection vStream = mUrl.openConnection();
				vStream.setConnectTimeout(2000);
				vStream.setReadTimeout(2000);
				InputStream input = new BufferedInputStream(vStream.getInputStream());
				// The partial download goes to <pathFileBMO>/<bookId>.bmo.download.
				OutputStream output = new FileOutputStream(vMyApp.getPathFileBMO() + "/" + photoToLoad.vBookId + ".bmo.download");

				byte data[] = new byte[1024];

				long total = 0;

				int vLastPercent = 0;
				while ((count = input.read(data)) != -1) {
					if (vStop)
						break;

					total += count;

					// writing data to file
					output.write(data, 0, count);

					// publishing the progress....
					Log.e("Progress ", (100 * total / lenghtOfFile) + "");
					// Percentage of bytes received. For example, 512000 of 1024000 gives 50.
					int vPercent = (int) (100 * total / lenghtOfFile);
					// A post goes out only when the value is within 0..99 and higher than the
					// last one posted, so each percentage reaches the UI at most once. 100 is
					// posted once the file is complete and closed.
					if (vPercent >= 0 && vPercent < 100) {
						if (vPercent > vLastPercent) {
							vLastPercent = vPercent;
							BitmapDisplayer bd = new BitmapDisplayer(true, vLastPercent, photoToLoad);
							mHandler.post(bd);

						}
					}

				}

				// flushing output
				output.flush();

				// closing streams
				output.close();
				input.close();

				// On stop, the partial file is deleted and a failure status is posted; otherwise
				// the whole file is written, whatever length the server gave, and 100 is posted.
				if (!vStop) {
					mHandler.post(new BitmapDisplayer(true, 100, photoToLoad));
				} else {

					BitmapDisplayer bd = new BitmapDisplayer(false, -1, photoToLoad);
					mHandler.post(bd);

					if (new File(vMyApp.getPathFileBMO() + "/" + photoToLoad.vBookId + ".bmo.download").exists()) {
						Utils.deleteDirectory(new File(vMyApp.getPathFileBMO() + "/" + photoToLoad.vBookId + ".bmo.download"));
					}
				}

			} catch (Exception e) {
				// Any failure, including a timeout after 2000 ms, hides the bar and removes the
				// partial file.
				BitmapDisplayer bd = new BitmapDisplayer(false, -1, photoToLoad);
				mHandler.post(bd);
				if (new File(vMyApp.getPathFileBMO() + "/" + photoToLoad.vBookId + ".bmo.download").exists()) {
					Utils.deleteDirectory(new File(vMyApp.getPathFileBMO() + "/" + photoToLoad.vBookId + ".bmo.download"));
				}

			}
		}

	}

	/**
	 * Runs on the handler's thread, so it can touch the ProgressBar and the shelf.
	 */
	class BitmapDisplayer implements Runnable {
		PhotoToLoad vPhotoToLoad;
		Boolean vStatus;
		int vValue;

		public BitmapDisplayer(Boolean pStatus, int pValue, PhotoToLoad pPhotoToLoad) {
			vStatus = pStatus;
			vValue = pValue;
			vPhotoToLoad = pPhotoToLoad;

		}

		public void run() {

			try {

				// A false status means stopped or failed: hide the bar, prune finished tasks,
				// refresh the shelf.
				if (!vStatus) {
					vPhotoToLoad.vProgressBar.setVisibility(View.GONE);
					for (int i = vArrayListFuture.size() - 1; i >= 0; i--) {
						if (vArrayListFuture.get(i).vFuture.isDone())
							vArrayListFuture.remove(i);

					}

					vMyShelf.onNotifyDataSetChanged();
				} else {
					// 100 is posted only for a complete file: prune finished tasks, refresh the
					// shelf and start unzipping this book. Pruning walks backwards so a removal
					// skips no entry.
					if (vValue >= 100) {
						for (int i = vArrayListFuture.size() - 1; i >= 0; i--) {
							if (vArrayListFuture.get(i).vFuture.isDone())
								vArrayListFuture.remove(i);

						}

						vMyShelf.onNotifyDataSetChanged();

						new UnZipThread(vMyShelf, vPhotoToLoad.vBookId, vPhotoToLoad.vProgressBar).start();

					} else {
						vPhotoToLoad.vProgressBar.setVisibility(View.VISIBLE);
						vPhotoToLoad.vProgressBar.setProgress(vValue);

					}

				}

			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	}

}
