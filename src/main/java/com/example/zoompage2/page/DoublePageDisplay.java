/*
 * Lays out two pages side by side around a shared spine, animates page turns between spreads, and
 * maps screen taps to a page. Every size below is multiplied by the inherited scale and placed
 * from left and top. A missing page on either side is drawn as a grey block as wide as the present
 * page, so leftPage and rightPage may not both be null.
 */
package com.example.zoompage2.page;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.example.zoompage2.pageitem.PageItem;
import com.prilano.globalvars.MyApp;

public class DoublePageDisplay extends PageDisplay {
	PageObject leftPage;
	PageObject rightPage;
	
	public DoublePageDisplay(PageObject pLeftPage, PageObject pRightPage) {
		leftPage = pLeftPage;
		rightPage = pRightPage;
	}

	/**
	 * Puts the spine at the screen centre: with a 1080-wide screen and a 500-wide left slot, left
	 * becomes 40 and the spine 540. scale must be set before getScaledHeight is used for top.
	 */
	public void restoreDefaultPosition(float screenWidth, float screenHeight) {
		scale = 1f;
		PageObject pg = (leftPage != null) ? leftPage : rightPage;
		left = screenWidth / 2 - pg.getWidth();
		top = (screenHeight - getScaledHeight()) / 2;
	}
	
	public float getScaledWidth() {
		
		// A missing page takes the other page's width, so the grey block keeps the spread
		// symmetric.
		if (leftPage == null) {
			return scale * 2 * rightPage.getWidth();
		} else if (rightPage == null) {
			return scale * 2 * leftPage.getWidth();
		} else {
			return scale * (leftPage.getWidth() + rightPage.getWidth());
		}
		
	}
	
	public float getScaledHeight() {
		
		if (leftPage == null) {
			return scale * rightPage.getHeight();
		} else if (rightPage == null) {
			return scale * leftPage.getHeight();
		} else {
			// The taller page sets the height; the shorter one is centred vertically when drawn.
			return scale * Math.max(leftPage.getHeight(), rightPage.getHeight());
		}
		
	}
	
	public void draw(Canvas canvas) {
		drawing = true;
		
		drawLeftPage(canvas);
		drawRightPage(canvas);

		drawing = false;
	}
	
	protected void drawLeftPage(Canvas canvas) {
		
		if (leftPage == null) {
			// draw grey page
			drawCoverPage(canvas, left, top, left + scale * rightPage.getWidth(), getBottom());
		} else {
			float lwidth = scale * leftPage.getWidth();
			float lheight = scale * leftPage.getHeight();
			float height_offset = (getScaledHeight() - lheight) / 2;
			
			canvas.drawBitmap(leftPage.getBitmap(), null,
						new RectF(left, top + height_offset,
							left + lwidth, top + height_offset + lheight), null);
			leftPage.drawItems(canvas, left, top + height_offset, scale, 1);
		}
	}
	
	protected void drawRightPage(Canvas canvas) {
		
		if (rightPage == null) {
			drawCoverPage(canvas, left + scale * leftPage.getWidth(), top, getRight(), getBottom());
		} else {
			float rheight = scale * rightPage.getHeight();
			float height_offset = (getScaledHeight() - rheight) / 2;
			
			// The right edge is getRight, so this page fills whatever width is left after the left
			// slot.
			canvas.drawBitmap(rightPage.getBitmap(), null,
					new RectF(left + getLeftWidth(), top + height_offset,
							getRight(), top + height_offset + rheight), null);
			rightPage.drawItems(canvas, left + getLeftWidth(), top + height_offset, scale, 1);
		}
	}
	
	private void drawCoverPage(Canvas canvas, float left, float top, float right, float bottom) {
		Paint p = new Paint();
		p.setColor(Color.GRAY);
		canvas.drawRect(left, top, right, bottom, p);
	}
	
	/**
	 * Draws the left slot squeezed between left+dx and the spine; item x positions shrink by
	 * (d-dx)/d, so d=500 and dx=200 give a 300-wide page and a factor of 0.6.
	 */
	private void drawFlipLeftPage(Canvas canvas, float dx) {
		float d = getLeftWidth();
		
		if (leftPage == null) {
			drawCoverPage(canvas, left + dx, top, left + d, getBottom());
		} else {
			float lheight = scale * leftPage.getHeight();
			float height_offset = (getScaledHeight() - lheight) / 2;
			
			canvas.drawBitmap(leftPage.getBitmap(), null,
					new RectF(left + dx, top + height_offset, left + d, top + height_offset + lheight), null);
			leftPage.drawItems(canvas, left + dx, top + height_offset, scale, (d - dx) / d);
		}
	}
	
	/**
	 * Draws the right slot growing out of the spine to width dx, items compressed by dx/d, where d
	 * is the left slot's width.
	 */
	private void drawFlipRightPage(Canvas canvas, float dx) {
		float d = getLeftWidth();
		float middlePoint = left + d;
		
		if (rightPage == null) {
			drawCoverPage(canvas, middlePoint, top, middlePoint + dx, getBottom());
		} else {
			float rheight = scale * rightPage.getHeight();
			float height_offset = (getScaledHeight() - rheight) / 2;
			
			canvas.drawBitmap(rightPage.getBitmap(), null,
					new RectF(middlePoint, top + height_offset, middlePoint + dx, top + height_offset + rheight), null);
			rightPage.drawItems(canvas, middlePoint, top + height_offset, scale, (dx) / d);
		}
	}
	
	private float getLeftWidth() {
		return (leftPage == null) ? (scale * rightPage.getWidth()) : (scale * leftPage.getWidth());
	}
	
	/**
	 * Positive dx is a rightward drag. Up to the left slot's width, prev is drawn underneath while
	 * this left page folds toward the spine. Past it, prev must be a DoublePageDisplay whose right
	 * page unfolds to width dx minus leftWidth, e.g. 150 for dx 650 and width 500.
	 */
	public void drawFlipPrevious(Canvas canvas, PageDisplay prev, float dx) {
		
		if (dx <= 0) {
			draw(canvas);
		} else {
			float leftWidth = getLeftWidth();
			
			if (dx <= leftWidth) { // flipping left page
				prev.draw(canvas);
				drawRightPage(canvas);
				if (dx < leftWidth) drawFlipLeftPage(canvas, dx);
			} else { // flip DoublePages
				DoublePageDisplay prevPage = (DoublePageDisplay)prev;
				drawRightPage(canvas);
				prevPage.drawLeftPage(canvas);
				prevPage.drawFlipRightPage(canvas, dx - leftWidth);
			}
		}
	}
	
	/**
	 * Mirror for a leftward drag: this right page first shrinks to width rightWidth+dx, then next,
	 * which must be a DoublePageDisplay, unfolds its left page. With rightWidth 500, dx -650 and a
	 * 500-wide next left slot, the offset is 350, leaving a 150-wide strip.
	 */
	public void drawFlipNext(Canvas canvas, PageDisplay next, float dx) {
		float rightWidth = 0;
		
		if (dx >= 0) {
			draw(canvas);
		} else {
			rightWidth = (rightPage == null) ? (scale * leftPage.getWidth()) : (scale * rightPage.getWidth());

			if (-dx <= rightWidth) { // flipping right page
				next.draw(canvas);
				drawLeftPage(canvas);
				if (-dx < rightWidth) drawFlipRightPage(canvas, rightWidth + dx);
			} else {  // flip DoublePages
				DoublePageDisplay nextPage = (DoublePageDisplay)next;
				drawLeftPage(canvas);
				nextPage.drawRightPage(canvas);
				nextPage.drawFlipLeftPage(canvas, rightWidth + dx + nextPage.getLeftWidth());
			}
		}
	}

	public PageItem getTappedItem(float x, float y) {
		
		if (x < left || x > getRight()) return null;
		
		PageObject page = null;
		float d = getLeftWidth();
		float middlePoint = left + d;
		
		// A tap exactly on the spine counts as the left page.
		if (x <= middlePoint) {
			page = leftPage;
		} else {
			page = rightPage;
		}
		
		// Tapping the grey block of a missing page hits nothing.
		if (page == null) return null;
		
		float lheight = scale * page.getHeight();
		float height_offset = (getScaledHeight() - lheight) / 2;
		float page_top = top + height_offset;
		float page_bottom = page_top + lheight;
		if (y < page_top || y > page_bottom) return null;
		
		float page_left = (page == leftPage) ? left : middlePoint;
		return page.getTappedItem(x - page_left, y - page_top, scale);
	}
	
	public void addNote(float x, float y) {
		float d = getLeftWidth();
		float middlePoint = left + d;
		
		PageObject page = null;
		
		if (x <= middlePoint) {
			page = leftPage;
		} else {
			page = rightPage;
		}
		
		if (page == null) return;
		
		float page_left = (page == leftPage) ? left : middlePoint;
		float height_offset = (getScaledHeight() - scale * page.getHeight()) / 2;
		float page_top = top + height_offset;
		if (y < page_top || y > page_top + scale * page.getHeight()) return;
		
		MyApp myapp = (MyApp)page.context.getApplicationContext();
		// Stores the position as fractions of the drawn page: a 500-wide page at scale 2 tapped
		// 250 past page_left gives 0.25.
		myapp.addNote(page.pageNum, (x - page_left) / (scale * page.getWidth()), (y - page_top) / (scale * page.getHeight()));
		
	}
}
