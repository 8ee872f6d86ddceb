/*
 * Works out where a cover downloaded from a URL is stored, inside myConfig.internalStorageShelf.
 */
package com.prilano.shelf;

import android.content.Context;

import com.prilano.configs.myConfig;

import java.io.File;

/**
 * Downloaded covers on disk, in the shelf folder, one file per URL.
 */
public class ShelfFileCache {

	private File cacheDir;

	public ShelfFileCache(Context pContext) {
		// The folder comes from myConfig only, and the context is not used.
		cacheDir = new File(myConfig.internalStorageShelf);
	}

	/** The file may not exist yet; the caller downloads into it. */
	public File getFile(String pUrl) {
		// Made again on every call, so a shelf folder deleted in the meantime is back before the
		// caller writes.
		cacheDir.mkdirs();
		// The file name is the URL's String hash code in decimal, and a negative hash gives a name
		// such as -123.
		return new File(cacheDir, String.valueOf(pUrl.hashCode()));
	}
}
