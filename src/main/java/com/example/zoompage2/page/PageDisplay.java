/*
 * Base for on-screen page layouts: holds the position (left, top) and zoom scale that subclasses
 * draw from, and derives right and bottom from their scaled size. It also provides slide
 * transitions by briefly shifting a display and redrawing it.
 */
package com.example.zoompage2.page;

import android.graphics.Canvas;
import android.util.Log;

import com.example.zoompage2.pageitem.PageItem;

public abstract class PageDisplay {
	boolean drawing;
	float left;
	float top;
	float scale;
	
	public PageDisplay() {
		drawing = false;
	}
	
	/**
	 * 실제 dimension을 얻어옴
	 */
	public abstract float getScaledWidth();
	public abstract float getScaledHeight();
	
	public float getLeft() { return left; }
	public float getTop() { return top; }
	public float getScale() { return scale; }
	public float getRight() { return left + getScaledWidth(); }
	public float getBottom() { return top + getScaledHeight(); }
	public void setPosition(float l, float t, float s) {
		// Polls every millisecond until the drawing flag clears, so a frame never sees a
		// half-updated position.
		while (drawing) {
			try {
				Thread.sleep(1);
			} catch (Exception e) {
				Log.e("PageDisplay", e.getMessage()); 
			}
		}
		
		left = l;
		top = t;
		scale = s;
	}
	
	public abstract void draw(Canvas canvas); 
	public abstract void drawFlipPrevious(Canvas canvas, PageDisplay prev, float dx);
	public abstract void drawFlipNext(Canvas canvas, PageDisplay next, float dx);
	public abstract PageItem getTappedItem(float x, float y);
	public abstract void addNote(float x, float y);
	public abstract void restoreDefaultPosition(float screenWidth, float screenHeight);

	public void drawSlidePrevious(Canvas canvas, PageDisplay prev, float dx) {
		draw(canvas);
		if (dx > 0) {
			float l = prev.left;
			// Places prev so its right edge sits at dx, e.g. width 1000 and dx 300 span -700 to
			// 300, then restores its left.
			prev.setPosition(-prev.getScaledWidth() + dx, prev.top, prev.scale);
			prev.draw(canvas);
			prev.setPosition(l, prev.top, prev.scale);
		}
	}
	
	public void drawSlideNext(Canvas canvas, PageDisplay next, float dx) {
		next.draw(canvas);
		if (dx < 0) {
			float l = left;
			left += dx;
			draw(canvas);
			left = l;
		} else {
			draw(canvas);
		}
	}
}
