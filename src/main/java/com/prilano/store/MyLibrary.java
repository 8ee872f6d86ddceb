/*
 * Shows the user's library as a full-screen web page and lets that page call back into the
 * activity. onCreate builds a WebView inside the web_container frame, raises a spinner and loads a
 * URL built from the application's stored values and the screen size. MyWebViewClient drops the
 * spinner when a page finishes and hands off-site links to other apps. Page scripts reach
 * JavaScriptInterface under the name "Android" to show a message dialog or a toast, or to close
 * the screen. Every exit clears the WebView cache and its databases before finish.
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
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.quaranix.vl.patch2.R;
import com.prilano.globalvars.MyApp;
import com.prilano.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

public class MyLibrary extends Activity {
	
	private FrameLayout mFrameLayout;
	private MyApp vMyApp;
	private WebView myWebView;
	private String TAG = MyLibrary.class.getName();
	private ProgressDialog progDialog;
	private AlertDialog alertDialog;
	private final int DIALOG_NO_CONNECT_INTERNET = 99;
	private final int DIALOG_SHOWMESSAGE = 0;
	private final int DIALOG_LOADING = 1;
	private String deviceId, email;
	/**
	 * Each instance picks its own suffix. Math.random()*301 plus another Math.random() lies in [0,
	 * 302), and the int cast truncates it to 0..301. For example, 0.5*301 + 0.7 = 151.2 gives
	 * "solution151".
	 */
	private String path_payment = "/bookstore/payment/uid/solution" + (int)((Math.random()*(301))+Math.random());
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onActionBar();
		vMyApp = (MyApp) getApplicationContext();
		Display display = getWindowManager().getDefaultDisplay();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
               WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.my_store);
		try {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			// The spinner is shown before loadUrl so it covers the first page load. Only
			// onPageFinished dismisses it.
			showDialog(DIALOG_LOADING);
			mFrameLayout = (FrameLayout) findViewById(R.id.web_container);
			myWebView = new WebView(getApplicationContext());
            mFrameLayout.addView(myWebView);
            // Page scripts call the inner class's public methods through the global name
            // "Android", e.g. Android.showToast("text").
            myWebView.addJavascriptInterface(new JavaScriptInterface(this), "Android");
			myWebView.getSettings().setJavaScriptEnabled(true);
			myWebView.setWebViewClient(new MyWebViewClient());
			myWebView.loadUrl(vMyApp.getUserAndDDcode().get(2)+""+path_payment+"?email="+URLEncoder.encode(vMyApp.getUserAndDDcode().get(0), "UTF-8")+"&w="+display.getWidth()+"&h="+display.getHeight()+"&d="+160);

		} catch (Exception e) {
			// Any failure above, including the checked UnsupportedEncodingException from
			// URLEncoder, is logged to the app log and leaves the screen without a page.
			Logger.appendLog(this, e.toString());
		}
	}
	
	/**
	 * Runs before setContentView. Enabling home-as-up is what sends android.R.id.home to
	 * onOptionsItemSelected.
	 */
	void onActionBar(){
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("ห้องสมุดของฉัน");
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#7DCCEC")));
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	/**
	 * Up clears the WebView cache, deletes both WebView databases and returns RESULT_OK with extra
	 * "activity" set to "mystore". Returning true marks the item handled; other items go to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// This is called when the Home (Up) button is pressed
			// in the Action Bar.
			
			myWebView.clearCache(true);			
			this.deleteDatabase("webview.db");
   	        this.deleteDatabase("webviewCache.db");
			Intent intent = new Intent();
			intent.putExtra("activity", "mystore");
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			retval = super.onOptionsItemSelected(item);
		}
		return retval;
	}
	
	/**
	 * Back always finishes the activity rather than stepping through the WebView's own history,
	 * giving the caller the same result as Up. Any other key keeps its default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retval = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				myWebView.clearCache(true);
				this.deleteDatabase("webview.db");
	   	        this.deleteDatabase("webviewCache.db");
				Intent returnIntent = new Intent();
				Bundle _bundle = new Bundle(); 
				_bundle.putString("activity", "mystore");
				returnIntent.putExtras(_bundle);
				setResult(RESULT_OK, returnIntent);
				finish();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}

		} else {
			retval = super.onKeyDown(keyCode, event);
		}
		return retval;
	}

	@Override
	protected void onResume() {
		super.onResume();
		callHiddenWebViewMethod("onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		callHiddenWebViewMethod("onPause");
	}

	/**
	 * Looks up a public no-argument WebView method by name and invokes it, so the activity's pause
	 * and resume reach the page. The null check covers an onCreate that failed before myWebView
	 * was set. Each reflection failure is only logged.
	 */
	private void callHiddenWebViewMethod(String name) {
		try {
			if (myWebView != null) {
				try {
					Method method = WebView.class.getMethod(name);
					method.invoke(myWebView);
				} catch (NoSuchMethodException e) {
					Log.e("No such method: " + name, e.toString());
				} catch (IllegalAccessException e) {
					Log.e("Illegal Access: " + name, e.toString());
				} catch (InvocationTargetException e) {
					Log.e("Invocation Target Exception: " + name,
							e.toString());
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Runs every time the message dialog is shown. onCreateDialog builds it once with an empty
	 * message, so the text that showToast passes in the args Bundle is applied here. A null Bundle
	 * keeps the previous text.
	 */
	@Override
	@Deprecated
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);
		switch (id) {
		case DIALOG_SHOWMESSAGE:
			if (args != null) {
				try {
					AlertDialog alert = (AlertDialog) dialog;
					alert.setMessage(args.getString("message"));
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
			break;
		}

	}

	/**
	 * Each id's dialog is built once and then reused. The spinner is not cancelable, so it stays
	 * until onPageFinished. OK on the no-connection dialog ends the activity with
	 * RESULT_FIRST_USER.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_SHOWMESSAGE:
			alertDialog = new AlertDialog.Builder(this).setIcon(
					R.drawable.ic_launcher).setMessage("").setPositiveButton(
					"OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					}).create();
			return alertDialog;

		case DIALOG_LOADING:
			progDialog = new ProgressDialog(this);
			progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progDialog.setMessage("Loading...");
			progDialog.setCancelable(false);
			return progDialog;

		case DIALOG_NO_CONNECT_INTERNET:
			return new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_launcher)
					.setTitle("R.string._caption_defualt")
					.setMessage(
							"R.string._cannot_download_book_please_check_internet_connection")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dialog.dismiss();
									setResult(RESULT_FIRST_USER);
									finish();
								}
							}).create();

		}
		return super.onCreateDialog(id);
	}

	/**
	 * Detaches drawables and child views before destroying the WebView. If myWebView is null, the
	 * exception is caught and logged, and the gc request runs either way.
	 */
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (mFrameLayout != null)
				unbindDrawables(mFrameLayout);

			myWebView.destroy();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		} finally {
			System.gc();
		}
	}
	
	/**
	 * Works depth first: each view's background drawable drops its callback to the view, and
	 * children are visited before their parent removes them with removeAllViewsInLayout.
	 */
	public void unbindDrawables(View view) {
	    if (view.getBackground() != null) {
	        view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup) {
	        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	            unbindDrawables(((ViewGroup) view).getChildAt(i));
	        }
	        ((ViewGroup) view).removeAllViewsInLayout();
	    }
	}
	
	public class JavaScriptInterface {

        Context mContext;

        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }
        
        /** Bridge calls come on the bridge thread; each runs its work on the UI thread. */
        @SuppressWarnings("deprecation")
		public void showToast(final String toast) {
        	// Despite the name, the text appears in the DIALOG_SHOWMESSAGE alert as the "message"
        	// entry that onPrepareDialog reads.
        	runOnUiThread(new Runnable() {
        		public void run() {
        			try{
        				Bundle b = new Bundle();
        				b.putString("message", toast);
        				showDialog(DIALOG_SHOWMESSAGE, b);
        			}catch(Exception e){
        				Logger.appendLog(MyLibrary.this, e.toString());
        			}
        		}
        	});
        }
        
        /**
         * Clears the cache and databases like Back, but returns RESULT_FIRST_USER with no data, so
         * the caller can tell this exit from Back or Up.
         */
        public void backToShelf(){
        	runOnUiThread(new Runnable() {
        		public void run() {
        			try{
        				myWebView.clearCache(true);
        				MyLibrary.this.deleteDatabase("webview.db");
        				MyLibrary.this.deleteDatabase("webviewCache.db");
        				setResult(RESULT_FIRST_USER);
        				finish();
        			}catch(Exception e){
        				Log.e(TAG, e.toString());
        			}
        		}
        	});
        }
        
        public void showProgressBar(final String _t) {
        	runOnUiThread(new Runnable() {
        		public void run() {
        			// Appending "" turns a null argument into the text "null".
        			Toast.makeText(getApplicationContext(), _t+"", Toast.LENGTH_SHORT).show();
        		}
        	});
        }
    }
	
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only the library's own pages load here, beside the bridge; others open outside
			if (url.startsWith(vMyApp.getUserAndDDcode().get(2) + "/"))
				return super.shouldOverrideUrlLoading(view, url);
			// Returning true stops the WebView from loading a URL that was handed to whichever app
			// handles ACTION_VIEW.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}
		@Override
		public void onPageFinished(WebView view, String url) {

			try {
				// This can run for every finished page or redirect, so it may fire after the
				// spinner is gone. A failure is logged rather than thrown.
				dismissDialog(DIALOG_LOADING);
			} catch (Exception e) {
				Logger.appendLog(MyLibrary.this, e.toString());
			}
		}

	}
}
