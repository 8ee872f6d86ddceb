/*
 * Shadows Activity's showDialog(int, Bundle), dismissDialog and removeDialog by sending each call
 * through a reflector straight to Activity's own code, so the framework's managed-dialog handling
 * runs unchanged.
 */
package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host setting: Robolectric's own showDialog calls only onCreateDialog(int), so the app's dialogs,
 * built in onCreateDialog(int, Bundle) as Android calls them, never showed. This shadow, named in
 * robolectric.properties, lets Activity manage its dialogs as on a device.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {

	@RealObject
	private Activity activity;

	@Implementation
	protected final boolean showDialog(int id, Bundle args) {
		// @Direct makes the reflector run Activity's unshadowed method; without it the call would
		// land back in this shadow and loop.
		return reflector(ManagedDialogs.class, activity).showDialog(id, args);
	}

	@Implementation
	protected final void dismissDialog(int id) {
		// Dismiss and remove also go to Activity's code, so they find dialogs where that code's
		// showDialog stored them.
		reflector(ManagedDialogs.class, activity).dismissDialog(id);
	}

	@Implementation
	protected final void removeDialog(int id) {
		reflector(ManagedDialogs.class, activity).removeDialog(id);
	}

	@ForType(Activity.class)
	interface ManagedDialogs {
		@Direct
		boolean showDialog(int id, Bundle args);

		@Direct
		void dismissDialog(int id);

		@Direct
		void removeDialog(int id);
	}
}
