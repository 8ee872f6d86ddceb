package com.prilano.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The bookmark list; each row keeps its actions at a fixed width beside the page entry.
 */
public class SwipeListView extends ListView {

	public SwipeListView(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}
}
