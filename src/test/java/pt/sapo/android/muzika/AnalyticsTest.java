/*
 * Verifies the analytics events the app sends to the server at localhost and the session values
 * kept in the "AnalyticsValues" shared preferences. Before each test, resetKit clears the kit's
 * static state by reflection and records a start time. find matches only events stamped at or
 * after that time, so events left by earlier tests are ignored. Each test launches the app,
 * navigates or acts, then polls with TestSupport.waitFor until the expected event appears, and
 * asserts on its attributes.
 */
package pt.sapo.android.muzika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.sapo.android.muzika.fragments.BaseFragment;
import pt.sapo.android.muzika.services.Analytics;
import pt.sapo.android.sapokit.analytics.SapoAnalytics;
import pt.sapo.android.sapokit.analytics.SessionTracker;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest extends StandInTest {

	/**
	 * Wall-clock time when the test began. find compares event timestamps against it, and the
	 * session tests derive the stored times from it.
	 */
	private long started;

	/**
	 * The kit keeps its state in statics, which outlive a test in Robolectric's sandbox.
	 */
	@Before
	public void resetKit() throws Exception {
		// This is read before the reset, so any event the kit sends during the test has a
		// timestamp at or after it.
		started = System.currentTimeMillis();
		set(SapoAnalytics.class, "instance", null);
		set(SessionTracker.class, "lastUsageTimestamp", 0L);
		((Map<?, ?>) get(SessionTracker.class, "startTimestamp")).clear();
	}

	@Test
	public void openingNewsSendsItsPageRequestAndView() {
		startOnNews();
		assertNotNull(find("page_request", "section", "notícias"));
		JsonObject view = find("page_view", "section", "notícias");
		assertEquals("muzika", view.get("tracking_id").getAsString());
		assertEquals("Muzika Android", view.get("app_name").getAsString());
		assertTrue(view.has("session_id") && view.has("global_session_id"));
	}

	@Test
	public void aNewsClickAndItsShareArriveWithTheirAction() {
		MainActivity activity = startOnNews();
		ListView list = (ListView) activity.findViewById(R.id.list);
		// The row is built through the adapter rather than taken from the list's children, then
		// clicked at position 1 with id 1.
		View row = list.getAdapter().getView(1, null, list);
		list.performItemClick(row, 1, 1);
		assertTrue(TestSupport.waitFor(() -> find("actions", "action", "click") != null));
		JsonObject click = find("actions", "action", "click");
		assertEquals("notícias", click.get("section").getAsString());
		assertEquals("artigo", click.get("type").getAsString());

		// Sets the package that the share chooser reports as picked, then replays the share
		// request's result with request code 2. The share is expected to carry the same content
		// value as the click before it.
		activity.sharePickedPackageName = "com.twitter.android";
		activity.onActivityResult(2, Activity.RESULT_OK, null);
		assertTrue(TestSupport.waitFor(() -> find("actions", "action", "share") != null));
		JsonObject share = find("actions", "action", "share");
		assertEquals("twitter", share.get("action_detail").getAsString());
		assertEquals(click.get("content"), share.get("content"));
	}

	@Test
	public void anOfflinePageErrorIsUserOffline() {
		MainActivity activity = startOnNews();
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info the connectivity manager reports no connection, and the test
		// expects sendPageError to report the error type as user_offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		// Only fragments that are currently visible are reported; the fragment list can hold null
		// entries, hence the null check.
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
			if (fragment != null && fragment.isVisible())
				Analytics.sendPageError((BaseFragment) fragment);
		assertTrue(TestSupport.waitFor(() -> find("page_error", "error_type", "user_offline") != null));
	}

	@Test
	public void theStartBroadcastsAndSessionTrackerStoresTheLastUsage() {
		TestSupport.launch();
		Intent broadcast = null;
		// If several ANALYTICS broadcasts were sent, the last one is kept; its first registered
		// receiver must be a SessionTracker.
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("pt.sapo.android.muzika.ANALYTICS".equals(intent.getAction()))
				broadcast = intent;
		assertNotNull(broadcast);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(broadcast).get(0) instanceof SessionTracker);
		// A LastTimestamp at or after started shows the tracker stored this launch's usage, not a
		// value left from before.
		assertTrue(TestSupport.waitFor(() -> analyticsValues().getLong("LastTimestamp", 0) >= started));
	}

	@Test
	public void usesUnderHalfAMinuteApartStillRefreshTheStoredLastUsage() throws Exception {
		// used 10 s ago, as every few seconds for the last 25 minutes, which were never stored
		set(SessionTracker.class, "lastUsageTimestamp", started - 10000);
		// The stored value is 25 minutes behind while the in-memory last use is only 10 s old;
		// launching must still raise the stored value to at least started.
		analyticsValues().edit().putLong("LastTimestamp", started - 25 * 60000).commit();
		TestSupport.launch();
		assertTrue(TestSupport.waitFor(() -> analyticsValues().getLong("LastTimestamp", 0) >= started));
	}

	@Test
	public void aGapLongerThanTheSessionStartsANewOneAndReportsTheLastDuration() {
		// Worked case: last use 31 minutes ago and session start 40 minutes ago give an expected
		// last_session_duration of 40 − 31 = 9 minutes, which is 540000 ms. The 31-minute gap must
		// start a new session.
		long minute = 60000;
		analyticsValues().edit().putLong("LastTimestamp", started - 31 * minute).putLong("StartTimestampmuzika", started - 40 * minute)
				.putString("SessionIdmuzika", "old").commit();
		TestSupport.launch();
		assertTrue(TestSupport.waitFor(() -> find("session_start", "last_session_duration", String.valueOf(9 * minute)) != null));
		String session = find("session_start", "last_session_duration", String.valueOf(9 * minute)).get("session_id").getAsString();
		// The new session id must differ from "old", be written back to the preferences, and be
		// carried by the first Highlights page view.
		assertNotEquals("old", session);
		assertEquals(session, analyticsValues().getString("SessionIdmuzika", null));
		assertTrue(TestSupport.waitFor(() -> find("page_view", "section", "destaques") != null));
		assertEquals(session, find("page_view", "section", "destaques").get("session_id").getAsString());
	}

	private MainActivity startOnNews() {
		MainActivity activity = TestSupport.launch();
		// The Highlights page view (section destaques) is awaited first, so the switch to News
		// happens after the first screen has reported.
		assertTrue(TestSupport.waitFor(() -> find("page_view", "section", "destaques") != null));
		MainActivity.instance.displayView(Constants.ACTION.NEWS);
		assertTrue(TestSupport.waitFor(() -> find("page_view", "section", "notícias") != null));
		return activity;
	}

	/**
	 * The first event of this test with that metric and attribute value, or null.
	 */
	private JsonObject find(String metric, String attribute, String value) {
		// Scans events in the server's order and returns the first match. Events without the
		// attribute are skipped. Every event is expected to carry timestamp and metric, since
		// getAsString is called on both.
		for (JsonObject event : server.analyticsEvents())
			if (event.get("timestamp").getAsLong() >= started && metric.equals(event.get("metric").getAsString())
					&& event.has(attribute) && value.equals(event.get(attribute).getAsString()))
				return event;
		return null;
	}

	private static SharedPreferences analyticsValues() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("AnalyticsValues", Context.MODE_PRIVATE);
	}

	/**
	 * Reads a static field by reflection: the null instance argument only works for static fields.
	 * setAccessible lets private fields be read. An unknown name throws NoSuchFieldException.
	 */
	private static Object get(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	/**
	 * Writes a static field the same way as get, so the kit's private statics can be reset between
	 * tests.
	 */
	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
