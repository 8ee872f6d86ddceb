/*
 * Shows one page at the inherited position and scale. Flip transitions squeeze a page
 * horizontally, and taps are converted from screen points to page-local ones.
 */
package com.example.zoompage2.page;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.example.zoompage2.pageitem.PageItem;
import com.prilano.globalvars.MyApp;

public class SinglePageDisplay extends PageDisplay {
	PageObject page;
	
	public SinglePageDisplay(PageObject pPage) {
		page = pPage;
	}
	
	/**
	 * Centres the page on screen at scale 1.
	 */
	public void restoreDefaultPosition(float screenWidth, float screenHeight) {
		scale = 1f;
		left = (screenWidth - getScaledWidth()) / 2;
		top = (screenHeight - getScaledHeight()) / 2;
	}
	
	public float getScaledWidth() {
		return scale * page.getWidth();
	}
	
	public float getScaledHeight() {
		return scale * page.getHeight();
	}
	
	public void draw(Canvas canvas) {
		canvas.drawBitmap(page.getBitmap(), null, new RectF(left, top, getRight(), getBottom()), null);
		page.drawItems(canvas, left, top, scale, 1);
	}
	
	/**
	 * prev must be a SinglePageDisplay; it is drawn from its own left edge out to width dx over
	 * this page, with items compressed by dx over its width.
	 */
	public void drawFlipPrevious(Canvas canvas, PageDisplay prev, float dx) {
		draw(canvas);
		if (dx > 0) {
			SinglePageDisplay prevPage = (SinglePageDisplay)prev;
			canvas.drawBitmap(prevPage.page.getBitmap(), null, new RectF(prevPage.left, prevPage.top, prevPage.left + dx, prevPage.getBottom()), null);
			prevPage.page.drawItems(canvas, prevPage.left, prevPage.top, prevPage.scale, dx / prevPage.getScaledWidth());
		}
	}
	
	public void drawFlipNext(Canvas canvas, PageDisplay next, float dx) {
		next.draw(canvas);
		if (dx < 0) {
			// This page shrinks from the right: width 1000 with dx -400 leaves it 600 wide, with
			// an item factor of 0.6.
			canvas.drawBitmap(page.getBitmap(), null, new RectF(left, top, getRight() + dx, getBottom()), null);
			float width = getScaledWidth();
			page.drawItems(canvas, left, top, scale, (width + dx) / width);
		} else {
			draw(canvas);
		}
	}

	public PageItem getTappedItem(float x, float y) {
		if (x < left || x > getRight() || y < top || y > getBottom()) return null;
		
		return page.getTappedItem(x - left, y - top, scale);
	}
	
	public void addNote(float x, float y) {
		MyApp myapp = (MyApp)page.context.getApplicationContext();
		// Stores the position as fractions of the drawn page size.
		myapp.addNote(page.pageNum, (x - left) / (scale * page.getWidth()), (y - top) / (scale * page.getHeight()));
	}
}
