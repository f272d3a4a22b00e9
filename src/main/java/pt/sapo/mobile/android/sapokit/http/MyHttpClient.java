package pt.sapo.mobile.android.sapokit.http;

public class MyHttpClient {

	public static MyHttpClient getInstance(HttpClientConfiguration configuration) {
		return new MyHttpClient();
	}

	public MyHttpClient getHttpClient(boolean mandatory) {
		return this;
	}
}
