/*
 * Holds app-wide constants: display texts, the default DRM service address parts, anonymous login
 * values, cover file names, the storage root under external storage with its shelf folder, and
 * thread pool sizes.
 */
package com.prilano.configs;

import android.os.Environment;

public class myConfig {
	public static final String CopyRight = "@2012 Example Company.";
	public static final String WebSideCompany = "www.company.example";
	public static final int timeDisplayToast = 10000;
	public static final String vDefaultDRMName = "Defaults Library";
	public static final String vDefaultDRMURL = "http://drm.bookstore.example";
	public static final String vExtensionDRMURL = "/soap/drm/service/ws/1";
	public static final String anonymousUser = "@guestreader";
	public static final String anonymousPassword = "ANONYMOUS_PASSWORD";
	public static final String nameFCover = "tconfig.fcover";
	public static final String nameFsideCover = "tconfig.fsidecover";
	/**
	 * Evaluated once, when the class loads. The trailing slash lets names be appended directly, as
	 * Database does when it builds its file path from this root.
	 */
	public static final String internalStorage = Environment.getExternalStorageDirectory() + "/iBook_Ops_VL/";
	/**
	 * Nests the shelf folder inside the storage root, so it moves whenever the root changes.
	 */
	public static final String internalStorageShelf = internalStorage + "iShelf/";
	public static final int ThreadDownloader = 1;
	public static final int ShelfThreadPoolSize = 2;
	public static final int ThumbThreadPoolSize = 1;
	public static final int ReaderThreadPoolSize = 4;
}
