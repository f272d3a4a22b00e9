/*
 * Each instance wraps the named preferences file, opened through the application context in
 * private mode. Every store opens its own editor and saves at once, so each call writes exactly
 * one key.
 */
package pt.sapo.mobile.android.sapokit.sharedpreference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one preferences file; values are written with commit, or with apply when async.
 */
public class SharedPreferencesOperations {

	private final SharedPreferences preferences;

	private SharedPreferencesOperations(Context context, String name) {
		// Using the application context keeps the wrapper from holding on to an activity.
		this.preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static SharedPreferencesOperations getInstance(Context context, String name) {
		// A new wrapper is built on each call, but the platform gives the same SharedPreferences
		// object for the same name within a process.
		return new SharedPreferencesOperations(context, name);
	}

	public void storeValue(String key, long value, boolean async) {
		save(preferences.edit().putLong(key, value), async);
	}

	public void storeValue(String key, String value, boolean async) {
		save(preferences.edit().putString(key, value), async);
	}

	public long retrieveLongValue(String key, long defaultValue) {
		return preferences.getLong(key, defaultValue);
	}

	public String retrieveStringValue(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	/**
	 * commit blocks until the value is written to disk. apply updates memory at once and writes in
	 * the background.
	 */
	private static void save(SharedPreferences.Editor editor, boolean async) {
		if (async)
			editor.apply();
		else
			editor.commit();
	}
}
