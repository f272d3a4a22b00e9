/*
 * Level-filtered wrapper over android.util.Log for the analytics kit. configFromContext sets one
 * static threshold, and each logging method writes only when the threshold is at or below its own
 * level.
 */
package pt.sapo.android.sapokit.analytics;

import android.content.Context;

import pt.sapo.mobile.android.sapokit.analytics.R;

/**
 * The analytics log: written to the Android log from the level that sapokit_analytics_log_level
 * names (VERBOSE, DEBUG, INFO, WARN, ERROR or NONE) up.
 */
public class Log {

	private static int level = android.util.Log.DEBUG;

	public static void configFromContext(Context context) {
		String name = context.getString(R.string.sapokit_analytics_log_level);
		String[] names = { "VERBOSE", "DEBUG", "INFO", "WARN", "ERROR", "NONE" };
		for (int i = 0; i < names.length; i++)
			if (names[i].equalsIgnoreCase(name))
				level = android.util.Log.VERBOSE + i;
	}

	public static void d(String tag, String message) {
		if (level <= android.util.Log.DEBUG)
			android.util.Log.d(tag, message);
	}

	public static void w(String tag, String message) {
		if (level <= android.util.Log.WARN)
			android.util.Log.w(tag, message);
	}

	public static void e(String tag, String message) {
		if (level <= android.util.Log.ERROR)
			android.util.Log.e(tag, message);
	}

	public static void e(String tag, String message, Throwable throwable) {
		if (level <= android.util.Log.ERROR)
			android.util.Log.e(tag, message, throwable);
	}
}
