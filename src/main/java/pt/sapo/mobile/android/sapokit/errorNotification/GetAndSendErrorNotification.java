/*
 * Reports are JSON objects held together as one JSON array string under the key Reports in the
 * preferences file SapoKitErrors. keepError builds a report and appends it with keep.
 * sendErrorToBo drains the whole array with take, posts each report, and appends any that fail
 * back with keep. keep and take are synchronized on the class, so an append and a drain never
 * interleave. Because keep calls take, the same thread re-enters the lock.
 */
package pt.sapo.mobile.android.sapokit.errorNotification;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pt.sapo.mobile.android.sapokit.backoffice.R;
import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.http.HttpClientConfiguration;
import pt.sapo.mobile.android.sapokit.http.MyHttpClient;
import pt.sapo.mobile.android.sapokit.sharedpreference.SharedPreferencesOperations;

/**
 * Keeps reports of the app's errors and sends them to the error tracking service, one POST each.
 */
public class GetAndSendErrorNotification {

	private static final String TAG = "GetAndSendErrorNotification";
	private static final String SHARED_PREFERENCES_ERRORS = "SapoKitErrors";
	private static final String KEY_REPORTS = "Reports";

	/**
	 * Keeps a report of the error until the next sendErrorToBo; written at once, since the process
	 * may be about to end.
	 */
	public static void keepError(Context context, Thread thread, Throwable error) {
		StringWriter stackTrace = new StringWriter();
		// The full stack trace, including causes, becomes one string in the report.
		error.printStackTrace(new PrintWriter(stackTrace));
		JSONObject report = new JSONObject();
		// Each put that succeeds stays in the report; the first failure, such as a package lookup
		// error, skips the remaining fields, but the report is still kept.
		try {
			report.put("package", context.getPackageName());
			report.put("version_code", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
			report.put("device", Build.MANUFACTURER + " " + Build.MODEL);
			report.put("android", Build.VERSION.RELEASE);
			report.put("date", System.currentTimeMillis());
			report.put("thread", thread.getName());
			report.put("stacktrace", stackTrace.toString());
		} catch (Exception e) {
			Log.w(TAG, "keepError() - Part of the report left out: " + e);
		}
		// keep writes with commit rather than apply, so the report is on disk before the handler
		// that ends the process runs.
		keep(context, report);
	}

	/**
	 * Sends the kept reports off the UI thread and forgets each one the service took.
	 */
	public static void sendErrorToBo(final Context context) {
		// The URL and client are built on the calling thread, before the task starts.
		final String url = context.getString(R.string.sapokit_backoffice_error_tracking_service_url);
		final MyHttpClient httpClient = MyHttpClient.getInstance(HttpClientConfiguration.getInstance(context)).getHttpClient(true);
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				JSONArray reports = take(context);
				for (int i = 0; i < reports.length(); i++) {
					JSONObject report = reports.optJSONObject(i);
					try {
						// MyHttpClient turns a non-null body into a POST and reports any answer of
						// 400 or above as an IOException, so a rejected report takes the catch
						// branch.
						httpClient.post(url, "application/json; charset=utf-8", report.toString().getBytes("UTF-8"));
					} catch (Exception e) {
						Log.w(TAG, "sendErrorToBo() - Report kept for the next time: " + e);
						// The failed report goes to the end of the stored array. For example, if
						// the drained array is [a, b, c] and only b fails, [b] is stored.
						keep(context, report);
					}
				}
				return null;
			}
		}.execute();
	}

	private static synchronized void keep(Context context, JSONObject report) {
		// take returns the stored array and clears it, and the new report is appended to that
		// copy. For example, stored [a] plus b becomes [a, b].
		JSONArray reports = take(context).put(report);
		preferences(context).storeValue(KEY_REPORTS, reports.toString(), false);
	}

	/**
	 * The kept reports, which are no longer kept.
	 */
	private static synchronized JSONArray take(Context context) {
		SharedPreferencesOperations preferences = preferences(context);
		try {
			return new JSONArray(preferences.retrieveStringValue(KEY_REPORTS, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		} finally {
			// The finally block runs even when parsing fails, so unreadable contents are dropped
			// instead of failing every later call.
			preferences.storeValue(KEY_REPORTS, "[]", false);
		}
	}

	private static SharedPreferencesOperations preferences(Context context) {
		return SharedPreferencesOperations.getInstance(context, SHARED_PREFERENCES_ERRORS);
	}
}
