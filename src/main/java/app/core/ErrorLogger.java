package app.core;

import android.util.Log;

/**
 * Logs exceptions that the code catches, with an optional text that says where it happened (a
 * skill id, a typed text ...).
 */
public class ErrorLogger {
	private static final String TAG = "ErrorLogger";

	public static void log(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	public static void log(Throwable e, String context) {
		Log.e(TAG, context + ": " + e, e);
	}
}
