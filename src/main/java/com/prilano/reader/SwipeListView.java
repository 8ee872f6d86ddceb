/*
 * A ListView that adds nothing of its own, so layouts can name it as their own class.
 */
package com.prilano.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The bookmark list of BookMark's layout.
 */
public class SwipeListView extends ListView {

	/**
	 * This two-argument form is the one the layout inflater calls.
	 */
	public SwipeListView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}
}
