/*
 * Network access for the app. JSON pages are read from the IO cache first and downloaded only when
 * missing and online, then parsed with Gson. Pictures follow the same cache-then-download path in
 * getBitmap, keyed by a filename derived from the URL. A cached copy is returned without going
 * online, and every request goes through the kit client from client().
 */
package pt.sapo.android.muzika.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;

import pt.sapo.android.muzika.Constants;
import pt.sapo.android.muzika.MainActivity;
import pt.sapo.android.muzika.R;
import pt.sapo.android.muzika.models.Articles;
import pt.sapo.android.muzika.utils.Helper;
import pt.sapo.android.muzika.utils.IO;
import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.http.HttpClientConfiguration;
import pt.sapo.mobile.android.sapokit.http.MyHttpClient;

/**
 * Calls the content service (the setting service_url) and the thumbnail service, keeping JSON and
 * pictures in the IO file cache. A failed call gives null or false.
 */
public class HttpBroker {

	private static final Gson gson = new Gson();

	/**
	 * One page of a section; the service counts pages from 1, so page 0 asks for the first.
	 */
	public static Articles getHttpGeneric(Constants.ACTION action, int page, int pageSize) {
		// NEWS with page 0 and size 20 gives service_url followed by
		// articles?section=news&page=1&limit=20.
		String url = MainActivity.context.getString(R.string.service_url) + "articles?section=" + action.section
				+ "&page=" + Math.max(page, 1) + "&limit=" + pageSize;

		String json = IO.getJson(url);
		boolean cached = json != null;
		if (!cached && Helper.isOnline()) {
			byte[] body = get(url);
			if (body != null)
				json = new String(body, StandardCharsets.UTF_8);
		}
		if (json == null)
			return null;

		try {
			Articles articles = gson.fromJson(json, Articles.class);
			// Only freshly downloaded JSON that parsed into an article list is written, so an
			// unusable body is fetched again next time instead of being cached.
			if (!cached && articles != null && articles.articles != null)
				IO.saveJsonToSD(json, url);
			return articles;
		} catch (RuntimeException e) {
			Log.v("Muzika", "invalid json from " + url + ": " + e);
			return null;
		}
	}

	/**
	 * Adds the user to the article's users going; true when the service took it.
	 */
	public static boolean PostImGoing(String id, String userId) {
		try {
			// Both values are form-encoded in UTF-8, so a space becomes + and & becomes %26.
			String body = "id=" + URLEncoder.encode(id, "UTF-8") + "&user=" + URLEncoder.encode(userId, "UTF-8");
			client().post(MainActivity.context.getString(R.string.service_url) + "going", "application/x-www-form-urlencoded", body.getBytes("UTF-8"));
			// True only means the post did not throw; the response is not read.
			return true;
		} catch (Exception e) {
			Log.v("Muzika", "going not posted: " + e);
			return false;
		}
	}

	public static boolean hasCachedImage(String url) {
		return new File(IO.urlToFilename(url)).exists();
	}

	public static Bitmap getHttpImage(String url) {
		return getBitmap(url, IO.urlToFilename(url));
	}

	public static boolean hasCachedSapoThumbsImage(String url, int width, int height) {
		return new File(IO.urlToFilenameThumb(url, width, height)).exists();
	}

	/**
	 * The picture scaled by the thumbnail service to fit width x height.
	 */
	public static Bitmap getHttpSapoThumbsImage(String url, int width, int height) {
		try {
			// The numbers go through String.valueOf so MessageFormat does not group them; passed
			// as numbers, 1200 would become 1,200 in an English locale.
			String thumbUrl = MessageFormat.format(MainActivity.context.getString(R.string.sapokit_network_thumbs_url_width_height),
					URLEncoder.encode(url, "UTF-8"), String.valueOf(width), String.valueOf(height));
			// The cache file is named from the source URL and size, not from the thumbnail URL, so
			// each size of a picture is kept apart.
			return getBitmap(thumbUrl, IO.urlToFilenameThumb(url, width, height));
		} catch (Exception e) {
			return null;
		}
	}

	private static Bitmap getBitmap(String url, String filename) {
		if (new File(filename).exists())
			return BitmapFactory.decodeFile(filename);

		byte[] body = Helper.isOnline() ? get(url) : null;
		Bitmap bitmap = body == null ? null : BitmapFactory.decodeByteArray(body, 0, body.length);
		if (bitmap != null)
			IO.saveImageToSD(bitmap, filename);
		return bitmap;
	}

	private static MyHttpClient client() {
		return MyHttpClient.getInstance(HttpClientConfiguration.getInstance(MainActivity.context)).getHttpClient(true);
	}

	private static byte[] get(String url) {
		try {
			return client().get(url);
		} catch (Exception e) {
			Log.v("Muzika", "download failed " + url + ": " + e);
			return null;
		}
	}
}
