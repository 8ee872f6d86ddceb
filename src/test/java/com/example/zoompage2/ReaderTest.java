/*
 * Reader tests through Robolectric. read opens the first shelf book and captures MainActivity's
 * Panel. Then the tests send the panel MotionEvents they build themselves. Each frame is drawn
 * into an offscreen bitmap through doDraw, and the test checks colours at fractions of the panel.
 * Pages load on worker threads, so every check waits through waitFor. Animations move on only as
 * frames are drawn, which is why settle keeps drawing.
 */
package com.example.zoompage2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.zoompage2.page.DoublePageDisplay;
import com.example.zoompage2.page.PageDisplay;
import com.prilano.AppTestBase;
import com.prilano.database.Database;
import com.prilano.globalvars.MyApp;
import com.prilano.reader.BookMark;
import com.prilano.shelf.MyShelf;
import com.quaranix.vl.patch2.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The sample book's pages are plain red, green, blue and yellow, drawn after decryption. */
public class ReaderTest extends AppTestBase {

	/**
	 * Opaque ARGB values compared with Bitmap.getPixel output, including the bookmark and note
	 * marks drawn over a page.
	 */
	static final int RED = 0xFFC62828, GREEN = 0xFF2E7D32, BLUE = 0xFF1565C0, YELLOW = 0xFFF9A825, BOOKMARK = 0xFFD32F2F,
			NOTE = 0xFFFBC02D;

	/**
	 * Kept across read calls in one test, so reopening a book reuses the shelf instead of signing
	 * in again.
	 */
	MyShelf shelf;
	MainActivity reader;
	Panel panel;
	MyApp app;

	/** Opens the first book from the shelf and plays the host: the surface is created and drawn. */
	void read() throws Exception {
		if (shelf == null)
			shelf = openShelf();
		reader = Robolectric.buildActivity(MainActivity.class, openBook(shelf)).setup().get();
		app = (MyApp) reader.getApplication();
		// The panel is static on MainActivity and can only be drawn once laid out with a non-zero
		// width.
		waitFor(() -> reader.mLinearLayoutPanel.getVisibility() == View.VISIBLE && MainActivity.panel.getWidth() > 0);
		panel = MainActivity.panel;
		panel.surfaceCreated(panel.getHolder());
		// Red at the centre is the portrait layout. Red at three quarters covers landscape, where
		// the first page is drawn in the right half.
		waitFor(() -> pixel(0.5f, 0.5f) == RED || pixel(0.75f, 0.5f) == RED);
	}

	/** The colour at a fraction of the panel, as doDraw paints it. */
	int pixel(float x, float y) {
		// A new bitmap for each sample, so nothing from an earlier frame is left in it.
		Bitmap b = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
		panel.doDraw(new Canvas(b));
		// Fractions scale by size minus one, so 1.0 reads the last pixel. For a width of 480, x
		// 0.5 reads column 239.
		return b.getPixel((int) (x * (b.getWidth() - 1)), (int) (y * (b.getHeight() - 1)));
	}

	/** Waits for a colour at a fraction of the panel: pages load on the loader's threads. */
	void shows(final int color, final float x, final float y) throws Exception {
		waitFor(() -> pixel(x, y) == color);
	}

	/** Draws frames until the slide or zoom animation ends. */
	void settle() {
		// Stops once mode is NOTHING, or after 200 frames if the animation never ends.
		for (int i = 0; i < 200 && panel.mode != Panel.MODE.NOTHING; i++)
			pixel(0.5f, 0.5f);
		// Idling the main looper runs callbacks the finished animation posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same, and no meta keys are set.
		panel.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	void swipe(float fromX, float toX) {
		float y = panel.getHeight() / 2f;
		touch(MotionEvent.ACTION_DOWN, fromX, y);
		// A midpoint move comes before the last one, so the gesture sees motion between down and
		// up.
		touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y);
		touch(MotionEvent.ACTION_MOVE, toX, y);
		touch(MotionEvent.ACTION_UP, toX, y);
		settle();
	}

	void next() {
		// Right to left, from 80% to 20% of the width.
		swipe(panel.getWidth() * 0.8f, panel.getWidth() * 0.2f);
	}

	void previous() {
		swipe(panel.getWidth() * 0.2f, panel.getWidth() * 0.8f);
	}

	/** A single tap at a fraction of the current page, confirmed once the double-tap time is over. */
	void tapPage(float fx, float fy) {
		PageDisplay d = app.getBookDisplay().getCurrentDisplay();
		// Page fractions become panel coordinates through the page's current left, top and scaled
		// size, so a tap hits the same spot at any zoom or offset.
		float x = d.getLeft() + fx * d.getScaledWidth(), y = d.getTop() + fy * d.getScaledHeight();
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
		// 400 ms is past Android's 300 ms double-tap timeout, so the single tap is confirmed
		// before settle.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		settle();
	}

	static AlertDialog latest() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static void press(int button) {
		latest().getButton(button).performClick();
		// Idling lets the button's listener and anything it posts finish before the test checks
		// the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pagesAreDecryptedAndTurnedBothWaysInSlideAndFlipMode() throws Exception {
		read();
		next();
		shows(GREEN, 0.5f, 0.5f);
		previous();
		shows(RED, 0.5f, 0.5f);

		// Switches to flip mode, then runs the same turn both ways again.
		reader.findViewById(R.id.toggleFlipAndSlip).performClick();
		assertTrue(panel.isFlipPage());
		next();
		shows(GREEN, 0.5f, 0.5f);
		previous();
		shows(RED, 0.5f, 0.5f);
	}

	@Test
	public void doubleTapAndPinchZoom() throws Exception {
		read();
		PageDisplay page = app.getBookDisplay().getCurrentDisplay();
		float x = panel.getWidth() / 2f, y = panel.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Two taps 100 ms apart, well inside the double-tap window, count as one double tap.
		panel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		panel.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		panel.onTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y, 0));
		panel.onTouchEvent(MotionEvent.obtain(t + 100, t + 150, MotionEvent.ACTION_UP, x, y, 0));
		settle();
		assertEquals(MainActivity.DOUBLE_TAP_ZOOM, page.getScale(), 0.001f);

		float scale = page.getScale();
		// The fingers start 100 px apart and end 150 px apart, so the scale should grow by 150 /
		// 100 = 1.5.
		pinch(x, y, 100, 150);
		assertEquals(scale * 1.5f, page.getScale(), 0.01f);
	}

	void pinch(float x, float y, float from, float to) {
		long t = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] ids = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		ids[1].id = 1;
		// The first finger goes down alone, at the left end of the starting span.
		touch(MotionEvent.ACTION_DOWN, x - from / 2, y);
		float[][] spans = { { from }, { to } };
		// The second finger's down has pointer index 1 shifted into the action. The move then
		// widens the span from from to to.
		int[] actions = { MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_MOVE };
		for (int i = 0; i < 2; i++) {
			MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
			at[0].x = x - spans[i][0] / 2;
			at[1].x = x + spans[i][0] / 2;
			at[0].y = at[1].y = y;
			// No up events follow, and the scale is read just after the move.
			panel.onTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
		}
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsTwoPages() throws Exception {
		read();
		// The land qualifier makes the current display a two-page spread.
		assertTrue(app.getBookDisplay().getCurrentDisplay() instanceof DoublePageDisplay);
		next();
		shows(GREEN, 0.3f, 0.5f);
		shows(BLUE, 0.7f, 0.5f);

		reader.onBookMark(null);
		// Item 0 opens the add dialog, and both checkboxes mark both pages of the shown pair, 2
		// and 3.
		shadowOf(latest()).clickOnItem(0);
		((CheckBox) latest().findViewById(R.id.checkBox1)).setChecked(true);
		((CheckBox) latest().findViewById(R.id.checkBox2)).setChecked(true);
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(app.checkBookmark(2) && app.checkBookmark(3));

		// On page 3, the right page of its pair, previous goes to page 1, then round to page 4
		reader.onMenu(null);
		Gallery gallery = (Gallery) reader.findViewById(R.id.gallery_thumb);
		// Gallery positions count from 0, so position 2 opens page 3.
		gallery.performItemClick(gallery.getAdapter().getView(2, null, gallery), 2, 2);
		settle();
		previous();
		shows(RED, 0.7f, 0.5f);
		previous();
		shows(YELLOW, 0.3f, 0.5f);
	}

	@Test
	public void anIndexLinkJumpsToItsPage() throws Exception {
		read();
		// A tap at that spot on the first page is expected to bring up page 3, shown in blue.
		tapPage(250 / 1024f, 0.15f);
		shows(BLUE, 0.5f, 0.5f);
	}

	@Test
	public void thumbnailsLoadAndATapGoesToThatPage() throws Exception {
		read();
		reader.onMenu(null);
		Gallery gallery = (Gallery) reader.findViewById(R.id.gallery_thumb);
		assertEquals(View.VISIBLE, gallery.getVisibility());
		assertEquals(View.VISIBLE, reader.findViewById(R.id.relativelayout_main_menu).getVisibility());
		// A second view for the same position must also get its bitmap, which covers a repeated
		// request for one thumbnail.
		final View thumb = gallery.getAdapter().getView(3, null, gallery), again = gallery.getAdapter().getView(3, null, gallery);
		for (final View v : new View[] { thumb, again })
			waitFor(() -> ((BitmapDrawable) ((ImageView) v.findViewById(R.id.images1)).getDrawable()).getBitmap().getWidth() == 150);
		// Position 3 is page 4, which is yellow.
		gallery.performItemClick(thumb, 3, 3);
		settle();
		shows(YELLOW, 0.5f, 0.5f);
	}

	@Test
	public void bookmarksAreAddedListedJumpedToAndDeletedByTap() throws Exception {
		read();
		reader.onBookMark(null);
		shadowOf(latest()).clickOnItem(0);
		((EditText) latest().findViewById(R.id.editText3)).setText("start here");
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(app.checkBookmark(1));
		PageDisplay d = app.getBookDisplay().getCurrentDisplay();
		// The bookmark mark is looked for at 70% of the page's width, 5 px below the page's top
		// edge.
		shows(BOOKMARK, (d.getLeft() + 0.7f * d.getScaledWidth()) / panel.getWidth(), (d.getTop() + 5) / panel.getHeight());

		next();
		reader.onBookMark(null);
		// Item 1 starts the BookMark list activity, and its intent is captured to build it here.
		shadowOf(latest()).clickOnItem(1);
		Intent list = shadowOf(reader).getNextStartedActivity();
		BookMark marks = Robolectric.buildActivity(BookMark.class, list).setup().get();
		ListView rows = (ListView) marks.findViewById(R.id.listView);
		assertEquals(1, rows.getAdapter().getCount());
		// A tap on the row's left part picks that bookmark and finishes the list with a result.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_left).performClick();
		assertTrue(marks.isFinishing());
		// The result is sent back to the reader by hand, as the system would on return.
		shadowOf(reader).receiveResult(list, Activity.RESULT_OK, shadowOf(marks).getResultIntent());
		// Either the jump animation has started or page 1 is already red.
		waitFor(() -> panel.mode != Panel.MODE.NOTHING || pixel(0.5f, 0.5f) == RED);
		settle();
		shows(RED, 0.5f, 0.5f);

		// A tap near the top of the page on the mark removes the bookmark from memory and from the
		// database.
		tapPage(0.65f, 0.01f);
		assertFalse(app.checkBookmark(1));
		Database db = db();
		// Index 1 of onFetchBookMark's result holds the cursor.
		assertEquals(0, ((Cursor) db.onFetchBookMark(USER, reader.vBokCode)[1]).getCount());
		db.close();
	}

	void longPress(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		// Held for 800 ms, longer than Android's default long-press timeout, before the finger
		// lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		touch(MotionEvent.ACTION_UP, x, y);
	}

	@Test
	public void notesAreStoredShownAgainOnReopenAndDeleted() throws Exception {
		read();
		PageDisplay d = app.getBookDisplay().getCurrentDisplay();
		float x = d.getLeft() + 0.4f * d.getScaledWidth(), y = d.getTop() + 0.6f * d.getScaledHeight();
		longPress(d.getLeft() + 0.2f * d.getScaledWidth(), d.getTop() + 0.2f * d.getScaledHeight());
		// This first dialog is cancelled. The single stored note checked after reopening shows it
		// added nothing.
		latest().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		longPress(x, y);
		shadowOf(latest()).clickOnItem(0);
		((EditText) latest().findViewById(R.id.EditTextNote)).setText("remember");
		press(DialogInterface.BUTTON_POSITIVE);
		shows(NOTE, x / panel.getWidth(), y / panel.getHeight());

		// Leaving and reading again makes the reader load the note from the database, not from
		// memory.
		reader.onBackToShelf((View) null);
		waitFor(() -> reader.isFinishing());
		read();
		assertEquals(1, app.notes.get(1).size());
		assertEquals("remember", app.notes.get(1).get(0).message);
		shows(NOTE, x / panel.getWidth(), y / panel.getHeight());

		// A tap on the note shows its message. The positive button then deletes it.
		tapPage(0.4f, 0.6f);
		assertEquals("remember", shadowOf(latest()).getMessage());
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(app.notes.get(1).isEmpty());
		Database db = db();
		assertEquals(0, ((Cursor) db.onFetchNote(USER, reader.vBokCode)[1]).getCount());
		db.close();
	}

	@Test
	public void autoFlipAdvancesUntilStopped() throws Exception {
		read();
		reader.onAutoFilp(null);
		// Item 1 starts auto flip and item 0 stops it. The flag and the thread field follow the
		// choice.
		shadowOf(latest()).clickOnItem(1);
		assertEquals(1, app.vFlagAutofilp);
		waitFor(() -> panel.mode != Panel.MODE.NOTHING);
		settle();
		shows(GREEN, 0.5f, 0.5f);
		Thread flipper = app.vAutoFilpThread;
		reader.onAutoFilp(null);
		shadowOf(latest()).clickOnItem(0);
		assertNull(app.vAutoFilpThread);
		// Up to 5 s for the flipping thread to end after it is stopped.
		flipper.join(5000);
		assertFalse(flipper.isAlive());
		assertEquals(0, app.vFlagAutofilp);
	}

	@Test
	public void backButtonAndKeyStopTheReaderAndReturnToTheShelf() throws Exception {
		read();
		reader.onBackToShelf((View) null);
		waitFor(() -> reader.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(reader).getResultCode());
		// Leaving the reader empties the app's page list.
		assertTrue(app.pageList.isEmpty());

		read();
		// The hardware back key has to end the same way as the back button.
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		waitFor(() -> reader.isFinishing() && app.pageList.isEmpty());
	}
}
