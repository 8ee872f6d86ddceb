/*
 * Plain data holder for a page; the two-argument constructor sets only pageNum and urlFdata,
 * leaving the other fields null.
 */
package com.example.zoompage2.page;

public class PageInfo {
	public String bookId;
	public String vKey;
	public String urlFdata;
	public String urlFmini;
	public int pageNum;
	
	public PageInfo(String pBookId, String pKey, int pNum, String pUrlFdata, String pUrlFmini){
		bookId = pBookId;
		vKey = pKey;
		pageNum = pNum;
		urlFdata = pUrlFdata;
		urlFmini = pUrlFmini;
	}
	
	public PageInfo(int pNum, String pUrl) {
		pageNum = pNum;
		urlFdata = pUrl;
	}

}
