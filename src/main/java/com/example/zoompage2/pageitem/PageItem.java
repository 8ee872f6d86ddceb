package com.example.zoompage2.pageitem;

/**
 * Something drawn on a page that a tap can hit: a bookmark, a note or a link.
 */
public abstract class PageItem {
}
