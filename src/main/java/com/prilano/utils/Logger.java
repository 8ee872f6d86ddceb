/*
 * Writes diagnostic lines to the Android log and to a file.
 */
package com.prilano.utils;

import android.content.Context;
import android.util.Log;

import com.prilano.configs.myConfig;

import java.io.FileWriter;

/**
 * Appends one timestamped line per call to log.txt in the app's storage folder, and to the Android
 * log. A failure to write the file is only reported to the Android log.
 */
public class Logger {

	/**
	 * The full class name is used as the log tag.
	 */
	private static final String TAG = Logger.class.getName();

	/**
	 * Static and synchronized, so calls from several threads each add a whole line to the file in
	 * turn. The file is opened in append mode on every call.
	 */
	public static synchronized void appendLog(Context pContext, String pText) {
		Log.e(TAG, pText);
		try {
			// The path is joined by plain concatenation, so the separator must come from
			// myConfig.internalStorage.
			FileWriter vWriter = new FileWriter(myConfig.internalStorage + "log.txt", true);
			vWriter.append(Utils.getCurrentDate() + " " + pText + "\n");
			vWriter.close();
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}
}
