/*
 * Renders list and grid adapters inside bare host activities rather than the screens that normally
 * hold them. The categories fragment is attached to a FragmentActivity and read through its list
 * adapter. Both grid adapters are built over three empty Item objects and their row popup menus
 * are driven directly. The menu adapter's five rows and LibraryAdapter over a library cursor are
 * checked for text and icons.
 */
package com.prilano.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.prilano.AppTestBase;
import com.prilano.adapter.LibraryAdapter;
import com.prilano.database.Database;
import com.prilano.other.MyMenuAdapter;
import com.prilano.settings.Item;
import com.prilano.settings.Login;
import com.quaranix.vl.patch2.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class ListPartsTest extends AppTestBase {

	@Test
	public void categoriesListRendersItsRows() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ListFragmentCategories categories = ListFragmentCategories.newInstance(0);
		// executePendingTransactions runs the commit at once, so the fragment's list adapter
		// exists when it is read.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, categories).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		ListAdapter rows = categories.getListAdapter();
		// The fragment built with 0 lists 14 categories.
		assertEquals(14, rows.getCount());
		View row = rows.getView(0, null, new FrameLayout(host));
		// Each row's text view shows the adapter item at that position.
		assertEquals(rows.getItem(0), ((TextView) row.findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void gridRowsAnswerTheirPopupMenu() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The items are default-constructed, so rows must render with no data set.
		ArrayList<Item> items = new ArrayList<Item>(Arrays.asList(new Item(), new Item(), new Item()));
		android.widget.ArrayAdapter<?>[] grids = { new FragmentGridViewHomeAdapter(host, R.layout.item_fragment_gridview_home_adapter, items),
				new FragmentGridViewTopPaidAdapter(host, R.layout.item_fragment_gridview_toppaid_adapter, items) };
		for (android.widget.ArrayAdapter<?> grid : grids) {
			// Row 2 is used so the toast shows the row's position: the first menu entry gives "2 :
			// item_1".
			View row = grid.getView(2, null, new FrameLayout(host));
			row.findViewById(R.id.img_menu).performClick();
			PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
			assertEquals(4, menu.getMenu().size());
			// The listener is called directly with a menu item, which needs no shown popup.
			shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
			assertEquals("2 : item_1", ShadowToast.getTextOfLatestToast());
			shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(3));
			assertEquals("999 : item_4", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void menuAndLibraryAdaptersRenderTheirRows() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		MyMenuAdapter menu = new MyMenuAdapter(host);
		assertEquals(5, menu.getCount());
		String[] names = { "Book Store", "My Library", "Book Cover", "Book Spine", "Book Detail" };
		for (int i = 0; i < names.length; i++) {
			// A null parent is accepted by this adapter.
			View row = menu.getView(i, null, null);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.txt)).getText().toString());
			assertNotNull(((ImageView) row.findViewById(R.id.images)).getDrawable());
		}

		Database d = db();
		d.onInsertLibrary("Stand-in", server.getUrl());
		// The settings-package Login serves as the context that LibraryAdapter needs.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// LibraryAdapter reads the library cursor from index 1 of the fetch result.
		LibraryAdapter libraries = new LibraryAdapter(login, (Cursor) d.onFetchLibrary(null)[1]);
		assertEquals(1, libraries.getCount());
		View row = libraries.getView(0, null, new FrameLayout(login));
		assertEquals("Stand-in", ((TextView) row.findViewById(R.id.vTxtName)).getText().toString());
		// The database is closed only after the row is read, since the adapter's cursor comes from
		// it.
		d.close();
	}
}
