/*
 * Draws the panel over and over on a background thread until told to stop. The constructor takes
 * the holder from the panel. Another thread calls setRunning(true) before start and
 * setRunning(false) to end the loop. Each pass locks the surface canvas, lets the panel draw into
 * it, posts it, then sleeps REDRAW_DURATION ms.
 */
package com.example.zoompage2;

import android.graphics.Canvas;
import android.util.Log;
import android.view.SurfaceHolder;

/**
 * Panel's drawing thread: while running, draws the panel on its surface every
 * MainActivity.REDRAW_DURATION ms.
 */
public class ViewThread extends Thread {
		private Panel mPanel;
		private SurfaceHolder mHolder;
		/**
		 * Volatile, so a setRunning call from another thread is seen by the loop at its next
		 * check.
		 */
		private volatile boolean mRun = false;
		
		public ViewThread(Panel panel) {
			setName("Panel - ViewThread");
			mPanel = panel;
			mHolder = panel.getHolder();
		}

		public void setRunning(boolean run) { 
			mRun = run;		
		}

		@Override
		public void run() {
			try {
				while (mRun) {
					// lockCanvas gives null while the surface is not ready; that pass draws
					// nothing but still sleeps.
					Canvas canvas = mHolder.lockCanvas();
					if (canvas != null) {
						try {
							// doDraw runs while holding the holder's monitor, so any code that
							// synchronizes on the same holder is kept out while a frame is drawn.
							synchronized (mHolder) {
								mPanel.doDraw(canvas);
							}
						} finally {
							// In finally, so the canvas is posted and the surface unlocked even
							// when doDraw throws.
							mHolder.unlockCanvasAndPost(canvas);
						}
					}
					// An interrupt during this sleep throws, which the catch below logs and which
					// ends the thread.
					sleep(MainActivity.REDRAW_DURATION);
				}
			} catch (Exception e) { 
				Log.e(getName(), e.toString()); 
			}
		}
		
	}
