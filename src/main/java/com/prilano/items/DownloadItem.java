/*
 * Record pairing a book code with the Future and runnable of one download task submitted to the
 * executor.
 */
package com.prilano.items;

import java.util.concurrent.Future;

public class DownloadItem {

	public String vBookCode;
	public Future vFuture;
	public Object vObject;

	public DownloadItem(String pBookCode, Future pFuture, Object pObject) {

		vBookCode = pBookCode;
		vFuture = pFuture;
		vObject = pObject;

	}

}
