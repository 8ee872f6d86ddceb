/*
 * Shows a fixed list of category labels in a list fragment. A new fragment is made through
 * newInstance, which stores a position in the arguments Bundle. onCreate reads that position back.
 * onActivityCreated then fills an ArrayAdapter from createDataList once the host activity exists.
 */
package com.prilano.store;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import com.quaranix.vl.patch2.R;

import java.util.ArrayList;
import java.util.List;

public class ListFragmentCategories extends ListFragment {

	private int position;
	
	private static final String ARG_POSITION = "position";

	/**
	 * The position goes into the arguments Bundle rather than a constructor field because Android
	 * keeps fragment arguments when it recreates the fragment. This means onCreate can always read
	 * the value back.
	 */
	public static ListFragmentCategories newInstance(int position) {
		ListFragmentCategories f = new ListFragmentCategories();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This relies on the fragment having been built by newInstance. Without arguments,
		// getArguments() returns null and this line throws.
		position = getArguments().getInt(ARG_POSITION);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Each row inflates listfragment_categories and puts its string into the TextView with id
		// text. The adapter is attached first and filled afterwards; addAll notifies the list, so
		// the rows still appear.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				R.layout.listfragment_categories, R.id.text);
		setListAdapter(adapter);
		adapter.addAll(createDataList(10));
	}
	
	/**
	 * Returns fourteen fixed labels, shown in exactly this order.
	 */
	private static List<String> createDataList(int counts) {
		List<String> list = new ArrayList<String>();
		list.add("\u0e01\u0e32\u0e23\u0e17\u0e48\u0e2d\u0e07\u0e40\u0e17\u0e35\u0e48\u0e22\u0e27");
		list.add("\u0e01\u0e32\u0e23\u0e17\u0e33\u0e2d\u0e32\u0e2b\u0e32\u0e23");
		list.add("\u0e04\u0e23\u0e2d\u0e1a\u0e04\u0e23\u0e31\u0e27&\u0e04\u0e27\u0e32\u0e21\u0e2a\u0e31\u0e21\u0e1e\u0e31\u0e19\u0e18\u0e4c");
		list.add("\u0e04\u0e2d\u0e21\u0e1e\u0e34\u0e27\u0e40\u0e15\u0e2d\u0e23\u0e4c&\u0e40\u0e17\u0e04\u0e42\u0e19\u0e42\u0e25\u0e22\u0e35");
		list.add("\u0e0a\u0e35\u0e27\u0e30\u0e1b\u0e23\u0e30\u0e27\u0e31\u0e15\u0e34&\u0e2d\u0e31\u0e15\u0e0a\u0e35\u0e27\u0e1b\u0e23\u0e30\u0e27\u0e31\u0e15\u0e34");
		list.add("\u0e18\u0e38\u0e23\u0e01\u0e34\u0e08&\u0e40\u0e28\u0e23\u0e29\u0e10\u0e01\u0e34\u0e08");
		list.add("\u0e19\u0e27\u0e19\u0e34\u0e22\u0e32\u0e22&\u0e04\u0e2d\u0e25\u0e40\u0e25\u0e47\u0e01\u0e0a\u0e31\u0e19\u0e27\u0e23\u0e23\u0e13\u0e01\u0e23\u0e23\u0e21");
		list.add("\u0e1b\u0e23\u0e30\u0e27\u0e31\u0e15\u0e34\u0e28\u0e32\u0e2a\u0e15\u0e23\u0e4c");
		list.add("\u0e20\u0e32\u0e29\u0e32\u0e15\u0e48\u0e32\u0e07\u0e1b\u0e23\u0e30\u0e40\u0e17\u0e28&\u0e2a\u0e37\u0e2d\u0e2a\u0e32\u0e23\u0e01\u0e32\u0e23\u0e40\u0e23\u0e35\u0e22\u0e19\u0e01\u0e32\u0e23\u0e2a\u0e2d\u0e19");
		list.add("\u0e27\u0e34\u0e17\u0e22\u0e32\u0e28\u0e32\u0e2a\u0e15\u0e23\u0e4c&\u0e04\u0e13\u0e34\u0e15\u0e28\u0e32\u0e2a\u0e15\u0e23\u0e4c");
		list.add("\u0e28\u0e32\u0e2a\u0e19\u0e32");
		list.add("\u0e2a\u0e38\u0e02\u0e20\u0e32\u0e1e\u0e01\u0e32\u0e22&\u0e08\u0e34\u0e15");
		list.add("\u0e2b\u0e19\u0e31\u0e07\u0e2a\u0e37\u0e2d\u0e01\u0e32\u0e23\u0e4c\u0e15\u0e39\u0e19&\u0e19\u0e34\u0e22\u0e32\u0e22\u0e20\u0e32\u0e1e");
		list.add("\u0e2b\u0e19\u0e31\u0e07\u0e2a\u0e37\u0e2d\u0e40\u0e14\u0e47\u0e01");
		return list;
	}

}
