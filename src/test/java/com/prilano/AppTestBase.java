package com.prilano;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.prilano.configs.myConfig;
import com.prilano.database.Database;
import com.prilano.utils.Utils;

import java.io.File;
import java.util.concurrent.Callable;

import libraryserver.LibraryServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Fresh storage for each test, and the library server stand-in on a loopback port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static final String USER = "reader@example.com", PASSWORD = "reader123";
	protected static LibraryServer server;

	@Before
	public void freshStorage() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	protected static Database db() {
		return new Database(RuntimeEnvironment.getApplication()).open();
	}
}
