/*
 * Record holding a book code, a page name, a task's Future and an associated object, all in public
 * mutable fields.
 */
package com.prilano.items;

import java.util.concurrent.Future;

public class LoaderItem {

	public String vBookCode;
	public String vNamePage;
	public Future vFuture;
	public Object vObject;

	public LoaderItem(String pBookCode, String pNamePage, Future pFuture, Object pObject) {

		vBookCode = pBookCode;
		vNamePage = pNamePage;
		vFuture = pFuture;
		vObject = pObject;

	}

}
