/*
 * Starts SplashScreen, waits for it to finish, and checks which activity it starts next. Each test
 * sets up the stored state first: nothing, an old database, or a stored user.
 */
package com.prilano.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.prilano.AppTestBase;
import com.prilano.configs.myConfig;
import com.prilano.database.Database;
import com.prilano.settings2.Login;
import com.prilano.shelf.MyShelf;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashScreenTest extends AppTestBase {

	private String startAndWait() throws Exception {
		final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		waitFor(() -> splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		// Gives the class name of the activity the splash started.
		return next.getComponent().getClassName();
	}

	@Test
	public void opensLoginWhenNoUserIsStored() throws Exception {
		// Storage starts empty, so there is no user.
		assertEquals(Login.class.getName(), startAndWait());
	}

	@Test
	public void aDatabaseFromAnOlderVersionIsBuiltAgain() throws Exception {
		// Leaves a database of version 2 with a different tbl_user layout where the app keeps its
		// own.
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(myConfig.internalStorage + "ops_vl_database", null);
		old.execSQL("CREATE TABLE tbl_user (_id INTEGER PRIMARY KEY, _user_name TEXT)");
		old.execSQL("INSERT INTO tbl_user (_user_name) VALUES ('someone')");
		old.setVersion(2);
		old.close();
		assertEquals(Login.class.getName(), startAndWait());
		Database d = db();
		// Inserts that work and return row ids above 0 show the tables were made again.
		assertTrue((Long) d.onInsertLibrary("Stand-in", server.getUrl())[1] > 0);
		assertTrue((Long) d.onInsertUser(USER, "reg", server.getUrl())[1] > 0);
		d.close();
	}

	@Test
	public void opensShelfWhenAUserIsStored() throws Exception {
		Database d = db();
		// One stored user is enough for the splash to go to the shelf.
		d.onInsertUser(USER, "reg", server.getUrl());
		d.close();
		assertEquals(MyShelf.class.getName(), startAndWait());
	}
}
