/*
 * Sends one GET with the client and URL it is given and ignores the answer's body; a failure is
 * only logged.
 */
package pt.sapo.mobile.android.sapokit.notification;

import android.os.AsyncTask;

import java.io.IOException;

import pt.sapo.mobile.android.sapokit.common.Log;

/**
 * Registers the device with the notification service at the URL it is given.
 */
public class NotificationTask extends AsyncTask<NotificationTaskInput, Void, Void> {

	private static final String TAG = "NotificationTask";

	@Override
	protected Void doInBackground(NotificationTaskInput... inputs) {
		// Only the first input is read, so the caller must pass at least one.
		NotificationTaskInput input = inputs[0];
		try {
			// An answer of 400 or above arrives here as an IOException.
			input.httpClient.get(input.url);
			Log.d(TAG, "doInBackground() - Registered at " + input.url);
		} catch (IOException e) {
			Log.w(TAG, "doInBackground() - Not registered: " + e);
		}
		return null;
	}
}
