package pt.sapo.mobile.android.sapokit.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The kit's HTTP client, on HttpURLConnection with the configured timeouts. A call blocks, so it
 * runs off the UI thread; an answer of 400 or above is an IOException.
 */
public class MyHttpClient {

	private final HttpClientConfiguration configuration;

	private final boolean followRedirects;

	private MyHttpClient(HttpClientConfiguration configuration, boolean followRedirects) {
		this.configuration = configuration;
		this.followRedirects = followRedirects;
	}

	public static MyHttpClient getInstance(HttpClientConfiguration configuration) {
		return new MyHttpClient(configuration, true);
	}

	/**
	 * A client with the same timeouts that follows redirects or not.
	 */
	public MyHttpClient getHttpClient(boolean followRedirects) {
		// The new client shares this one's configuration object; only the redirect choice differs.
		return new MyHttpClient(configuration, followRedirects);
	}

	public byte[] get(String url) throws IOException {
		return request(url, null, null);
	}

	public byte[] post(String url, String contentType, byte[] body) throws IOException {
		return request(url, contentType, body);
	}

	/**
	 * A GET, or a POST when there is a body; gives the answer's body.
	 */
	private byte[] request(String url, String contentType, byte[] body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(configuration.getConnectionTimeout());
			connection.setReadTimeout(configuration.getSocketTimeout());
			connection.setInstanceFollowRedirects(followRedirects);
			// Only a null body means GET. An empty array still sends a POST with no content.
			if (body != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				OutputStream out = connection.getOutputStream();
				out.write(body);
				out.close();
			}
			// This is where the request is actually sent and the status read. Codes of 400 and
			// above are turned into an IOException before any body is read.
			int code = connection.getResponseCode();
			// When redirects are not followed, a 3xx answer is below 400 and its body is returned
			// as if it were the answer.
			if (code >= HttpURLConnection.HTTP_BAD_REQUEST)
				throw new IOException("HTTP " + code + " from " + url);

			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;)
				answer.write(buffer, 0, n);
			in.close();
			return answer.toByteArray();
		} finally {
			// Runs whether the request succeeded or threw, so no connection is left open.
			connection.disconnect();
		}
	}
}
