package com.example.zoompage2.cache;

/**
 * Held by Loader; pages keep their own bitmaps, so nothing is stored here.
 */
public class MemoryCache {
}
