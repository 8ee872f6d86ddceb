/*
 * Collects a page count and four growing lists of strings. Each set method appends its argument
 * instead of replacing anything, so two calls leave two entries. The get methods return the live
 * lists, so a caller's changes show up here. The count is stored separately and is never checked
 * against the list sizes.
 */
package com.prilano.items;

import java.util.ArrayList;

public class PagesParserXMLData {
	private int pageCount = 0;
	private ArrayList<String> fpage = new ArrayList<String>();
	private ArrayList<String> fdata = new ArrayList<String>();
	private ArrayList<String> fmini = new ArrayList<String>();
	private ArrayList<String> fsections = new ArrayList<String>();

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public ArrayList<String> getFpage() {
		return fpage;
	}

	public void setFpage(String pFpage) {
		this.fpage.add(pFpage);
	}

	public ArrayList<String> getFdata() {
		return fdata;
	}

	public void setFdata(String pFdata) {
		this.fdata.add(pFdata);
	}

	public ArrayList<String> getFmini() {
		return fmini;
	}

	public void setFmini(String pFmini) {
		this.fmini.add(pFmini);
	}
	
	public ArrayList<String> getFsections() {
		return fsections;
	}

	public void setFsections(String pFsections) {
		this.fsections.add(pFsections);
	}
	

}
