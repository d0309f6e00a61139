/*
 * Static logging facade over android.util.Log that writes under one fixed tag and puts the
 * caller's tag into the message text. All output except the one-argument d is gated by the
 * constant IsDebug, which is false, so those calls produce nothing. The printStackTrace overloads
 * all delegate to logException; Java picks the most specific overload for the argument type, but
 * every overload behaves the same.
 */
package com.garridex.xiaoshi.recorder.log;

import android.content.ActivityNotFoundException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class Logger {
	/**
	 * A constant switch: setting it to true turns on every gated method at once.
	 */
	public final static boolean IsDebug = false;
	private static final String TAG = "[recorder]";

	public static void printStackTrace(String TAG, Exception e) {
		logException(TAG, e);
	}

	public static void printStackTrace(String TAG, IOException e) {
		logException(TAG, e);
	}

	public static void printStackTrace(String TAG, MalformedURLException e) {
		logException(TAG, e);
	}

	public static void printStackTrace(String TAG, IllegalArgumentException e) {
		logException(TAG, e);
	}

	public static void printStackTrace(String TAG, ActivityNotFoundException e) {
		logException(TAG, e);
	}

	public static void printStackTrace(String TAG, IndexOutOfBoundsException e) {
		logException(TAG, e);
	}

	public static void printStackTrace(String TAG, FileNotFoundException e) {
		logException(TAG, e);
	}

	public static void printStackTrace(String TAG, SQLiteException e) {
		logException(TAG, e);
	}

	public static void printStackTrace(String TAG, SQLiteFullException e) {
		logException(TAG, e);
	}

	public static void printStackTrace(String TAG, Throwable e) {
		logException(TAG, e);
	}

	/**
	 * Here TAG is the parameter, which hides the class field, so exceptions are logged under the
	 * caller's tag rather than "[recorder]". A null exception is skipped.
	 */
	private static void logException(String TAG, Throwable ex) {
		if (IsDebug && ex != null) {
			Log.e(TAG, "", ex);
		}
	}

	// debug
	public static void d(String tag, String msg) {
		if (IsDebug) {
			// For example, d("Cam", "start") logs " Cam start" under the tag "[recorder]".
			Log.d(TAG, " " + tag + " " + msg);
		}
	}

	/**
	 * Not gated by IsDebug, so this always reaches Log.d.
	 */
	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (IsDebug) {
			Log.d(TAG, " " + tag + " " + msg, tr);
		}
	}

	// info
	public static void i(String msg) {
		if (IsDebug) {
			Log.i(TAG, " " + msg);
		}
	}

	public static void i(String tag, String msg) {
		if (IsDebug) {
			Log.i(TAG, " " + tag + " " + msg);
		}
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (IsDebug) {
			Log.i(TAG, " " + tag + " " + msg, tr);
		}
	}

	// error
	public static void e(String tag, String msg) {
		if (IsDebug) {
			Log.e(TAG, " " + tag + " " + msg);
		}
	}

	public static void e(String msg) {
		if (IsDebug) {
			Log.e(TAG, " " + msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (IsDebug) {
			Log.e(TAG, " " + tag + " " + msg, tr);
		}
	}

	public static void e(String msg, Throwable tr) {
		if (IsDebug) {
			Log.e(TAG, " " + msg, tr);
		}
	}

	public static void e(Throwable tr) {
		if (IsDebug) {
			// Uses an empty message, so only the throwable and its stack trace appear.
			Log.e(TAG, "", tr);
		}
	}
}
