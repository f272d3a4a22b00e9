package pt.sapo.mobile.android.sapokit.updates;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import org.json.JSONObject;

import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.http.HttpClientConfiguration;
import pt.sapo.mobile.android.sapokit.http.MyHttpClient;

/**
 * Asks the update service for the newest version of this package; when its version code is above
 * the installed one, a notification with the update texts opens its link.
 */
public class AppUpdateTask extends AsyncTask<Void, Void, String> {

	private static final String TAG = "AppUpdateTask";

	/**
	 * A fixed id means a later update notice replaces an earlier one instead of adding another.
	 */
	private static final int NOTIFICATION_ID = 1;

	private final Context context;

	private final AppUpdateTaskConfiguration configuration;

	private final MyHttpClient httpClient;

	public AppUpdateTask(Context context, AppUpdateTaskConfiguration configuration, HttpClientConfiguration httpClientConfiguration) {
		this.context = context;
		this.configuration = configuration;
		this.httpClient = MyHttpClient.getInstance(httpClientConfiguration).getHttpClient(true);
	}

	/**
	 * The link of a newer version, or null when there is none or the service did not answer.
	 */
	@Override
	protected String doInBackground(Void... params) {
		try {
			JSONObject newest = new JSONObject(new String(httpClient.get(configuration.getUrl()), "UTF-8"));
			int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			Log.d(TAG, "doInBackground() - installed=" + installed + ", newest=" + newest);
			// A missing version_code or url throws and is caught, giving null. An equal or lower
			// version code gives null too.
			return newest.getInt("version_code") > installed ? newest.getString("url") : null;
		} catch (Exception e) {
			Log.w(TAG, "doInBackground() - No update check: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String url) {
		if (url == null)
			return;

		// FLAG_UPDATE_CURRENT makes an existing pending intent with request code 0 take this
		// intent's extras.
		PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setTicker(configuration.getTickerText())
				.setContentTitle(configuration.getTitle())
				.setContentText(configuration.getDescription())
				.setContentIntent(open)
				.setAutoCancel(true)
				.build();
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
	}
}
