/*
 * Public-field record of a page region's edges, type, url, target page and playing flag.
 */
package com.example.zoompage2.pageitem;

public class LinkItem extends PageItem{
	public float left,top,right,bottom;
	public String type,url;
	public int pageNum;
	public int gotopage;
	public boolean playing;
}
