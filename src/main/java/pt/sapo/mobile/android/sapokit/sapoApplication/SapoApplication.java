package pt.sapo.mobile.android.sapokit.sapoApplication;

import android.app.Application;

/**
 * The application of a kit app: one global session id for each run of the process.
 */
public class SapoApplication extends Application {

	private Long uniqueGlobalSessionId;

	@Override
	public void onCreate() {
		super.onCreate();
		uniqueGlobalSessionId = System.currentTimeMillis();
	}

	public Long getUniqueGlobalSessionId() {
		return uniqueGlobalSessionId;
	}
}
