/*
 * Reads the device's ANDROID_ID. Also keeps the time the services last ran, in milliseconds, under
 * the key Timestamp in the preferences file SapoKitTimestamp.
 */
package pt.sapo.mobile.android.sapokit.notification;

import android.content.Context;
import android.content.ContextWrapper;
import android.provider.Settings;

import pt.sapo.mobile.android.sapokit.sharedpreference.SharedPreferencesOperations;

public class Utils {

	private static final String SHARED_PREFERENCES_TIMESTAMP = "SapoKitTimestamp";
	private static final String KEY_TIMESTAMP = "Timestamp";

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The time the kit's services last ran, or null when they never did.
	 */
	public static Long retrieveTimestamp(ContextWrapper context) {
		// Zero is the default when nothing is stored, so a stored time of exactly zero also reads
		// as never.
		long timestamp = SharedPreferencesOperations.getInstance(context, SHARED_PREFERENCES_TIMESTAMP).retrieveLongValue(KEY_TIMESTAMP, 0L);
		return timestamp == 0 ? null : timestamp;
	}

	public static void storeTimestamp(ContextWrapper context) {
		// The time is written with commit, so it is saved before this returns.
		SharedPreferencesOperations.getInstance(context, SHARED_PREFERENCES_TIMESTAMP).storeValue(KEY_TIMESTAMP, System.currentTimeMillis(), false);
	}
}
