/*
 * Stateless static helpers used across the app. The only kept state is the precompiled EMAIL
 * pattern and a device id stored in SharedPreferences. Failures are handled in different ways: MD5
 * turns any error into an empty string, while numTo4Point lets a NumberFormatException through.
 */
package com.prilano.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

public class Utils {

	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	/** Timestamp stored in the database rows. */
	public static String getCurrentDate() {
		// A new formatter on each call, because SimpleDateFormat is not thread-safe. The time is
		// in the device's default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/** Today as dd/MM/yyyy, the form Register parses. */
	public static String getCurrentDate2() {
		return new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
	}

	/** Lower-case hex MD5 of the UTF-8 text. */
	public static String MD5(String pText) {
		try {
			StringBuilder vHex = new StringBuilder();
			// The digest is always 16 bytes, so the result is 32 hex characters.
			for (byte b : MessageDigest.getInstance("MD5").digest(pText.getBytes("UTF-8"))) {
				// Masking with 0xff makes the signed byte 0 to 255, so the byte -1 prints as ff.
				vHex.append(String.format("%02x", b & 0xff));
			}
			return vHex.toString();
		} catch (Exception e) {
			// Any failure, including a null pText, gives an empty string rather than an exception.
			return "";
		}
	}

	/** A random id made on first use and kept in the app's preferences, so it stays the same. */
	public static synchronized String getUUID(Context pContext) {
		SharedPreferences vPref = pContext.getSharedPreferences("device", Context.MODE_PRIVATE);
		String vId = vPref.getString("uuid", null);
		if (vId == null) {
			vId = UUID.randomUUID().toString();
			// commit writes at once, so a later call reads the stored id. Clearing the app's data
			// makes a new one.
			vPref.edit().putString("uuid", vId).commit();
		}
		return vId;
	}

	public static boolean isOnline(Context pContext) {
		ConnectivityManager vManager = (ConnectivityManager) pContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no active network, which gives false.
		NetworkInfo vInfo = vManager.getActiveNetworkInfo();
		return vInfo != null && vInfo.isConnected();
	}

	/** Deletes a file, or a folder with everything in it. */
	public static boolean deleteDirectory(File pPath) {
		// listFiles gives null for a plain file or a missing path, so those go straight to delete.
		File[] vFiles = pPath.listFiles();
		if (vFiles != null) {
			for (File f : vFiles) {
				deleteDirectory(f);
			}
		}
		// Only the result for pPath itself is returned. A child that fails to delete leaves the
		// folder non-empty, so this gives false.
		return pPath.delete();
	}

	/** "7" gives "0007", as in the thumbnail names tpages.0007.fmini. */
	public static String numTo4Point(String pNumber) {
		// The number is trimmed, then zero-padded to four digits. Longer numbers are kept whole,
		// so 12345 stays 12345. Text that is not a number throws NumberFormatException.
		return String.format(Locale.US, "%04d", Integer.parseInt(pNumber.trim()));
	}

	public static boolean isValidEmailAddress(String pEmail) {
		return EMAIL.matcher(pEmail).matches();
	}
}
