/*
 * Drives the add-library screen through Robolectric. It checks four things: a reachable server URL
 * is stored and appears in the login spinner, a refused connection is toasted and leaves the
 * library table empty, each mix of empty fields gets its own toast, and the manage screen edits
 * and deletes stored rows. Every case goes through fill, so the screen's own add-button handler
 * does both the check and the save. Results are read back through db() and libraries.
 */
package com.prilano.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.Spinner;

import com.prilano.AppTestBase;
import com.prilano.database.Database;
import com.quaranix.vl.patch2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class AddNetWorkTest extends AppTestBase {

	/**
	 * The intent is passed to buildActivity so that an edit intent's extras reach the screen; the
	 * activity is returned so callers can wait on isFinishing.
	 */
	private AddNetWork fill(Intent intent, String name, String url) {
		AddNetWork add = Robolectric.buildActivity(AddNetWork.class, intent).setup().get();
		((EditText) add.findViewById(R.id.vEdtName)).setText(name);
		((EditText) add.findViewById(R.id.vEdtURL)).setText(url);
		add.findViewById(R.id.btnAddNetWork).performClick();
		return add;
	}

	private Cursor libraries(Database d) {
		// Every caller here reads the cursor of library rows from index 1 of the returned array.
		return (Cursor) d.onFetchLibrary(null)[1];
	}

	@Test
	public void addsAVerifiedLibraryThatLoginThenLists() throws Exception {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// Choosing the add_library item starts the add screen; the captured intent is reused both
		// to build that screen and to hand its result back.
		login.onOptionsItemSelected(new RoboMenuItem(R.id.add_library));
		Intent started = shadowOf(login).getNextStartedActivity();
		assertEquals(AddNetWork.class.getName(), started.getComponent().getClassName());

		final AddNetWork add = fill(started, "Stand-in", server.getUrl());
		waitFor(() -> add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// Robolectric does not return the result on its own, so RESULT_OK is fed to login here;
		// afterwards the spinner holds two entries with the entered name at position 1.
		shadowOf(login).receiveResult(started, Activity.RESULT_OK, null);
		Spinner spinner = (Spinner) login.findViewById(R.id.spinner1);
		assertEquals(2, spinner.getCount());
		assertEquals("Stand-in", spinner.getItemAtPosition(1));
	}

	@Test
	public void anUnreachableLibraryIsReportedAndNotStored() throws Exception {
		// Port 0 binds any free loopback port, and closing the socket at once leaves a port with
		// no listener, so the connect is refused.
		java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
		closed.close();
		final AddNetWork add = fill(new Intent(), "Nowhere", "http://127.0.0.1:" + closed.getLocalPort());
		// The toast comes after the connection attempt, so the test waits for any toast before
		// reading its text.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Connection refused"));
		// A failed check keeps the screen open instead of finishing it.
		assertFalse(add.isFinishing());
		Database d = db();
		assertEquals(0, libraries(d).getCount());
		d.close();
	}

	@Test
	public void emptyFieldsAreToldApart() {
		// Each row holds name, URL and expected toast; the URL in the second row only has to be
		// non-empty.
		String[][] cases = { { "", "", "Name && URL Empty !" }, { "", "http://x", "Name Empty !" }, { "A", "", "URL Empty !" } };
		for (String[] c : cases) {
			fill(new Intent(), c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void manageLibraryEditsAndDeletesRows() throws Exception {
		Database d = db();
		// Seeding one row gives the list a row at position 0 whose buttons can be clicked.
		d.onInsertLibrary("Old name", server.getUrl());
		d.close();
		ManageLibrary manage = Robolectric.buildActivity(ManageLibrary.class).setup().get();
		android.widget.ListView list = (android.widget.ListView) manage.findViewById(R.id.MyListview);
		// getView builds row 0 directly, so its buttons are usable without laying out the list.
		android.view.View row = list.getAdapter().getView(0, null, list);

		row.findViewById(R.id.btnEdit).performClick();
		Intent edit = shadowOf(manage).getNextStartedActivity();
		// The edit intent carries the current name under "name", and passing this same intent to
		// fill makes the save rename the stored row.
		assertEquals("Old name", edit.getStringExtra("name"));
		final AddNetWork add = fill(edit, "New name", server.getUrl());
		waitFor(() -> add.isFinishing());
		shadowOf(manage).receiveResult(edit, Activity.RESULT_OK, null);
		d = db();
		Cursor c = libraries(d);
		assertTrue(c.moveToFirst());
		// Column 1 of a library row holds its name.
		assertEquals("New name", c.getString(1));
		d.close();

		list.getAdapter().getView(0, null, list).findViewById(R.id.btnDelete).performClick();
		android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button's work runs on the main looper, so it is idled before the adapter
		// and table counts are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		d = db();
		assertEquals(0, libraries(d).getCount());
		d.close();
	}
}
