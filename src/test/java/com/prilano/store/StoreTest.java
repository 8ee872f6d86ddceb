/*
 * Tests the web store screens: book_store opened from the shelf menu, and MyStore and MyLibrary. A
 * shadow on WebView records postUrl arguments, and web and posted reach the first child of
 * web_container and its shadow. Calls that page script would make go through fromPage, which runs
 * them on another thread and then idles the main looper. linksLeaveTheBridgeOnlyForTheLibrary
 * checks the link routing shared by all three screens.
 */
package com.prilano.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.prilano.AppTestBase;
import com.prilano.shelf.MyShelf;
import com.prilano.utils.Utils;
import com.quaranix.vl.patch2.R;

import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@Config(shadows = StoreTest.ShadowPostingWebView.class)
public class StoreTest extends AppTestBase {

	/** Keeps what a page posts, which Robolectric's web view drops. */
	@Implements(WebView.class)
	public static class ShadowPostingWebView extends ShadowWebView {
		/**
		 * Each post overwrites both fields, so a test can clear postedUrl to detect a new post.
		 */
		String postedUrl, postedData;

		@Implementation
		protected void postUrl(String url, byte[] data) {
			postedUrl = url;
			// The body is decoded with the platform default charset, which is enough for the
			// URL-encoded form it is compared with.
			postedData = new String(data);
		}
	}

	static WebView web(Activity a) {
		// The screens place their web view as the first child of web_container.
		return (WebView) ((FrameLayout) a.findViewById(R.id.web_container)).getChildAt(0);
	}

	static ShadowPostingWebView posted(Activity a) {
		return (ShadowPostingWebView) Shadow.extract(web(a));
	}

	/** A page's script calls the bridge on the web view's own thread, not the main one. */
	static void fromPage(Runnable call) throws InterruptedException {
		Thread bridge = new Thread(call);
		bridge.start();
		// Joining before idling makes sure everything the call posted to the main looper is queued
		// before it runs.
		bridge.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A link to the library's own page loads beside the bridge; a link to another site opens outside. */
	static void linksLeaveTheBridgeOnlyForTheLibrary(Activity a) {
		WebView view = web(a);
		String own = server.getUrl() + "/bookstore/list", other = "http://other.example/page";
		// The client may leave the own-site link to the web view or load it itself, and in that
		// case it must have loaded exactly that URL; either way no outside activity starts.
		if (shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, own))
			assertEquals(own, shadowOf(view).getLastLoadedUrl());
		assertNull(shadowOf(a).getNextStartedActivity());
		String loaded = shadowOf(view).getLastLoadedUrl();
		// The foreign link is overridden, the view's last URL stays the same, and an ACTION_VIEW
		// intent carries the link out instead.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, other));
		assertEquals(loaded, shadowOf(view).getLastLoadedUrl());
		Intent outside = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals(other, outside.getDataString());
	}

	@Test
	public void theShelfMenuOpensTheStoreWhoseBridgeActsAndWhoseReturnReloadsTheShelf() throws Exception {
		MyShelf shelf = openShelf();
		shelf.onMenu(null);
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent open = shadowOf(shelf).getNextStartedActivity();
		book_store store = Robolectric.buildActivity(book_store.class, open).setup().get();

		// The expected form is the URL-encoded user e-mail plus a device value of "an|" followed
		// by Utils.getUUID for the store.
		String form = "email=" + URLEncoder.encode(USER, "UTF-8") + "&device=an|" + Utils.getUUID(store);
		// On opening, the store posts this form to the payment URL, which ends in "solution"
		// followed by digits.
		assertTrue(posted(store).postedUrl.matches(java.util.regex.Pattern.quote(server.getUrl()) + "/bookstore/payment/uid/solution\\d+"));
		assertEquals(form, posted(store).postedData);
		final book_store.JavaScriptInterface bridge = (book_store.JavaScriptInterface) shadowOf(web(store)).getJavascriptInterface("Android");
		// Clearing postedUrl lets the next assertion show that showToast itself caused a new post.
		posted(store).postedUrl = null;
		fromPage(() -> bridge.showToast("Paid."));
		// showToast shows its message in an AlertDialog and posts the payment page again.
		assertEquals("Paid.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		assertTrue(posted(store).postedUrl.startsWith(server.getUrl() + "/bookstore/payment/uid/solution"));
		// payBookUrl joins the path to the server URL and posts the same form there.
		fromPage(() -> bridge.payBookUrl("/bookstore/pay/BK009"));
		assertEquals(server.getUrl() + "/bookstore/pay/BK009", posted(store).postedUrl);
		assertEquals(form, posted(store).postedData);
		fromPage(() -> bridge.bookStoreUrl("/bookstore/list"));
		assertEquals(server.getUrl() + "/bookstore/list", shadowOf(web(store)).getLastLoadedUrl());
		linksLeaveTheBridgeOnlyForTheLibrary(store);

		// The back key finishes the store with RESULT_OK, and handing that result to the shelf
		// makes it show the main progress bar.
		store.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(store.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
		shadowOf(shelf).receiveResult(open, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.vMainProgressbar).getVisibility());

		// A new store is built from the same intent because the first one is already finishing.
		store = Robolectric.buildActivity(book_store.class, open).setup().get();
		final book_store.JavaScriptInterface again = (book_store.JavaScriptInterface) shadowOf(web(store)).getJavascriptInterface("Android");
		fromPage(() -> again.backToShelf());
		assertTrue(store.isFinishing());
		// backToShelf finishes with RESULT_FIRST_USER, a different code from the one the back key
		// gives.
		assertEquals(Activity.RESULT_FIRST_USER, shadowOf(store).getResultCode());
	}

	@Test
	public void myStoreAndMyLibraryLoadTheirPageAndGoBack() throws Exception {
		openShelf();
		Class<?>[] pages = { MyStore.class, MyLibrary.class };
		for (Class<?> page : pages) {
			@SuppressWarnings("unchecked")
			Activity a = Robolectric.buildActivity((Class<Activity>) page).setup().get();
			String url = shadowOf(web(a)).getLastLoadedUrl();
			assertTrue(url, url.startsWith(server.getUrl() + "/bookstore/payment/uid/solution"));
			// The loaded URL carries the e-mail and a "w" parameter in its query.
			assertTrue(url, url.contains("?email=" + URLEncoder.encode(USER, "UTF-8") + "&w="));
			final Object bridge = shadowOf(web(a)).getJavascriptInterface("Android");
			fromPage(() -> {
				try {
					// The two screens' bridges have different classes, so showToast is called
					// through reflection.
					bridge.getClass().getMethod("showToast", String.class).invoke(bridge, "Hello");
				} catch (ReflectiveOperationException e) {
					throw new AssertionError(e);
				}
			});
			assertEquals("Hello", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
			linksLeaveTheBridgeOnlyForTheLibrary(a);
			a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
			// Both screens return "mystore" in the "activity" extra.
			assertEquals("mystore", shadowOf(a).getResultIntent().getStringExtra("activity"));
		}
		assertTrue(RuntimeEnvironment.getApplication() != null);
	}
}
