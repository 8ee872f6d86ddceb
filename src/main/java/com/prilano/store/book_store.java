/*
 * Shows a store or payment page for the signed-in user in a WebView that is built in code and
 * added to the layout's container. onCreate reads the email (index 0) and the store base URL
 * (index 2) from the app's user list. It then POSTs the email and device id to the base URL plus a
 * payment path, and from there the page drives the screen through the JavaScript bridge named
 * "Android". Back, the home arrow and the bridge's backToShelf all clear the web cache and the two
 * WebView databases before finishing: back and home return RESULT_OK, while the bridge and the
 * connection-error dialog return RESULT_FIRST_USER.
 */
package com.prilano.store;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.quaranix.vl.patch2.R;
import com.prilano.globalvars.MyApp;
import com.prilano.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;

public class book_store extends Activity {
	private String TAG = book_store.class.getName();
	private String mMessage = TAG;
	/**
	 * Dialog ids for showDialog: the activity builds each dialog once in onCreateDialog, and
	 * onPrepareDialog refills DIALOG_SHOW_MESSAGE every time it is shown.
	 */
	private final int DIALOG_NO_CONNECT_INTERNET = 99;
	private final int DIALOG_SHOW_MESSAGE = 0;

	private ProgressDialog progressBar;
	private AlertDialog alertDialog;
	private WebView myWebView;
	private MyApp vMyApp;
	private FrameLayout mFrameLayout;
	private Intent myIntent;
	/** path of the payment page, with a random suffix */
	private String path_payment = "/bookstore/payment/uid/solution"
			+ (int) (Math.random() * (300 + 1) + Math.random());
	/**
	 * Store base URL, empty until onCreate reads it; the payment post, the bridge's page loads and
	 * the link check in shouldOverrideUrlLoading are all built on it.
	 */
	private String mUrl_Store = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_store_webview);
		onActionBar();
		// Any error below is only logged, so a failure leaves the activity open with whatever part
		// of the setup had already finished.
		try {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			vMyApp = (MyApp) getApplication();
			// init must run before the WebView exists, because onPageFinished dismisses the
			// progress dialog that init creates.
			init();

			mFrameLayout = (FrameLayout) findViewById(R.id.web_container);
			// Built with the application context and added to the container by hand, so onDestroy
			// destroys it itself.
			myWebView = new WebView(getApplicationContext());
			mFrameLayout.addView(myWebView);

			myWebView.setBackgroundColor(Color.BLACK);
			myWebView.getSettings().setJavaScriptEnabled(true);
			myWebView.getSettings().setSupportZoom(false);
			myWebView.getSettings().setBuiltInZoomControls(false);
			// Exposes the public methods of JavaScriptInterface to page scripts as the global
			// object Android.
			myWebView.addJavascriptInterface(new JavaScriptInterface(this), "Android");
			myWebView.setWebViewClient(new WebViewClient() {
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Log.i("TAG", "Processing webview url click...");
					// Only the library's own pages load here, beside the bridge; others open outside
					if (url.startsWith(mUrl_Store + "/"))
						view.loadUrl(url);
					else
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					// Returning true marks the URL as handled here in both branches. The trailing
					// slash in the prefix matters: with base S, the URL S/book/1 stays in the
					// view, but Sx goes to an outside app.
					return true;
				}
				public void onPageFinished(WebView view, String url) {
					Log.i("TAG", "Finished loading URL: " +url);
					// Dismisses only while the dialog is showing, so page loads after the first do
					// nothing here.
					if (progressBar.isShowing())
						progressBar.dismiss();
				}
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					// Any load error, including one on a later page, shows the no-connection
					// dialog, whose OK button finishes the activity.
					showDialog(DIALOG_NO_CONNECT_INTERNET);
				}
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
	                   // Any certificate error cancels the load rather than proceeding with it.
	                   handler.cancel() ;
	            }
			});

			// The email is URL-encoded, but the id from Utils.getUUID is appended unchanged after
			// the literal "an|".
			String postData = "email=" + URLEncoder.encode(vMyApp.getUserAndDDcode().get(0), "UTF-8") + "&device=an|" + 
					 			Utils.getUUID(book_store.this);
			mUrl_Store = vMyApp.getUserAndDDcode().get(2);
			
			// The payment path's suffix is drawn once per activity. random*301 + random lies in
			// [0, 302), so for example 0.5*301 + 0.3 = 150.8, which casts to 150, and the path
			// ends in "solution150". showToast reposts to this same path.
			myWebView.postUrl(mUrl_Store+ path_payment, EncodingUtils.getBytes(postData, "BASE64") );
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	/** define ACTION BAR */
	private void onActionBar() {
		ActionBar actionBar = getActionBar();
		// Shows the home arrow, which onOptionsItemSelected handles as android.R.id.home.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#1eb6e1")));
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// handle item selection
		boolean returnValue = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			try {
				// Same teardown as the back key: clear the cache, delete the two WebView
				// databases, return RESULT_OK and finish.
				myWebView.clearCache(true);
				deleteDatabase("webview.db");
				deleteDatabase("webviewCache.db");
				
				Intent returnIntent = new Intent();
				setResult(RESULT_OK, returnIntent);

				finish();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			return returnValue;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	/** event OnTouch */
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	/** event onKeyDown */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = true;
		// Back never steps through the page's history; it always leaves the store with RESULT_OK.
		// It returns true so the system does not also handle the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				myWebView.clearCache(true);
				deleteDatabase("webview.db");
				deleteDatabase("webviewCache.db");
				
				Intent returnIntent = new Intent();
				setResult(RESULT_OK, returnIntent);

				finish();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		} else {
			returnValue = super.onKeyDown(keyCode, event);	
		}
		return returnValue;
	}
	protected void onResume() {
        super.onResume();
        callHiddenWebViewMethod("onResume");
    }
    protected void onPause() {
        super.onPause();
        callHiddenWebViewMethod("onPause");
    }
    /**
     * Looks up the public no-argument WebView method with this name by reflection and calls it, so
     * the WebView pauses and resumes along with the activity. A missing or failing method is
     * logged, not thrown.
     */
    private void callHiddenWebViewMethod(String name){
        try {
        	// myWebView stays null if onCreate failed before creating it, and onResume and onPause
        	// still run in that case.
        	if (myWebView != null) {
        		try {
            		Method method = WebView.class.getMethod(name);
            		method.invoke(myWebView);
            	} catch (NoSuchMethodException e) {
                    Log.e("No such method: " + name, e.toString());
                } catch (IllegalAccessException e) {
                    Log.e("Illegal Access: " + name, e.toString());
                } catch (InvocationTargetException e) {
                    Log.e("Invocation Target Exception: " + name, e.toString());
                }
			}
        } catch (Exception e) {
			Log.e(TAG, e.toString());
		}
    }
    /** callback function for onPrepareDialog */
	@Deprecated protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
		switch (id) {
		case DIALOG_SHOW_MESSAGE:
			// The dialog is reused by id, so the text from the Bundle passed to showDialog is set
			// here on every show; without args the previous text stays.
			if (args != null) {
				try {
					((AlertDialog) dialog).setMessage(args.getString("message"));
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
			break;

		default:
			break;
	    }
	} 
	/** callback function for onCreateDialog */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_SHOW_MESSAGE:
			// Built with an empty message, which onPrepareDialog fills in.
			return new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_launcher)
					.setMessage("")
					.setPositiveButton("OK",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dismissDialog(DIALOG_SHOW_MESSAGE);
								}
					}).create();
		case DIALOG_NO_CONNECT_INTERNET:
			return new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_launcher)
					.setTitle("I Love Library.")
					.setMessage(
							"Please check internet Connection.")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dismissDialog(DIALOG_NO_CONNECT_INTERNET);
									// Returns RESULT_FIRST_USER, the same code backToShelf
									// returns, rather than the RESULT_OK used by back and home.
									setResult(RESULT_FIRST_USER);
									finish();
								}
							})
					.create();
		}
		// Unknown ids fall through to Activity's default, which returns null.
		return super.onCreateDialog(id);
	}
	/** ============================================================================= */
	/** Lifecycle Android */
	/** ============================================================================= */
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Only the layout is checked; any failure here is logged and the finally block still
			// runs.
			if (mFrameLayout != null) 
				MyStore.unbindDrawables(mFrameLayout);
			myWebView.destroy();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			/** run GC */
			System.gc();
		}
	}
	private void callWeb(String pUrl) {
		myWebView.addJavascriptInterface(new JavaScriptInterface(this), "Android");
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.setWebViewClient(new MyWebViewClient());
		Display display = getWindowManager().getDefaultDisplay();
        int w = display.getWidth();
        int h = display.getHeight();
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int dpi = dm.densityDpi;
        float xdpi = dm.xdpi;
        float ydpi = dm.ydpi;
        
        String urlString = pUrl + "?w=" + w + "&h=" + h + "&d=" + dpi
        				   + "&email=" + vMyApp.getUserAndDDcode().get(0) + "&device=an|" + 
        				   Utils.getUUID(book_store.this);
		myWebView.loadUrl(urlString);
	}
	private void init() {
		try {
			// Shown at once, before the first page starts loading; onPageFinished dismisses it.
			progressBar = ProgressDialog.show(this, null, "Loading ...");
			alertDialog = new AlertDialog.Builder(this).create();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
	/**
	 * Page scripts call these methods off the UI thread, so each one hands its work to
	 * runOnUiThread before touching the WebView, dialogs or the activity.
	 */
	public class JavaScriptInterface {
        Context mContext;
        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }   
        /** Show a message from the web page and reload the payment page; bridge calls run on the UI thread */
        public void showToast(final String toast) {
        	runOnUiThread(new Runnable() {
        		public void run() {
        			try {
        				Bundle b = new Bundle();
        				b.putString("message", toast);
        				// Passing the Bundle lets onPrepareDialog set the message. The payment
        				// page is then posted again with the same body and path as in onCreate.
        				showDialog(DIALOG_SHOW_MESSAGE, b);

        				String postData = "email=" + URLEncoder.encode(vMyApp.getUserAndDDcode().get(0), "UTF-8") + "&device=an|" + 
        								  Utils.getUUID(book_store.this);
        				myWebView.postUrl(mUrl_Store+ path_payment, EncodingUtils.getBytes(postData, "BASE64") );
        			} catch (Exception e) {
        				Log.e(TAG, e.toString());
        			}
        		}
        	});
        }
        /**
         * Ends the store with RESULT_FIRST_USER after the same cache and database cleanup as the
         * back key.
         */
        public void backToShelf() {
        	runOnUiThread(new Runnable() {
        		public void run() {
        			try {
        				myWebView.clearCache(true);
        				deleteDatabase("webview.db");
        				deleteDatabase("webviewCache.db");

        				setResult(Activity.RESULT_FIRST_USER);
        				finish();
        			} catch (Exception e) {
        				Log.e(TAG, e.toString());
        			}
        		}
        	});
        }
        public void showProgressBar(final String text) {
        	runOnUiThread(new Runnable() {
        		public void run() {
        			// Shows the text as a short Toast; concatenating with "" turns a null text
        			// into "null".
        			Toast.makeText(getApplicationContext(), ""+text,Toast.LENGTH_SHORT).show();
        		}
        	});
        }
        /** pay book url */
        public void payBookUrl(final String path_pay_book) {
        	runOnUiThread(new Runnable() {
        		public void run() {
        			try {
        				String postData = "email=" + URLEncoder.encode(vMyApp.getUserAndDDcode().get(0), "UTF-8") + "&device=an|" + 
        								  Utils.getUUID(book_store.this);
        				// The path from the page is appended to the base unchanged, so it needs
        				// its own leading slash. The body is the same email and device pair as the
        				// payment post.
        				myWebView.postUrl(mUrl_Store+ path_pay_book, EncodingUtils.getBytes(postData, "BASE64") );
        			} catch (Exception e) {
        				Log.e(TAG, e.toString());
        			}
        		}
        	});
        }
        public void bookStoreUrl(final String storeUrl) {
        	runOnUiThread(new Runnable() {
        		public void run() {
        			try {
        				// A plain GET of the base plus the given path, sent with no email or
        				// device body.
        				myWebView.loadUrl(mUrl_Store+ storeUrl);
        			} catch (Exception e) {
        				Log.e(TAG, e.toString());
        			}
        		}
        	});
        }
    }
	private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
               // Returning the default lets the WebView load pages under the store base itself.
               // Any other URL opens in an outside app, and the WebView stays where it is.
               if (url.startsWith(mUrl_Store + "/"))
                   return super.shouldOverrideUrlLoading(view, url);
               startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
               return true;
        }
        public void onPageFinished(WebView view, String url) {
            Log.i("TAG", "Finished loading URL: " +url);
            if (progressBar.isShowing())
            	progressBar.dismiss();
        }
    }
}
