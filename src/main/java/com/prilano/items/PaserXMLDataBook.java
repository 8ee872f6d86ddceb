/*
 * Gathers book records as thirteen parallel lists of strings, one list per attribute such as code,
 * name, cover or download URL. Each set method appends to its list, so a record is built by
 * calling every setter once. Entries line up by index only if no setter is skipped or repeated.
 * The get methods return the live lists, not copies, so a caller's changes show up here.
 */
package com.prilano.items;

import android.util.Log;

import java.util.ArrayList;

public class PaserXMLDataBook {
	/**
	 * Each list starts empty and is never replaced, so a get method never returns null.
	 */
	private ArrayList<String> code = new ArrayList<String>();
	private ArrayList<String> name = new ArrayList<String>();
	private ArrayList<String> category = new ArrayList<String>();
	private ArrayList<String> author = new ArrayList<String>();
	private ArrayList<String> publisher = new ArrayList<String>();
	private ArrayList<String> online = new ArrayList<String>();
	private ArrayList<String> borrowed = new ArrayList<String>();
	private ArrayList<String> borrowedExpire = new ArrayList<String>();
	private ArrayList<String> description = new ArrayList<String>();
	private ArrayList<String> license = new ArrayList<String>();
	private ArrayList<String> cover = new ArrayList<String>();
	private ArrayList<String> sidecover = new ArrayList<String>();
	private ArrayList<String> downloadUrl = new ArrayList<String>();

	 
	
	public ArrayList<String> getCode() {
		return code;
	}

	/**
	 * Appends like the other setters, but catches any exception from the add and only logs it, so
	 * the call itself never throws.
	 */
	public void setCode(String code) {
		
		try {
			this.code.add(code);
		} catch (Exception e) {
			Log.e("", "");
		}
		
	}

	public ArrayList<String> getName() {
		return name;
	}

	/**
	 * Name entries, like all others, may be null or duplicates, because nothing here filters them.
	 */
	public void setName(String name) {
		this.name.add(name);
	}

	public ArrayList<String> getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category.add(category);
	}

	public ArrayList<String> getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author.add(author);
	}

	public ArrayList<String> getPublisher() {
		return publisher;
	}

	public void setPublisher(String publisher) {
		this.publisher.add(publisher);
	}

	public ArrayList<String> getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online.add(online);
	}

	public ArrayList<String> getBorrowed() {
		return borrowed;
	}

	public void setBorrowed(String borrowed) {
		this.borrowed.add(borrowed);
	}

	public ArrayList<String> getBorrowedExpire() {
		return borrowedExpire;
	}

	public void setBorrowedExpire(String borrowedExpire) {
		this.borrowedExpire.add(borrowedExpire);
	}

	public ArrayList<String> getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description.add(description);
	}

	public ArrayList<String> getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license.add(license);
	}

	public ArrayList<String> getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover.add(cover);
	}

	public ArrayList<String> getSidecover() {
		return sidecover;
	}

	public void setSidecover(String sidecover) {
		this.sidecover.add(sidecover);
	}

	public ArrayList<String> getDownloadUrl() {
		return downloadUrl;
	}

	/**
	 * A download URL is added as given, and nothing here checks its form.
	 */
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl.add(downloadUrl);
	}

}
