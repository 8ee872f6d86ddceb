/*
 * Runs the launcher activity the way the system would, then prints the screen it leads to.
 */
package com.prilano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: launches the manifest's launcher activity under Robolectric, follows
 * the screen it hands over to, and prints that screen. Not part of the test run.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first activity the package offers for MAIN with the LAUNCHER category.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> first = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
		final Activity splash = Robolectric.buildActivity(first, main).setup().get();
		System.out.println("Started " + first.getName());
		// The launcher activity has to finish before the next activity's intent is read.
		waitFor(() -> splash.isFinishing());
		Intent next = shadowOf(splash).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends Activity> reached = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(reached, next).setup().get();
		System.out.println("Reached " + reached.getName() + ":");
		print(screen.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		// A view that is not VISIBLE is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Only text views with text or a hint are printed, with the hint after the text.
		if (view instanceof TextView && (((TextView) view).getText().length() > 0 || ((TextView) view).getHint() != null))
			System.out.println(indent + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText()
					+ (((TextView) view).getHint() != null ? "\" hint \"" + ((TextView) view).getHint() : "") + "\"");
		// Children get the same indent, so the output is a flat list of labels.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
