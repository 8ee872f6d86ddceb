/*
 * Draws a paged book onto a SurfaceView and turns touch input into page slides, drags and zooms.
 * One mode field drives everything: the touch handler and the gesture listener set it, and doDraw
 * reads it on each frame. From it doDraw picks a plain draw, a slide toward destPage, a cancelled
 * slide springing back, or a stepwise animation toward destLeft, destTop and destScale.
 * surfaceCreated fetches the book display from the application object, sizes it to the view and
 * starts the drawing thread, so book is null until then. Slides and auto adjustment finish inside
 * doDraw by setting mode back to NOTHING.
 */
package com.example.zoompage2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.example.zoompage2.page.BookDisplay;
import com.example.zoompage2.page.PageDisplay;
import com.example.zoompage2.pageitem.BookmarkItem;
import com.example.zoompage2.pageitem.LinkItem;
import com.example.zoompage2.pageitem.NoteItem;
import com.example.zoompage2.pageitem.PageItem;
import com.prilano.globalvars.MyApp;

public class Panel extends SurfaceView implements SurfaceHolder.Callback {
	
	private String TAG = Panel.class.getName();
	private boolean verbose = false;
	
	/**
	 * MANUAL slides follow the finger, AUTO slides move by a fixed step per frame until the target
	 * page is reached, CANCEL slides move dx back toward zero, and ZOOM_AUTO_ADJUST animates the
	 * display to a computed target over several frames.
	 */
	public enum MODE { NOTHING, DOWN, SLIDE_MANUAL_PREVIOUS, SLIDE_AUTO_PREVIOUS, SLIDE_CANCEL_PREVIOUS,
		SLIDE_MANUAL_NEXT, SLIDE_AUTO_NEXT, SLIDE_CANCEL_NEXT, DRAG, PINCH_ZOOM, ZOOM_AUTO_ADJUST };
	private Context mContext; 
	private MyApp gv;
	
	private BookDisplay book;
	private ViewThread mViewThread;
	MODE mode;
	/**
	 * dx and dy are the finger's offset from _dragStart, and vx and vy are the change in that
	 * offset since the previous move event; slides also reuse dx as the current slide offset.
	 */
	int dx, dy, vx, vy;
	int destPage;
	/**
	 * fromLeft and fromTop hold the distance from the pinch center or tapped point to the
	 * display's top-left corner at the start, so that page point stays fixed while scaling.
	 */
	float fromLeft, fromTop, oldDist, oldScale; // used for PINCH_ZOOM
	PointF _dragStart = new PointF();
	/**
	 * Minimum finger spacing in pixels for a pinch to count; it also keeps newDist / oldDist from
	 * dividing by a near-zero distance.
	 */
	final float SMALL_VALUE = 10.0f;
	PointF centerPoint = new PointF();
	/**
	 * Target position and scale for ZOOM_AUTO_ADJUST; adjust_countdown is the number of frames
	 * left to reach them.
	 */
	float destLeft, destTop, destScale;
	int adjust_countdown;
	private GestureDetector mGesDetect;

	public Panel(Context context) {
		super(context);
		init(context);	
	}

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);	
	}

	public Panel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * The thread built here is not started here; surfaceCreated replaces it with a new started
	 * thread whenever it is not alive.
	 */
	private void init(Context context) {
		try {
			mContext = context;
			getHolder().addCallback(this);
			mViewThread = new ViewThread(this);
			
			// apply gesture detector
			mGesDetect = new GestureDetector(context, new BookGestureDetector());
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		gv = ((MyApp)mContext.getApplicationContext());
		book = gv.getBookDisplay();
		// Passing the view size lets the book lay out its displays before the first frame, and
		// resetting mode keeps a half-finished slide or zoom from resuming on the new surface.
		book.dimensionChanged(mContext, getWidth(), getHeight());
		mode = Panel.MODE.NOTHING;
		// start a new drawing thread if none is running
		if (!mViewThread.isAlive() ) {
			// A Java thread can be started only once, so a fresh one is built each time the
			// surface comes back.
			mViewThread = new ViewThread(this);
			mViewThread.setRunning(true);
			mViewThread.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// tell the drawing thread to stop, and wait until it has left the surface
		if (mViewThread.isAlive()) {
			mViewThread.setRunning(false);
			try {
				mViewThread.join();
			} catch (InterruptedException e) {
				Log.e(TAG, e.toString());
			}
		}
	}
	
	public int getCurrentDisplayIndex() {
		return book.getCurrentDisplayIndex();
	}
	
	public void doDraw(Canvas canvas) {
		// Clearing and then filling with a solid color gives each frame a full background before
		// the page is drawn over it.
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		canvas.drawColor(Color.parseColor("#7DCCEC"));
		Paint paint = new Paint();  
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);		
		// In these modes the touch handler moves the display directly, so the frame only needs the
		// current display drawn.
		if (mode == MODE.NOTHING || mode == MODE.DOWN || mode == MODE.PINCH_ZOOM || mode == MODE.DRAG) {
			book.draw(canvas);
		} else if (mode == MODE.SLIDE_MANUAL_PREVIOUS) {
			processSlidePrevious(canvas);
		} else if (mode == MODE.SLIDE_MANUAL_NEXT) {
			processSlideNext(canvas);
		} else if (mode == MODE.SLIDE_AUTO_PREVIOUS) {
			// Each frame advances dx by a fixed fraction of the view width; for example, with
			// width 800 and a speed of 0.1, dx grows by 80 per frame until the book reports the
			// previous display is ready.
			dx = (int)(dx + getWidth() * MainActivity.AUTO_SLIDE_SPEED);
			processSlidePrevious(canvas);
		} else if (mode == MODE.SLIDE_AUTO_NEXT) {
			// Next slides run with negative dx, so the step is subtracted.
			dx = (int)(dx - getWidth() * MainActivity.AUTO_SLIDE_SPEED);
			processSlideNext(canvas);
		} else if (mode == MODE.SLIDE_CANCEL_PREVIOUS) {
			// A cancelled slide steps dx back toward zero; once it reaches or crosses zero, the
			// current page is drawn unmoved and the slide ends.
			dx = (int)(dx - getWidth() * MainActivity.AUTO_SLIDE_SPEED);
			if (dx <= 0) {
				book.draw(canvas);
				mode = Panel.MODE.NOTHING;
			} else {
				book.drawPrevious(canvas, dx, destPage);
			}
		} else if (mode == MODE.SLIDE_CANCEL_NEXT) {
			dx = (int)(dx + getWidth() * MainActivity.AUTO_SLIDE_SPEED);
			if (dx >= 0) {
				book.draw(canvas);
				mode = Panel.MODE.NOTHING;
			} else {
				book.drawNext(canvas, dx, destPage);
			}
		} else if (mode == MODE.ZOOM_AUTO_ADJUST) {
			processAutoAdjust(canvas);
		}
	}

	/**
	 * Commits the page change only when the book says dx has reached the previous display; until
	 * then it draws the partial slide, and later frames call again with a larger dx.
	 */
	private void processSlidePrevious(Canvas canvas) {
		if (book.readyForPreviousDisplay(dx, destPage)) {
			book.changeToPage(destPage);	
			book.draw(canvas);
			mode = Panel.MODE.NOTHING;
		} else {
			book.drawPrevious(canvas, dx, destPage);
		}				
	}
    
	private void processSlideNext(Canvas canvas) {
		if (book.readyForNextDisplay(dx, destPage)) {
			book.changeToPage(destPage);				
			book.draw(canvas);
			mode = Panel.MODE.NOTHING;
		} else {
			book.drawNext(canvas, dx, destPage);
		}					
	}
    
	/**
	 * Moves left, top and scale by the remaining distance divided by the frames left, so the steps
	 * land exactly on the target when the count reaches zero. For example, left going from 0 to 90
	 * over 3 frames steps 90/3=30, then 60/2=30, then 30/1=30. Needs adjust_countdown above zero
	 * on entry, as set by checkForAutoAdjust.
	 */
	private void processAutoAdjust(Canvas canvas) {
		PageDisplay currdisplay = book.getCurrentDisplay();
		float dleft = (destLeft - currdisplay.getLeft());
		float dtop = (destTop - currdisplay.getTop());
		float dscale = (destScale - currdisplay.getScale());
		float newleft = currdisplay.getLeft() + dleft/adjust_countdown;
		float newtop = currdisplay.getTop() + dtop/adjust_countdown;
		float newscale = currdisplay.getScale() + dscale/adjust_countdown;
		currdisplay.setPosition(newleft, newtop, newscale);
		book.draw(canvas);		
		adjust_countdown--;
		if (adjust_countdown == 0) {
			mode = Panel.MODE.NOTHING;		
		}
	}
	
	/**
	 * A new bitmap ends an auto adjustment at once, and it moves a drag back to DOWN, so the next
	 * move event decides again between slide and drag.
	 */
	public void bitmapUpdated() {
		if (mode == MODE.DRAG) {
			mode = Panel.MODE.DOWN;
		} else if (mode == MODE.ZOOM_AUTO_ADJUST) {
			mode = Panel.MODE.NOTHING;
		} 
	}
	
	/**
	 * Ignored unless the panel is idle. A page in the same display is switched to immediately.
	 * Otherwise the target is cached and an automatic slide starts, its direction given by
	 * comparing display indexes.
	 */
	public void changeToPage(int pageindex) {
		if (mode == MODE.NOTHING) {
			int thisDisplay = book.getCurrentDisplayIndex();
			int thatDisplay = book.getDisplayIndex(pageindex);
			if (thisDisplay == thatDisplay)
				book.changeToPage(pageindex);				
			else if (thisDisplay < thatDisplay) {
				dx = 0;
				destPage = pageindex;
				book.loadCache(pageindex);
				mode = MODE.SLIDE_AUTO_NEXT;
			} else {
				dx = 0;
				destPage = pageindex;
				book.loadCache(pageindex);
				mode = MODE.SLIDE_AUTO_PREVIOUS;
			}		
		}
	}
	
	/**
	 * Starts an automatic slide to the next page in whatever mode the panel is in, without loading
	 * the cache first.
	 */
	public void autoNext() {
		dx = 0;
		destPage = book.getNextPageIndex();
		mode = MODE.SLIDE_AUTO_NEXT;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {	
		
		// While an automatic slide, cancel or adjustment runs, all touch input is ignored. The
		// gesture detector is consulted only otherwise, and when it consumes the event the manual
		// handling below is skipped. The event is always reported as handled.
		if ((mode != MODE.SLIDE_AUTO_PREVIOUS) && (mode != MODE.SLIDE_AUTO_NEXT) && (mode != MODE.SLIDE_CANCEL_PREVIOUS) && (mode != MODE.SLIDE_CANCEL_NEXT) && 
			(mode != MODE.ZOOM_AUTO_ADJUST) && !mGesDetect.onTouchEvent(event))
		{
			
			try{ 
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
					
					case MotionEvent.ACTION_DOWN:
						
						// Only an idle panel starts a new gesture, resetting offsets and
						// velocities against the new start point.
						if (mode == MODE.NOTHING) {
							mode = MODE.DOWN;
							_dragStart.set(event.getX(), event.getY());
							vy = 0;
							vx = 0;
							dy = 0;
							dx = 0;
						}
						break;
					case MotionEvent.ACTION_POINTER_DOWN:
						if (verbose) Log.i(this.getClass().getName(), "ACTION_POINTER_DOWN mode="+mode+", id="+event.getAction());
						if (mode == MODE.NOTHING || mode == MODE.DOWN || mode == MODE.DRAG) {
							oldDist = spacing(event);
							// A second finger starts a pinch only when the fingers are farther
							// apart than SMALL_VALUE; the old scale and the center's offset from
							// the display corner become the zoom baseline.
							if (oldDist > SMALL_VALUE) {
								PageDisplay currdisplay = book.getCurrentDisplay();
								oldScale = currdisplay.getScale();
								setMidPoint(centerPoint, event);
								fromLeft = centerPoint.x - currdisplay.getLeft();
								fromTop = centerPoint.y - currdisplay.getTop();								
								mode = MODE.PINCH_ZOOM;
							}
						}
						break;
						
					case MotionEvent.ACTION_UP:
					// Lifting any finger ends the current gesture.
					case MotionEvent.ACTION_POINTER_UP: {
						if (mode == MODE.SLIDE_MANUAL_PREVIOUS) {
							// A slide to the previous page completes only if the last move was not
							// backwards and dx reached SLIDE_THRESHOLD of the scaled page width;
							// for example, width 1000 and threshold 0.3 need dx of at least 300.
							if (vx >= 0 && dx >= book.getCurrentDisplay().getScaledWidth() * MainActivity.SLIDE_THRESHOLD) {
								mode = MODE.SLIDE_AUTO_PREVIOUS;
							} else {
								mode = MODE.SLIDE_CANCEL_PREVIOUS;
							}
						} else if (mode == MODE.SLIDE_MANUAL_NEXT) {
							if (vx <= 0 && -dx >= book.getCurrentDisplay().getScaledWidth() * MainActivity.SLIDE_THRESHOLD) {
								mode = MODE.SLIDE_AUTO_NEXT;
							} else {
								mode = MODE.SLIDE_CANCEL_NEXT;
							}
						} else if (mode == MODE.PINCH_ZOOM) {
							// After a pinch, mode stays NOTHING unless the display must be
							// animated back into bounds or to the default scale.
							mode = MODE.NOTHING;
							if (checkForAutoAdjust(book.getCurrentDisplay())) {
								mode = MODE.ZOOM_AUTO_ADJUST;
							}
						} else {
							mode = MODE.NOTHING;
						}
						break;
					}								
					
					case MotionEvent.ACTION_MOVE: { 
						if (verbose) Log.i(this.getClass().getName(), "ACTION_MOVE mode="+mode);
						
						PageDisplay currdisplay = book.getCurrentDisplay();
						if (mode == MODE.PINCH_ZOOM) {
							// pinch zooming
							float newDist = spacing(event);
							if (newDist > SMALL_VALUE) {
								setMidPoint(centerPoint, event);		
								// The zoom is the ratio of the current to the starting finger
								// spacing, capped so the scale never exceeds MAX_ZOOM; for
								// example, oldScale 2, MAX_ZOOM 4 and a spacing ratio of 3 give
								// zoom 2.
								float zoom = newDist / oldDist;
								if (oldScale * zoom > MainActivity.MAX_ZOOM)
									zoom = MainActivity.MAX_ZOOM / oldScale;
								// Scaling the saved offsets by the same zoom keeps the page point
								// under the pinch center fixed.
								currdisplay.setPosition(centerPoint.x - fromLeft*zoom, centerPoint.y - fromTop*zoom, oldScale*zoom);		   
							}
							
						} else {
							// vx and vy become the per-event drag step.
							int lastmove_dx = dx;
							int lastmove_dy = dy;
							dx = (int)(event.getX() - _dragStart.x); 
							dy = (int)(event.getY() -_dragStart.y); 
						 
							vx = dx - lastmove_dx;
							vy = dy - lastmove_dy;
							
							if (mode == MODE.DOWN) {
								// Past MOVE_THRESHOLD, a rightward move slides to the previous
								// page only if the display's left edge would come onto the screen,
								// and a leftward move slides to the next page only if its right
								// edge would; both need a book size above one. Otherwise the move
								// becomes a drag only when the scaled page overflows the view.
								if (Math.abs(dx) > MainActivity.MOVE_THRESHOLD || Math.abs(dy) > MainActivity.MOVE_THRESHOLD) {
									if (dx > 0 && currdisplay.getLeft() + dx > 0 && book.getSize() > 1) {
										// calculate which page to go to
										destPage = book.getPreviousPageIndex();
										mode = MODE.SLIDE_MANUAL_PREVIOUS;
										
									} else if (dx < 0 && currdisplay.getRight() + dx < this.getWidth() && book.getSize() > 1) {
										// calculate which page to go to
										destPage = book.getNextPageIndex();
										mode = MODE.SLIDE_MANUAL_NEXT;
												
									} else if (this.getWidth() < currdisplay.getScaledWidth() || this.getHeight() < currdisplay.getScaledHeight()) {
										// drag
										mode = MODE.DRAG;
									}
								}
							}
						 
							// Each clamp stops a page edge at the view edge: a move toward an edge
							// already inside the view is dropped, and one that would overshoot is
							// trimmed so the edge sits exactly on the view border.
							if (mode == MODE.DRAG) {										
								// drag
								float newleft = currdisplay.getLeft() + vx ;
								float newtop = currdisplay.getTop() + vy;
								if (vx > 0) {
									// try to move right, we don't want blank sections to be shown
									if (currdisplay.getLeft() >= 0) {
										newleft = currdisplay.getLeft();
									} else if (newleft >= 0) {
										newleft = 0;
									}
								} else if (vx < 0) {
									// try to move left, we don't want blank sections to be shown
									if (currdisplay.getRight() <= this.getWidth()) {
										newleft = currdisplay.getLeft();
									} else if (currdisplay.getScaledWidth() + newleft <= this.getWidth()) {
										newleft = getWidth() - currdisplay.getScaledWidth();
									}
								}
								if (vy > 0) {
									// try to move down, we don't want blank sections to be shown
									if (currdisplay.getTop() >= 0) {
										newtop = currdisplay.getTop();
									} else if (newtop >= 0) {
										newtop = 0;
									}
								} else if (vy < 0) {
									// try to move up, we don't want blank sections to be shown
									if (currdisplay.getBottom() <= this.getHeight()) {
										newtop = currdisplay.getTop();
									} else if (currdisplay.getScaledHeight() + newtop <= this.getHeight()) {
										newtop = getHeight() - currdisplay.getScaledHeight();
									}
								}							 
								currdisplay.setPosition(newleft, newtop, currdisplay.getScale());
							}
						}
					}	                
	         	}
				
			}catch (Exception e) { 
				Log.e(TAG, e.getMessage()); 
			} 
		}		
    		
		return true; 
	}
	
	/**
	 * Reads pointers 0 and 1, so it needs two pointers down.
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float)Math.sqrt(x * x + y * y);	
    }
	
	/**
	 * Writes into the given point to avoid allocating on every move event; it reads pointers 0 and
	 * 1 like spacing.
	 */
	private void setMidPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);	
    }

	/**
	 * Sets destLeft, destTop and destScale, resets adjust_countdown, leaves the display where it
	 * was, and returns whether the target differs from the current position.
	 */
	private boolean checkForAutoAdjust(PageDisplay currdisplay) {
		adjust_countdown = MainActivity.ADJUST_STEPS;
		// Below scale 1 the target is the default position; it is found by restoring the default
		// and then putting the old values back.
		if (currdisplay.getScale() < 1f ) {
			float oldleft = currdisplay.getLeft();
			float oldtop = currdisplay.getTop();
			float oldscale = currdisplay.getScale();
			currdisplay.restoreDefaultPosition(getWidth(), getHeight());
			destLeft = currdisplay.getLeft();
			destTop = currdisplay.getTop();
			destScale = currdisplay.getScale();
			currdisplay.setPosition(oldleft, oldtop, oldscale);
		} else {
			destLeft = currdisplay.getLeft();
			destTop = currdisplay.getTop();
			destScale = currdisplay.getScale();	
			
			// adjust horizontally	
			if (currdisplay.getScaledWidth() >= getWidth()) {
				// the width of the display is larger than the view width
				if (currdisplay.getLeft() > 0) {
					// the left of the display is set to beyond the left of the view
					destLeft = 0;
				} else if (currdisplay.getRight() < getWidth()) {
					// the right of the display is set to beyond the right of the view
					destLeft = getWidth() - currdisplay.getScaledWidth();
				}				
			} else {	
				// the width of the display is not larger than the view width, center it horizontally
				if (currdisplay.getLeft() != ((getWidth() - currdisplay.getScaledWidth()) / 2.0F))
					destLeft = ((getWidth() - currdisplay.getScaledWidth()) / 2.0F);				
			}
			
			// adjust vertically	
			if (currdisplay.getScaledHeight() >= getHeight()) {
				// the height of the display is larger than the view height
				if (currdisplay.getTop() > 0) {
					// the top of the display is set to beyond the top of the view
					destTop = 0;
				} else if (currdisplay.getBottom() < getHeight()) {
					// the bottom of the display is set to beyond the bottom of the view
					destTop = getHeight() - currdisplay.getScaledHeight();
				}
			} else {	
				// the height of the display is not larger than the view height, center it vertically
				if (currdisplay.getTop() != ((getHeight() - currdisplay.getScaledHeight()) / 2.0F))
					destTop = ((getHeight() - currdisplay.getScaledHeight()) / 2.0F);
			}
		}
		if (destLeft != currdisplay.getLeft() || destTop != currdisplay.getTop() || destScale != currdisplay.getScale()) {
			return true;
		}
		return false;
	}

	/**
	 * Taps, long presses and double taps arrive here through mGesDetect before onTouchEvent's own
	 * handling.
	 */
	private class BookGestureDetector extends  GestureDetector.SimpleOnGestureListener {
		
	    @Override
	    public boolean onSingleTapConfirmed(MotionEvent me) { 
	        // event when a single tap occurs 
	        boolean handled = false;
	        // Taps act only when the panel is idle or just pressed: bookmarks are deleted, notes
	        // shown, and links dispatched by type, with index links sliding through changeToPage.
	        if (mode == MODE.NOTHING || mode == MODE.DOWN)  {
	        	PageDisplay currdisplay = book.getCurrentDisplay();
				PageItem selecteditem = currdisplay.getTappedItem(me.getX(), me.getY());  
				if (selecteditem != null) {
					if (selecteditem instanceof BookmarkItem) {
						gv.deleteBookmark((BookmarkItem)selecteditem);
						handled = true;
		            	
					} else if (selecteditem instanceof NoteItem) {
						NoteItem item = (NoteItem)selecteditem;
						gv.showNote(item);
						handled = true;
						
					} else if (selecteditem instanceof LinkItem) {
						LinkItem litem = (LinkItem)selecteditem;
						
						if (litem.type.equals("index")) {
							changeToPage(litem.gotopage);
							
						} else if (litem.type.equals("url")) {
	            			gv.goToURL(litem.url);
	            			
						} else if (litem.type.equals("sound") || litem.type.equals("video")) {
	            			gv.playVideo(litem);
	            			
						}
						// A link of any other type still counts as handled, so the tap is
						// consumed.
						handled = true;
					}
	            }
	        }
	        return handled;
		}        
		    
	    @Override 
	    public void onLongPress(MotionEvent event) { 
	    	if (mode == MODE.NOTHING || mode == MODE.DOWN) {
	    		PageDisplay currdisplay = book.getCurrentDisplay();
	    		currdisplay.addNote(event.getX(), event.getY());
	    	}
	    } 
	 
	    @Override 
	    public boolean onDoubleTap(MotionEvent event) { 
		    if (verbose) Log.d(TAG,"Double Tap Detected ...");
		    
	    	PageDisplay currdisplay = book.getCurrentDisplay();
			
			// This offset from the corner, scaled by zoom, is later placed at the view center.
			fromLeft = event.getX() - currdisplay.getLeft();
			fromTop = event.getY() - currdisplay.getTop();
			 
			// adjust scaling
			float oldleft = currdisplay.getLeft();
			float oldtop = currdisplay.getTop();
			float oldscale = currdisplay.getScale();
			float zoom;
			if (MainActivity.DOUBLE_TAP_ZOOM * oldscale > MainActivity.MAX_ZOOM )
				zoom = MainActivity.MAX_ZOOM / oldscale;
			else
				zoom = MainActivity.DOUBLE_TAP_ZOOM;
        	
			// When the cap leaves almost no room to zoom (a factor of 1.1 or less), the double tap
			// resets to the default position instead; for example, scale 3.8 with MAX_ZOOM 4 gives
			// zoom about 1.05.
			if (zoom <= 1.1f) {
				currdisplay.restoreDefaultPosition(getWidth(), getHeight());
			} else {
				currdisplay.setPosition(getWidth()/2.0F - fromLeft*zoom, getHeight()/2.0F - fromTop*zoom, oldscale*zoom);        	
			}
			
			// compute the target position, then animate to it from the old one
	    	checkForAutoAdjust(currdisplay);
			currdisplay.setPosition(oldleft, oldtop, oldscale); 
			mode = MODE.ZOOM_AUTO_ADJUST;
			return true; 
	    } 
	 
	 
	} 	
	
    /**
     * Needs surfaceCreated to have run, because book is used without a null check here.
     */
    public void setFlipPage(boolean isFlipPage) {
    	book.setFlipPage(isFlipPage);
	}

	/**
	 * Returns false before the surface has supplied a book.
	 */
	public boolean isFlipPage() {
		return book == null ? false : book.isFlipPage() ;
	}
    
}
