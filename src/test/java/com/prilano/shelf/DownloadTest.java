/*
 * Tests book downloads from the shelf end to end. A click on a cover fetches the archive, unpacks
 * it into a folder named by book code under getPathFileBMO, and opens the reader, while a long
 * click followed by confirm deletes that folder or stops a running transfer. Two tests run their
 * own HttpServer on a free loopback port and hold responses back with latches, so the test can act
 * while a transfer is mid-way or stalled. Partial data sits in a file named code plus
 * ".bmo.download", and each test checks it is gone after a stop, timeout, refusal or finished
 * unpack.
 */
package com.prilano.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.example.zoompage2.MainActivity;
import com.prilano.AppTestBase;
import com.prilano.database.Database;
import com.prilano.globalvars.MyApp;
import com.quaranix.vl.patch2.R;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DownloadTest extends AppTestBase {

	/**
	 * The dialog's positive handler posts work to the main looper, so idling it lets the deletion
	 * or stop finish before the caller asserts.
	 */
	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void downloadsUnpacksOpensAndDeletesABook() throws Exception {
		final MyShelf shelf = openShelf();
		MyApp app = (MyApp) shelf.getApplication();
		// Each cover view carries its book code as a tag under the items_book_code key, and the
		// book folder is named by that code.
		String code = (String) shelfRow(shelf).findViewById(R.id.imageview_1).getTag(R.string.items_book_code);
		File book = new File(app.getPathFileBMO(), code);

		Intent reader = openBook(shelf);
		assertTrue(new File(book, "tpages.0004.fdata").exists());
		final ListView list = (ListView) shelf.findViewById(R.id.vListview);
		// Opening the book redraws the first cover at alpha 200, where MyShelfTest sees 60 before
		// any download.
		waitFor(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.imageview_1)).getImageAlpha() == 200);
		assertEquals(MainActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(code, reader.getStringExtra("book_code"));
		// The opened book leaves its parsed pages and links on the application: four pages, one
		// link on page 1 going to page 3, and none on page 2.
		assertEquals(4, app.pageList.size());
		assertEquals(1, app.links.get(1).size());
		assertEquals(3, app.links.get(1).get(0).gotopage);
		assertEquals(0, app.links.get(2).size());

		// A long click offers deletion, and confirming it removes the whole book folder.
		shelfRow(shelf).findViewById(R.id.imageview_1).performLongClick();
		confirm();
		assertFalse(book.exists());
	}

	@Test
	public void aDeleteBackedOutOfLeavesItsBookAndDeletesTheNextOne() throws Exception {
		MyShelf shelf = openShelf();
		View row = shelfRow(shelf);
		final File[] books = new File[2];
		for (int i = 0; i < 2; i++) {
			// Both covers are clicked, so both books download; the wait below needs pages.xml in
			// each folder.
			View slot = row.findViewById(i == 0 ? R.id.imageview_1 : R.id.imageview_2);
			books[i] = new File(((MyApp) shelf.getApplication()).getPathFileBMO(), (String) slot.getTag(R.string.items_book_code));
			slot.performClick();
		}
		waitFor(() -> new File(books[0], "pages.xml").exists() && new File(books[1], "pages.xml").exists());

		// The delete dialog for the second book is dismissed with back; confirming the next dialog
		// must then remove only the first book.
		row.findViewById(R.id.imageview_2).performLongClick();
		ShadowDialog.getLatestDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		row.findViewById(R.id.imageview_1).performLongClick();
		confirm();
		assertFalse(books[0].exists());
		assertTrue(books[1].exists());
	}

	@Test
	public void aQueuedDownloadCanBeStopped() throws Exception {
		final CountDownLatch release = new CountDownLatch(1);
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/slow", exchange -> {
			// The handler declares 50000 bytes but sends only 4096, then waits on the latch for up
			// to 10 seconds, so the download stays mid-way with a partial file until the test
			// releases it.
			exchange.sendResponseHeaders(200, 50000);
			OutputStream out = exchange.getResponseBody();
			out.write(new byte[4096]);
			out.flush();
			try {
				release.await(10, TimeUnit.SECONDS);
				out.write(new byte[50000 - 4096]);
				out.close();
			} catch (Exception e) {
				exchange.close();
			}
		});
		// A cached pool lets the blocked handler keep its thread while other requests are still
		// served.
		slow.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		slow.start();
		try {
			final MyShelf shelf = openShelf();
			Database d = db();
			// The book row is written straight to the table and points at the slow context;
			// onRefreshMyShelf then shows it in the first slot.
			d.onInsertBook("SLOW1", "Slow book", "", "", "", "", "http://127.0.0.1:" + slow.getAddress().getPort() + "/slow", "0123456789abcdef");
			d.close();
			shelf.onRefreshMyShelf();
			View row = shelfRow(shelf);
			final ProgressBar bar = (ProgressBar) row.findViewById(R.id.vProgressBarDownload1);
			row.findViewById(R.id.imageview_1).performClick();
			// Progress above zero shows that the first 4096 bytes have arrived and the partial
			// file exists.
			waitFor(() -> bar.getProgress() > 0);
			final File partial = new File(((MyApp) shelf.getApplication()).getPathFileBMO(), "SLOW1.bmo.download");
			assertTrue(partial.exists());

			row.findViewById(R.id.imageview_1).performLongClick();
			confirm();
			// The latch is released only after the stop is confirmed, so the stop lands while the
			// transfer is held.
			release.countDown();
			waitFor(() -> bar.getVisibility() == View.GONE);
			assertFalse(partial.exists());
			// An empty vArrayListFuture means the stopped download left no task in the downloader.
			assertTrue(((MyApp) shelf.getApplication()).vDownloader.vArrayListFuture.isEmpty());
		} finally {
			slow.stop(0);
		}
	}

	@Test
	public void aStalledDownloadTimesOutAndAChunkedArchiveWithFoldersUnpacksAfterIt() throws Exception {
		// The archive lists a folder entry before a file inside it, so unpacking has to create the
		// folder.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zip.putNextEntry(new ZipEntry("sections/"));
		zip.putNextEntry(new ZipEntry("sections/page1.txt"));
		zip.write("index".getBytes());
		zip.close();
		final byte[] archive = bytes.toByteArray();
		final CountDownLatch end = new CountDownLatch(1);
		HttpServer host = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		host.createContext("/stall", exchange -> {
			// This handler sends 1024 of a declared 50000 bytes and then holds the connection for
			// up to 30 seconds; the test expects the download to give up before that.
			exchange.sendResponseHeaders(200, 50000);
			exchange.getResponseBody().write(new byte[1024]);
			exchange.getResponseBody().flush();
			try {
				end.await(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			exchange.close();
		});
		host.createContext("/chunked", exchange -> {
			// A length of 0 makes HttpServer send the body with chunked transfer encoding, so the
			// client gets no content length.
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write(archive);
			exchange.close();
		});
		host.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		host.start();
		try {
			MyShelf shelf = openShelf();
			String url = "http://127.0.0.1:" + host.getAddress().getPort();
			Database d = db();
			d.onInsertBook("STALL", "Stalled", "", "", "", "", url + "/stall", "0123456789abcdef");
			d.onInsertBook("CHUNK", "Chunked", "", "", "", "", url + "/chunked", "0123456789abcdef");
			d.close();
			shelf.onRefreshMyShelf();
			View row = shelfRow(shelf);
			// The second slot is started before the first; the wait needs the chunked book
			// unpacked with its partial removed, by which point the stalled partial must be gone
			// and its bar hidden.
			row.findViewById(R.id.imageview_2).performClick();
			row.findViewById(R.id.imageview_1).performClick();
			final String path = ((MyApp) shelf.getApplication()).getPathFileBMO();
			waitFor(() -> new File(path, "CHUNK/sections/page1.txt").exists() && !new File(path, "CHUNK.bmo.download").exists());
			assertFalse(new File(path, "STALL.bmo.download").exists());
			assertEquals(View.GONE, row.findViewById(R.id.vProgressBarDownload2).getVisibility());
		} finally {
			// Releasing the latch first lets the stall handler return before the server stops.
			end.countDown();
			host.stop(0);
		}
	}

	@Test
	public void anotherUsersBookIsRefusedAndLeavesNothingBehind() throws Exception {
		MyShelf shelf = openShelf();
		Database d = db();
		// The row points at the server's BK003 file, which the test expects the server to refuse.
		d.onInsertBook("BK003", "Other Shelf Book", "", "", "", "", server.getUrl() + "/files/book/BK003", "abcdefabcdefabcd");
		d.close();
		shelf.onRefreshMyShelf();
		View row = shelfRow(shelf);
		final ProgressBar bar = (ProgressBar) row.findViewById(R.id.vProgressBarDownload1);
		row.findViewById(R.id.imageview_1).performClick();
		// The bar is visible right after the click, so the download really starts before it is
		// refused.
		assertEquals(View.VISIBLE, bar.getVisibility());
		waitFor(() -> bar.getVisibility() == View.GONE);
		String path = ((MyApp) shelf.getApplication()).getPathFileBMO() + "/BK003";
		assertFalse(new File(path).exists());
		assertFalse(new File(path + ".bmo.download").exists());
	}
}
