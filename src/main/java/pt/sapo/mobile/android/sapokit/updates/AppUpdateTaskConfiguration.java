package pt.sapo.mobile.android.sapokit.updates;

import android.content.Context;

public class AppUpdateTaskConfiguration {

	public static AppUpdateTaskConfiguration getInstance(Context context) {
		return new AppUpdateTaskConfiguration();
	}
}
