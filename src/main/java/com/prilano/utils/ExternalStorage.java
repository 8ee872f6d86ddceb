/*
 * Tells whether shared external storage can be written.
 */
package com.prilano.utils;

import android.os.Environment;

public class ExternalStorage {

	/** True only when shared storage is mounted read-write. */
	public Boolean getExternalStorageAvailable() {
		// A read-only mount reports a different state, so it gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
