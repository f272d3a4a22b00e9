/*
 * Checks that the About screen loads its page into a web view, that the page's start and finish
 * turn the loading indicator on and then off, and that switching to News clears that web view. The
 * activity subclass records each indicator call in order. The test drives the web view client's
 * callbacks by hand and compares the recorded sequence.
 */
package pt.sapo.android.muzika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AboutTest extends StandInTest {

	/**
	 * The indicator has no view in this host's action bar, so the app's calls to it are recorded.
	 */
	public static class IndicatorRecordingActivity extends MainActivity {
		/**
		 * Each start appends true and each stop appends false, so a start followed by a stop reads
		 * [true, false].
		 */
		final List<Boolean> indicator = new ArrayList<Boolean>();

		@Override
		public void startLoading() {
			indicator.add(true);
			// The super call is kept so the app's own indicator handling still runs after the call
			// is recorded.
			super.startLoading();
		}

		@Override
		public void stopLoading() {
			indicator.add(false);
			super.stopLoading();
		}
	}

	@Test
	public void aboutLoadsThePageWithTheIndicatorAndLeavingClearsIt() {
		IndicatorRecordingActivity activity = Robolectric.buildActivity(IndicatorRecordingActivity.class).setup().get();
		activity.displayView(Constants.ACTION.ABOUT);
		// Idling the main looper runs the work that displayView posted; before that the web view
		// may not be in the layout yet.
		shadowOf(Looper.getMainLooper()).idle();

		WebView webView = (WebView) activity.findViewById(R.id.sapokit_about_webview);
		ShadowWebView shadow = shadowOf(webView);
		assertEquals("http://localhost:8642/about.html", shadow.getLastLoadedUrl());

		WebViewClient client = shadow.getWebViewClient();
		// Robolectric's web view does not fire these callbacks on its own, so the test calls the
		// client's hooks with the last loaded URL.
		client.onPageStarted(webView, shadow.getLastLoadedUrl(), null);
		client.onPageFinished(webView, shadow.getLastLoadedUrl());
		assertEquals(Arrays.asList(true, false), activity.indicator);

		activity.displayView(Constants.ACTION.NEWS);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadow.wasClearViewCalled());
	}
}
