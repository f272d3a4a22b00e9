package pt.sapo.mobile.android.sapokit.updates;

import android.content.Context;
import android.os.AsyncTask;

import pt.sapo.mobile.android.sapokit.http.HttpClientConfiguration;

public class AppUpdateTask extends AsyncTask<Void, Void, Void> {

	public AppUpdateTask(Context context, AppUpdateTaskConfiguration configuration, HttpClientConfiguration httpClientConfiguration) {
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
}
