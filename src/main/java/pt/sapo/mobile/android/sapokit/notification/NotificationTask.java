package pt.sapo.mobile.android.sapokit.notification;

import android.os.AsyncTask;

public class NotificationTask extends AsyncTask<NotificationTaskInput, Void, Void> {

	@Override
	protected Void doInBackground(NotificationTaskInput... inputs) {
		return null;
	}
}
