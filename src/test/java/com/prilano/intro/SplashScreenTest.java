package com.prilano.intro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.prilano.AppTestBase;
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
		return next.getComponent().getClassName();
	}

	@Test
	public void opensLoginWhenNoUserIsStored() throws Exception {
		assertEquals(Login.class.getName(), startAndWait());
	}

	@Test
	public void opensShelfWhenAUserIsStored() throws Exception {
		Database d = db();
		d.onInsertUser(USER, "reg", server.getUrl());
		d.close();
		assertEquals(MyShelf.class.getName(), startAndWait());
	}
}
