package pt.sapo.mobile.android.sapokit.about;

import android.app.Activity;

public class AboutCommons {

	public AboutCommons(Activity activity) {
	}

	public void clearWebView() {
	}
}
