/*
 * Static wrappers over android.util.Log for the verbose, debug, warning and error levels, passing
 * the tag through unchanged.
 */
package pt.sapo.mobile.android.sapokit.common;

/**
 * The kit's log, written to the Android log.
 */
public class Log {

	public static void v(String tag, String message) {
		// String.valueOf makes a null message the text "null" before it reaches the platform log.
		android.util.Log.v(tag, String.valueOf(message));
	}

	public static void d(String tag, String message) {
		android.util.Log.d(tag, String.valueOf(message));
	}

	public static void w(String tag, String message) {
		android.util.Log.w(tag, String.valueOf(message));
	}

	public static void e(String tag, String message) {
		android.util.Log.e(tag, String.valueOf(message));
	}
}
