/*
 * Records a bookmarked page number with an optional code; the one-argument constructor leaves
 * vBookCode null.
 */
package com.example.zoompage2.pageitem;

public class BookmarkItem extends PageItem{
	public int pageNum;
	public String vBookCode;
	public BookmarkItem(int pPageNum){
		this.pageNum=pPageNum;
	}
	
	public BookmarkItem(int pPageNum,String pBookCode){
		this.pageNum=pPageNum;
		this.vBookCode=pBookCode;
	}
}
