/*
 * Base for the app's Robolectric tests. Before each test it empties the app's storage and remakes
 * the shelf folder. It starts one LibraryServer for the whole class, and all tests use its URL.
 * The static helpers drive the app the way a user would: sign in, open the shelf, download and
 * open a book. waitFor pumps the main looper between polls so worker threads can report back.
 */
package com.prilano;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import android.view.View;
import android.widget.ListView;

import com.prilano.configs.myConfig;
import com.prilano.database.Database;
import com.prilano.globalvars.MyApp;
import com.prilano.services.MyService;
import com.prilano.shelf.MyShelf;
import com.prilano.utils.Utils;
import com.quaranix.vl.patch2.R;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.Callable;

import libraryserver.LibraryServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Fresh storage for each test, and the library server stand-in on a loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static final String USER = "reader@example.com", PASSWORD = "reader123";
	/**
	 * Shared by all tests of a class and stopped after the last one.
	 */
	protected static LibraryServer server;

	@Before
	public void freshStorage() throws Exception {
		// Host setting: the native graphics library must meet Java's buffer classes on the main
		// thread first; its first use on a loader's worker thread aborts the VM.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Everything the previous test stored, database included, is removed.
		Utils.deleteDirectory(new File(myConfig.internalStorage));
		new File(myConfig.internalStorageShelf).mkdirs();
		if (server == null)
			server = new LibraryServer(new File("stubs/java/libraryserver"), 0);
	}

	@AfterClass
	public static void stopServer() {
		if (server != null)
			server.stop();
		server = null;
	}

	/** Runs the main looper until the condition holds, as the app's worker threads report back. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// At most 300 polls with 20 ms sleeps, about 6 s plus looper time, before timing out.
		for (int i = 0; i < 300; i++) {
			// The looper runs before each check so callbacks posted by workers are handled first.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	/** A user signed in to the stand-in, as Login leaves it, and the shelf it opens, loaded. */
	protected static MyShelf openShelf() throws Exception {
		// Element 0 of the reply is the success flag, and element 1 is the message used in the
		// failure.
		Object[] login = new MyService(RuntimeEnvironment.getApplication()).onUserLogin(USER, PASSWORD, server.getUrl());
		if (!(Boolean) login[0])
			throw new AssertionError(login[1]);
		final MyShelf shelf = Robolectric.buildActivity(MyShelf.class).setup().get();
		waitFor(() -> shelf.findViewById(R.id.vMainLayout).getVisibility() == View.VISIBLE);
		return shelf;
	}

	/** Row 0 of the shelf list as the list draws it. */
	protected static View shelfRow(MyShelf shelf) {
		ListView list = (ListView) shelf.findViewById(R.id.vListview);
		// A new row view on every call, so a later call shows the row's state after a download.
		return list.getAdapter().getView(0, null, list);
	}

	/** Taps the shelf's first book to download and unpack it, then to open it; returns the reader's intent. */
	protected static Intent openBook(final MyShelf shelf) throws Exception {
		View slot = shelfRow(shelf).findViewById(R.id.imageview_1);
		// The book's folder is the BMO path plus the book code stored in the slot's tag.
		final String folder = ((MyApp) shelf.getApplication()).getPathFileBMO() + "/" + slot.getTag(R.string.items_book_code);
		// Only a book not yet unpacked is tapped to download. A second read in one test skips
		// this.
		if (!new File(folder).exists())
			slot.performClick();
		// Done once pages.xml exists and the download's partial file is gone.
		waitFor(() -> new File(folder, "pages.xml").exists() && !new File(folder + ".bmo.download").exists());
		shelfRow(shelf).findViewById(R.id.imageview_1).performClick();
		// A one-element array, because the lambda can only assign into an effectively final
		// holder.
		final Intent[] reader = new Intent[1];
		waitFor(() -> (reader[0] = shadowOf(shelf).getNextStartedActivity()) != null);
		return reader[0];
	}

	protected static Database db() {
		// Opened here, so the caller must close it.
		return new Database(RuntimeEnvironment.getApplication()).open();
	}
}
