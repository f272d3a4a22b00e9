/*
 * Checks, under Robolectric, that a Tracker with analytics off registers nothing and keeps no
 * session id, and that a cumulative event registers once per tag within its window.
 */
package pt.sapo.android.sapokit.analytics;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

	private static Tracker tracker(String trackingId, boolean useAnalytics) {
		return new Tracker(RuntimeEnvironment.getApplication(), "app", trackingId, "id", false, 1, 320, 470, false, true, useAnalytics);
	}

	private static boolean register(Tracker tracker, String tag) {
		return new Tracker.Builder(tracker).addStringAttribute("section", "s").addMetricAbsolute("page_view", 1)
				.setCumulative(2000).setEventTag(tag).register(tracker);
	}

	@Test
	public void withAnalyticsOffNothingIsKept() {
		Tracker tracker = tracker("off", false);
		assertFalse(register(tracker, "page_views"));
		// No session id was stored for the tracking id "off".
		assertNull(SessionTracker.retrieveSessionId(RuntimeEnvironment.getApplication(), "off"));
	}

	@Test
	public void aCumulativeEventCountsOnceInsideItsWindow() {
		Tracker tracker = tracker("on", true);
		assertTrue(register(tracker, "page_views"));
		// The same tag falls inside the window set by setCumulative(2000), so register gives
		// false.
		assertFalse(register(tracker, "page_views"));
		// A different tag has its own window.
		assertTrue(register(tracker, "page_views of another page"));
	}
}
