package com.selvivex.lib;

/**
 * Wrapper over android.util.Log that writes every message under one tag, set once at start.
 */
public class Log {

	/**
	 * Static, so setTAG affects every later message in the process.
	 */
	private static String TAG = "selvivex";

	public static void setTAG(String tag) {
		TAG = tag;
	}

	public static void v(String msg) {
		android.util.Log.v(TAG, msg);
	}

	public static void v(String msg, Throwable tr) {
		android.util.Log.v(TAG, msg, tr);
	}

	public static void d(String msg) {
		android.util.Log.d(TAG, msg);
	}

	public static void w(String msg) {
		android.util.Log.w(TAG, msg);
	}

	public static void w(String msg, Throwable tr) {
		android.util.Log.w(TAG, msg, tr);
	}

	public static void e(String msg, Throwable tr) {
		android.util.Log.e(TAG, msg, tr);
	}
}
