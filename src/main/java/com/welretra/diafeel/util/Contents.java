package com.welretra.diafeel.util;

import android.os.Environment;

import java.io.File;

/**
 * App-wide settings: the server address, the image URL prefixes derived from it, the app's
 * folders and the running version.
 */
public class Contents {

	/** The server every request goes to. Set it with {@link #setBaseUrl(String)}. */
	public static String BASE_URL = "http://localhost:8080";

	/** Prefix of the relative image paths the server hands out (they start with "/files/"). */
	public static String url_image = BASE_URL;
	public static String PIC_URL_HTTP = BASE_URL;

	/** The app's folder, and its image folders under it. */
	public static String HOME_DIR;
	public static String imagepath;
	public static String imagepathmemo;
	public static String SELECT_TEMPORARY_PATH;

	/** The app's version code, set at start-up. */
	public static String VERSION_CODE = "";

	static {
		initPaths(Environment.getExternalStorageDirectory());
	}

	/** Points the app at the server at url (e.g. "http://127.0.0.1:8080"). */
	public static void setBaseUrl(String url) {
		BASE_URL = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
		url_image = BASE_URL;
		PIC_URL_HTTP = BASE_URL;
	}

	/** Puts the app's folders under root. */
	public static void initPaths(File root) {
		HOME_DIR = root.getPath() + "/diafeel/";
		imagepath = HOME_DIR + "image/";
		imagepathmemo = HOME_DIR + "image/memo/";
		SELECT_TEMPORARY_PATH = HOME_DIR + "image/Select/";
	}
}
