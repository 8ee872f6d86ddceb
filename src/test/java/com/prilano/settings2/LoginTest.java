/*
 * Exercises login against the server supplied by AppTestBase. Good credentials store a user row
 * and start MyShelf, a wrong password shows the server's message and stores nothing, and each kind
 * of empty field gives a distinct toast without starting anything. loginWith seeds a library row,
 * selects it, fills both fields and calls onLogin directly with a null view.
 */
package com.prilano.settings2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.Spinner;

import com.prilano.AppTestBase;
import com.prilano.database.Database;
import com.prilano.shelf.MyShelf;
import com.quaranix.vl.patch2.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	/** Login with the stand-in library stored as the second spinner entry. */
	private Login loginWith(String user, String password) throws Exception {
		Database d = db();
		// The seeded row points at the server's URL, so selecting position 1 makes the login go
		// there.
		d.onInsertLibrary("Stand-in", server.getUrl());
		d.close();
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((Spinner) login.findViewById(R.id.spinner1)).setSelection(1);
		((EditText) login.findViewById(R.id.edt_user_name)).setText(user);
		((EditText) login.findViewById(R.id.edt_password)).setText(password);
		login.onLogin(null);
		return login;
	}

	@Test
	public void goodCredentialsStoreTheUserAndOpenTheShelf() throws Exception {
		final Login login = loginWith(USER, PASSWORD);
		waitFor(() -> login.isFinishing());
		assertEquals(MyShelf.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		Database d = db();
		// In the stored user row, column 0 is the user name, column 1 must be non-empty and column
		// 2 is the library URL.
		Cursor user = (Cursor) d.onFetchUser()[1];
		assertEquals(USER, user.getString(0));
		assertFalse(user.getString(1).isEmpty());
		assertEquals(server.getUrl(), user.getString(2));
		d.close();
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		final Login login = loginWith(USER, "nope");
		// The exact text is awaited because it comes from the server's reply rather than from the
		// screen.
		waitFor(() -> "Wrong e-mail or password".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		Database d = db();
		assertEquals(0, ((Cursor) d.onFetchUser()[1]).getCount());
		d.close();
	}

	@Test
	public void emptyFieldsAreToldApart() throws Exception {
		// The third row shows that a password of one space still counts as empty.
		String[][] cases = { { "", "", "User Name And Password Empty !" }, { "", "x", "User Name Empty !" },
				{ USER, " ", "Password Empty !" } };
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		for (String[] c : cases) {
			((EditText) login.findViewById(R.id.edt_user_name)).setText(c[0]);
			((EditText) login.findViewById(R.id.edt_password)).setText(c[1]);
			login.onLogin(null);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// None of the three rejected attempts starts an activity.
		assertTrue(shadowOf(login).getNextStartedActivity() == null);

		// The Login in the settings package, with nothing typed, shows the same toast as the first
		// case.
		com.prilano.settings.Login older = Robolectric.buildActivity(com.prilano.settings.Login.class).setup().get();
		older.onLogin(null);
		assertEquals(cases[0][2], ShadowToast.getTextOfLatestToast());
	}
}
