/*
 * Tests for the settings screens, run on Robolectric activities. They read the started intents and
 * the toasts and dialogs shown.
 */
package com.prilano.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.prilano.AppTestBase;
import com.prilano.database.Database;
import com.prilano.utils.DateDisplayPicker;
import com.prilano.utils.Utils;
import com.quaranix.vl.patch2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestBase {

	/**
	 * Finds the preference's row by identity, clicks it, and gives the class name of the activity
	 * started, or null.
	 */
	private static String open(Settings settings, String key) {
		ListView list = settings.getListView();
		ListAdapter items = list.getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItem(i) == settings.findPreference(key))
				list.performItemClick(null, i, items.getItemId(i));
		// Reading the next started intent removes it, so each call sees only the screen its own
		// click opened.
		android.content.Intent next = shadowOf(settings).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void entriesOpenTheirScreensLogoutLogsOutAndTheListShowsTheChoice() throws Exception {
		// A signed-in user with a loaded shelf, so logout has data to clear.
		openShelf();
		final Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		assertEquals(Register.class.getName(), open(settings, Settings.KEY_FILTER_REGISTER));
		assertEquals(com.prilano.settings2.Login.class.getName(), open(settings, Settings.KEY_FILTER_LOGIN));
		assertEquals(ForgotYourPassword.class.getName(), open(settings, Settings.KEY_FILTER_FORGOTYOURPASSWORD));

		open(settings, Settings.KEY_FILTER_LOGOUT);
		Dialog logout = ShadowDialog.getLatestDialog();
		assertTrue(logout.isShowing());
		((AlertDialog) logout).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
		// The result tells the caller through the activity extra that this was a logout.
		assertEquals("logout", shadowOf(settings).getResultIntent().getStringExtra("activity"));
		Database d = db();
		// Logout removes the stored user and the books.
		assertEquals(0, ((Cursor) d.onFetchUser()[1]).getCount());
		assertEquals(0, ((Cursor) d.onFetchBook()[1]).getCount());
		d.close();

		ListPreference list = (ListPreference) settings.findPreference(Settings.KEY_FILTER_LISTPREFERENCE);
		// The listener returns false, so the framework does not save the value, but it still sets
		// the summary to the choice.
		assertFalse(list.getOnPreferenceChangeListener().onPreferenceChange(list, "spine"));
		assertEquals("spine", list.getSummary());
	}

	private static void fill(Register r, String user, String pass, String confirm, String email) {
		((EditText) r.findViewById(R.id.edt_username)).setText(user);
		((EditText) r.findViewById(R.id.edt_password)).setText(pass);
		((EditText) r.findViewById(R.id.edt_confirm_password)).setText(confirm);
		((EditText) r.findViewById(R.id.edt_email)).setText(email);
		// Submits the form straight away, without a view.
		r.onSubmit(null);
	}

	@Test
	public void registerChecksTheFormInOrderThenSubmits() throws Exception {
		final Register r = Robolectric.buildActivity(Register.class).setup().get();
		// The birth date field's hint is today in dd/MM/yyyy.
		assertEquals(Utils.getCurrentDate2(), ((DateDisplayPicker) r.findViewById(R.id.birthDateDayPicker)).getHint().toString());
		// Each row's toast is the first failing check. Row 4 has both a password mismatch and a
		// bad email, and gets the mismatch, so passwords are checked before the email.
		String[][] cases = { { "", "", "", "a@b.co", "User Name And Password Empty !" }, { "", "p", "p", "a@b.co", "User Name Empty !" },
				{ "u", "", "", "a@b.co", "Password Empty !" }, { "u", "p", "q", "bad", "Password && ConfirmPassword not match!" },
				{ "u", "p", "p", "bad", "Wrong Email Address!" } };
		for (String[] c : cases) {
			fill(r, c[0], c[1], c[2], c[3]);
			assertEquals(c[4], ShadowToast.getTextOfLatestToast());
		}
		((RadioGroup) r.findViewById(R.id.radioGroup1)).check(R.id.radio1);
		// The toast count is taken before the valid submit, so the wait can see a new toast.
		int toasts = ShadowToast.shownToastCount();
		fill(r, "u", "p", "p", "a@b.co");
		final Dialog sending = ShadowDialog.getLatestDialog();
		assertTrue(sending.isShowing());
		// The progress dialog closes and a toast reports how the request ended.
		waitFor(() -> !sending.isShowing() && ShadowToast.shownToastCount() > toasts);
	}

	@Test
	public void forgotYourPasswordOpensWithItsTitle() {
		ForgotYourPassword f = Robolectric.buildActivity(ForgotYourPassword.class).setup().get();
		assertEquals("Forgot Your Password", f.getActionBar().getTitle());
	}
}
