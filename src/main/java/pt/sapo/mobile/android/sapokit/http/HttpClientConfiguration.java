/*
 * Both timeouts are read from integer resources in seconds and converted once, at construction.
 * getInstance builds a new object on each call, so each caller gets the current resource values.
 */
package pt.sapo.mobile.android.sapokit.http;

import android.content.Context;
import android.content.res.Resources;

import pt.sapo.mobile.android.sapokit.backoffice.R;

/**
 * The network timeouts of the kit's settings, in milliseconds.
 */
public class HttpClientConfiguration {

	private final int connectionTimeout;

	private final int socketTimeout;

	private HttpClientConfiguration(Context context) {
		Resources res = context.getResources();
		// A resource value of 30 seconds becomes 30000 milliseconds, the unit HttpURLConnection
		// expects.
		connectionTimeout = res.getInteger(R.integer.sapokit_network_connection_timeout_in_seconds) * 1000;
		socketTimeout = res.getInteger(R.integer.sapokit_network_socket_timeout_in_seconds) * 1000;
	}

	public static HttpClientConfiguration getInstance(Context context) {
		return new HttpClientConfiguration(context);
	}

	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	public int getSocketTimeout() {
		return socketTimeout;
	}
}
