/*
 * A screen for password recovery that only inflates its layout and styles the action bar. The
 * action bar's home button acts as Back.
 */
package com.prilano.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;

import com.quaranix.vl.patch2.R;

public class ForgotYourPassword extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_your_password);
		onActionBar();
	}
	
	private void onActionBar() {
		// getActionBar returns null when the theme has no action bar, so the calls below rely on
		// the activity's theme providing one.
		ActionBar actionBar = getActionBar();
		actionBar.setTitle("Forgot Your Password");
		actionBar.setBackgroundDrawable(new ColorDrawable(Color
				.parseColor("#7DCCEC")));
		actionBar.setIcon(R.drawable.icon_logo_actionbar);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		// The home/up icon is routed to onBackPressed, so it simply closes this screen.
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	

}
