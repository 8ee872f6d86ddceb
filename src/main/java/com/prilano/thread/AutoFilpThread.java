/*
 * Flips the reader's page on a timer: run sleeps vTime ms, posts a Displayer that calls autoNext
 * on MainActivity.panel, and repeats until onStop(true). The Handler binds to the looper of the
 * thread that builds this object, so when built on the UI thread the flips run there.
 */
package com.prilano.thread;

import android.os.Handler;
import android.util.Log;

import com.example.zoompage2.MainActivity;

public class AutoFilpThread extends Thread {
	private String TAG = AutoFilpThread.class.getName();
	private Boolean vStop = false;
	private int vTime = 0;
	private MainActivity vMainActivity;
	private Handler handler = new Handler();

	public AutoFilpThread(MainActivity pMainActivity, int pTime) {
		super("AutoFilpThread");
		this.vMainActivity = pMainActivity;
		this.vTime = pTime;
	}

	/**
	 * The flag is read only between sleeps, so the loop ends after the current wait, and one more
	 * flip is still posted.
	 */
	public void onStop(Boolean pStop) {
		this.vStop = pStop;
	}

	/**
	 * Takes effect from the next sleep, not the one already in progress.
	 */
	public void onSetTime(int pTime) {
		this.vTime = pTime;
	}

	public void run() {
		super.run();
		try {
			while (!vStop) {
				Thread.sleep(vTime);
				Displayer displayer = new Displayer();
				handler.post(displayer);
			}
		} catch (Exception e) {
			Log.e(TAG, "");
		}
	}

	class Displayer implements Runnable {
		public void run() {
			try {
				// Auto Flip Page
				MainActivity.panel.autoNext();
			} catch (Exception e) {
				Log.e(TAG, "");
			}
		}
	}
}
