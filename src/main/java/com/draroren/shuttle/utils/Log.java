/*
 * Static logging wrappers that forward to android.util.Log at info, debug and error level, either
 * under the fixed tag "shuttle" or under a tag the caller passes.
 */
package com.draroren.shuttle.utils;

/**
 * 日志工具，转交 android.util.Log
 */
public class Log {

	private static final String TAG = "shuttle";

	public static void i(String msg) {
		android.util.Log.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
