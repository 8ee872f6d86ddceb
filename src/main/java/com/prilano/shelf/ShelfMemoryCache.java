/*
 * Keeps decoded cover bitmaps in memory, keyed by URL, in a map that several threads may share.
 */
package com.prilano.shelf;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Covers already decoded, by URL. A null bitmap is not kept.
 */
public class ShelfMemoryCache {

	/**
	 * A synchronized map, so get and put from different threads do not corrupt it.
	 */
	private Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	/**
	 * Gives null for a URL never put.
	 */
	public Bitmap get(String pUrl) {
		return cache.get(pUrl);
	}

	public void put(String pUrl, Bitmap pBitmap) {
		// A null bitmap leaves any earlier entry for that URL in place instead of removing it.
		if (pBitmap != null)
			cache.put(pUrl, pBitmap);
	}
}
