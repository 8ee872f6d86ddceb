/*
 * Covers the shelf screen: cover rows and image loading, the menu's cover, spine and detail
 * layouts, the settings and about dialogs, search into MyShelfSearch, logout, and the book-list
 * XML handler. Most tests start from openShelf and read the first list row through shelfRow.
 * Dialogs are reached through latest, which casts Robolectric's most recent dialog. Outcomes are
 * checked on views, toasts, started intents or the database.
 */
package com.prilano.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilano.AppTestBase;
import com.prilano.database.Database;
import com.prilano.globalvars.MyApp;
import com.prilano.handler.PaserXMLBook;
import com.prilano.settings2.Login;
import com.quaranix.vl.patch2.R;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MyShelfTest extends AppTestBase {

	private static AlertDialog latest() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void listsTheUsersBooksWithTheirCovers() throws Exception {
		final MyShelf shelf = openShelf();
		Database d = db();
		Cursor books = (Cursor) d.onFetchBook()[1];
		// openShelf leaves two books stored for the user.
		assertEquals(2, books.getCount());
		d.close();

		View row = shelfRow(shelf);
		// A cover row has three slots, and with two books the unused third slot is INVISIBLE
		// rather than GONE.
		assertEquals(View.VISIBLE, row.findViewById(R.id.linearlayout_main_imageview_2).getVisibility());
		assertEquals(View.INVISIBLE, row.findViewById(R.id.linearlayout_main_imageview_3).getVisibility());
		// Before any download, the cover is drawn at alpha 60.
		assertEquals(60, ((ImageView) row.findViewById(R.id.imageview_1)).getImageAlpha());
		// The cover loads asynchronously, so the test waits until the drawable's bitmap is 90
		// pixels wide.
		waitFor(() -> ((BitmapDrawable) ((ImageView) shelfRow(shelf).findViewById(R.id.imageview_1)).getDrawable()).getBitmap()
				.getWidth() == 90);
	}

	@Test
	public void aCoverLeftByARecycledRowLoadsForTheRowThatAsksForItNext() throws Exception {
		MyShelf shelf = openShelf();
		final ShelfLoader loader = ((MyApp) shelf.getApplication()).shelfLoader;
		// The query string gives cover URLs that the shelf itself never requested.
		String cover = server.getUrl() + "/files/sidecover/BK003.png?recycled";
		ImageView row = new ImageView(shelf);
		ProgressBar bar = new ProgressBar(shelf);
		// One ImageView asks for BK003 and then BK001, as a recycled row would, so the BK003 load
		// finishes for a view that now wants another cover.
		loader.DisplayImage("BK003", cover, row, bar);
		loader.DisplayImage("BK001", server.getUrl() + "/files/sidecover/BK001.png?recycled", row, bar);
		waitFor(() -> loader.vArrayListFuture.isEmpty());
		final ProgressBar next = new ProgressBar(shelf);
		// A new view asking for the same BK003 cover must still be served; its bar turning
		// INVISIBLE shows that the load completed.
		loader.DisplayImage("BK003", cover, new ImageView(shelf), next);
		waitFor(() -> next.getVisibility() == View.INVISIBLE);
	}

	@Test
	public void theMenuSwitchesCoverSpineAndDetailRows() throws Exception {
		MyShelf shelf = openShelf();
		shelf.onMenu(null);
		// Item 2 gives spine rows (id 1), item 3 gives detail rows (id 2, one per book, so two),
		// and item 1 returns to cover rows (id 0), whose adapter reports 6.
		shadowOf(latest()).clickOnItem(2);
		assertEquals(1, shelfRow(shelf).getId());
		shelf.onMenu(null);
		shadowOf(latest()).clickOnItem(3);
		ListView list = (ListView) shelf.findViewById(R.id.vListview);
		assertEquals(2, list.getAdapter().getCount());
		View detail = shelfRow(shelf);
		assertEquals(2, detail.getId());
		assertTrue(((TextView) detail.findViewById(R.id.txt_name)).getText().length() > 0);
		shelf.onMenu(null);
		shadowOf(latest()).clickOnItem(1);
		assertEquals(0, shelfRow(shelf).getId());
		assertEquals(6, list.getAdapter().getCount());
		// Calling onSetStyleTypeDisplay with 3 directly leaves the cover layout in place.
		shelf.onSetStyleTypeDisplay(3);
		assertEquals(0, shelfRow(shelf).getId());
	}

	@Test
	public void settingRefreshesAndAboutNamesLibraryUserAndDevice() throws Exception {
		Database d = db();
		d.onInsertLibrary("Stand-in", server.getUrl());
		d.close();
		final MyShelf shelf = openShelf();
		shelf.onSetting(null);
		// Item 0 of the settings dialog refreshes the shelf: the main progress bar shows, and the
		// test waits for the main layout to come back.
		shadowOf(latest()).clickOnItem(0);
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.vMainProgressbar).getVisibility());
		waitFor(() -> shelf.findViewById(R.id.vMainLayout).getVisibility() == View.VISIBLE);

		shelf.onSetting(null);
		shadowOf(latest()).clickOnItem(1);
		AlertDialog about = latest();
		// The about dialog names the stored library whose URL is the user's, along with the user
		// name, the device as manufacturer and model, and the viewer version.
		assertEquals("Stand-in", ((TextView) about.findViewById(R.id.id_library)).getText().toString());
		assertEquals(USER, ((TextView) about.findViewById(R.id.id_name)).getText().toString());
		assertEquals(Build.MANUFACTURER + " - " + Build.MODEL, ((TextView) about.findViewById(R.id.id_device)).getText().toString());
		assertEquals("1.0", ((TextView) about.findViewById(R.id.id_viewer_version)).getText().toString());

		View help = shelf.findViewById(R.id.vImageViewHelp);
		// Each onHelp call toggles the help image between VISIBLE and GONE.
		shelf.onHelp(null);
		assertEquals(View.VISIBLE, help.getVisibility());
		shelf.onHelp(null);
		assertEquals(View.GONE, help.getVisibility());
	}

	@Test
	public void aboutNamesTheBuiltInLibrary() throws Exception {
		Database d = db();
		// The user is stored against a URL that has no library row; the dialog still names the
		// built-in library.
		d.onInsertUser(USER, "none", "http://content.example");
		d.close();
		final MyShelf shelf = Robolectric.buildActivity(MyShelf.class).setup().get();
		waitFor(() -> shelf.findViewById(R.id.vMainLayout).getVisibility() == View.VISIBLE);
		shelf.showDialog(shelf.DIALOG_ABOUT);
		assertEquals("Defaults Library", ((TextView) latest().findViewById(R.id.id_library)).getText().toString());
	}

	@Test
	public void aboutForALibraryNoLongerStoredShowsADash() throws Exception {
		MyShelf shelf = openShelf();
		shelf.showDialog(shelf.DIALOG_ABOUT);
		// With no library row for the user's URL, the library field shows a dash while the user
		// name is still shown.
		assertEquals("-", ((TextView) latest().findViewById(R.id.id_library)).getText().toString());
		assertEquals(USER, ((TextView) latest().findViewById(R.id.id_name)).getText().toString());
	}

	@Test
	public void searchListsMatchesOrSaysNone() throws Exception {
		MyShelf shelf = openShelf();
		Database d = db();
		// The added book has null in one field, and every listed result must still show a
		// non-empty short description.
		d.onInsertBook("BK100", "Garden without words", "", null, "", "", "", "0123456789abcdef");
		d.close();
		// Each case pairs a search key with the number of rows MyShelfSearch should list.
		String[][] cases = { { "Garden", "2" }, { "nothing like it", "0" } };
		for (String[] c : cases) {
			((EditText) shelf.findViewById(R.id.vEdtSearch)).setText(c[0]);
			shelf.onSearch((View) null);
			Intent search = shadowOf(shelf).getNextStartedActivity();
			assertEquals(c[0], search.getStringExtra("key_search"));
			MyShelfSearch found = Robolectric.buildActivity(MyShelfSearch.class, search).setup().get();
			ListView list = (ListView) found.findViewById(R.id.vListview);
			assertEquals(Integer.parseInt(c[1]), list.getAdapter().getCount());
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				assertTrue(((TextView) row.findViewById(R.id.txt_short_description)).getText().length() > 0);
			}
			// The text view shows only when nothing matched.
			assertEquals(c[1].equals("0") ? View.VISIBLE : View.INVISIBLE, found.findViewById(R.id.text).getVisibility());
		}
		((EditText) shelf.findViewById(R.id.vEdtSearch)).setText(" ");
		shelf.onSearch((View) null);
		assertEquals("Empty Key Search ...", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(shelf).getNextStartedActivity());
	}

	@Test
	public void logoutDeletesUserAndBooksAndOpensLogin() throws Exception {
		MyShelf shelf = openShelf();
		shelf.onLogout(null);
		// Logout runs from the dialog's positive button, and idling the looper lets it finish
		// before the checks.
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(Login.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shelf.isFinishing());
		Database d = db();
		assertEquals(0, ((Cursor) d.onFetchUser()[1]).getCount());
		assertEquals(0, ((Cursor) d.onFetchBook()[1]).getCount());
		d.close();
		// After logout the application reports no book path.
		assertNull(((MyApp) shelf.getApplication()).getPathFileBMO());
	}

	@Test
	public void aBookFieldSplitAroundAnEntityIsKeptWhole() throws Exception {
		PaserXMLBook handler = new PaserXMLBook();
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		// SAX may hand the text around the entity to characters() in several pieces, so the
		// handler must join them into one name.
		reader.parse(new InputSource(new StringReader("<books><book><code>BK1</code><name>Salt &amp; Pepper</name></book></books>")));
		assertEquals("BK1", handler.getPagesXMLData().getCode().get(0));
		assertEquals("Salt & Pepper", handler.getPagesXMLData().getName().get(0));
	}
}
