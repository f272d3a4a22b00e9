package pt.sapo.mobile.android.sapokit.http;

import android.content.Context;

public class HttpClientConfiguration {

	public static HttpClientConfiguration getInstance(Context context) {
		return new HttpClientConfiguration();
	}
}
