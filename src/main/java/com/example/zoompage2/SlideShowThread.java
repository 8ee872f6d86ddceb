/*
 * Thread that, while its running flag stays set, sleeps for the given milliseconds and then asks
 * the panel to slide to the next page. The volatile flag lets another thread stop the loop after
 * the current sleep.
 */
package com.example.zoompage2;

import android.util.Log;

public class SlideShowThread extends Thread {
		private Panel mPanel;
		private volatile boolean mRun = false;
		private int mDuration;
		
		public SlideShowThread(Panel panel) {
			setName("Panel - SlideShowThread");
			mPanel = panel;
		}

		public void setRunning(boolean run, int duration) { 
			mDuration = duration;
			mRun = run;
		}
		
		public void setRunning(boolean run) { 
			mRun = run;		
		}

		@Override
		public void run() {
			try {
				while (mRun) {
					sleep(mDuration);
					mPanel.autoNext();
				}
			} catch (Exception e) { 
				Log.e(getName(), e.getMessage()); 
			}
		}
		
	}
