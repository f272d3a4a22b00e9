package pt.sapo.android.sapokit.analytics;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pt.sapo.mobile.android.sapokit.http.HttpClientConfiguration;
import pt.sapo.mobile.android.sapokit.http.MyHttpClient;

/**
 * Keeps the events of one tracking id and posts them, as a JSON array, to the collector.
 */
public class Tracker {

	private static final String TAG = "SapoAnalytics_Tracker";

	private Context context;
	private String trackingId;
	private String collectorUrl;
	private boolean dispatchOnEveryHit;
	private boolean useAnalytics;
	private String sessionId;

	/**
	 * Fields sent with every event.
	 */
	private final Map<String, Object> common = new LinkedHashMap<String, Object>();

	/**
	 * The tracker's lock guards this list; the dispatch thread copies it under the lock.
	 */
	private final List<JSONObject> events = new ArrayList<JSONObject>();

	/**
	 * Time each cumulative tag was last kept.
	 */
	private final Map<String, Long> cumulativeTags = new HashMap<String, Long>();

	/**
	 * One thread, so posts leave in the order they were asked for.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public Tracker(Context context, String appName, String trackingId, String sapoUniqueId, boolean isTablet, float density,
			float widthInPixels, float heightInPixels, boolean dispatchOnEveryHit, boolean enableManualDispatch, boolean useAnalytics) {
		this.context = context;
		this.trackingId = trackingId;
		this.dispatchOnEveryHit = dispatchOnEveryHit;
		this.useAnalytics = useAnalytics;
		// The collector is not in the kit's R, so it is looked up by name in the application.
		this.collectorUrl = context.getString(context.getResources().getIdentifier("sapokit_analytics_collector_url", "string", context.getPackageName()));
		// This resumes the stored session id until setStartSession replaces it.
		this.sessionId = SessionTracker.retrieveSessionId(context, trackingId);
		common.put("tracking_id", trackingId);
		common.put("app_name", appName);
		common.put("unique_id", sapoUniqueId);
		common.put("is_tablet", isTablet);
		common.put("density", density);
		common.put("width", widthInPixels);
		common.put("height", heightInPixels);
	}

	public Context getContext() {
		return context;
	}

	public String getTrackingId() {
		return trackingId;
	}

	/**
	 * Ends the last session (its duration goes in the session_start event) and opens a new one.
	 */
	public synchronized void setStartSession() {
		if (!useAnalytics)
			return;
		// This is read before the new session id is stored.
		long lastSessionDuration = SessionTracker.setNewTrackerSessionAndGetLastSessionDuration(context, trackingId);
		sessionId = UUID.randomUUID().toString();
		SessionTracker.storeSessionId(context, trackingId, sessionId);
		Log.d(TAG, "setStartSession() - sessionId=" + sessionId + ", lastSessionDuration=" + lastSessionDuration);
		// keep skips the cumulative and new-session checks that register would run again here.
		keep(new Builder(this).addStringAttribute("last_session_duration", String.valueOf(lastSessionDuration))
				.addMetricAbsolute("session_start", 1));
	}

	/**
	 * Sends what is left. The tracker can still be used afterwards; the post always runs off the
	 * calling thread, so dispatchNow changes nothing here.
	 */
	public void close(boolean dispatchNow) {
		dispatch(false);
	}

	/**
	 * Posts the kept events off the calling thread; they are dropped once the collector took them,
	 * and stay for the next dispatch when it did not.
	 */
	public void dispatch(boolean networkSource) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				List<JSONObject> sent;
				synchronized (Tracker.this) {
					if (events.isEmpty())
						return;
					// This copies the events so ones kept during the post stay; removeAll takes
					// out only the posted objects.
					sent = new ArrayList<JSONObject>(events);
				}
				// The post runs without the lock, so register does not wait on the network.
				if (post(new JSONArray(sent).toString())) {
					synchronized (Tracker.this) {
						events.removeAll(sent);
					}
					SessionTracker.updateLastDispatch(context);
				}
			}
		});
	}

	private boolean post(String body) {
		try {
			MyHttpClient.getInstance(HttpClientConfiguration.getInstance(context)).getHttpClient(true)
					.post(collectorUrl, "application/json; charset=utf-8", body.getBytes("UTF-8"));
			return true;
		} catch (Exception e) {
			Log.e(TAG, "dispatch() - Could not reach the collector at " + collectorUrl, e);
			return false;
		}
	}

	private synchronized boolean register(Builder event) {
		if (!useAnalytics)
			return false;
		long now = System.currentTimeMillis();
		if (event.tag != null) {
			Long kept = cumulativeTags.get(event.tag);
			// For example, with a 30000 ms window and a tag kept at 0, a repeat at 29999 is
			// dropped and one at 30000 is kept. A window of 0 never drops.
			if (kept != null && now - kept < event.cumulativeWindow) {
				Log.d(TAG, "register() - Already counted inside its window: " + event.tag);
				return false;
			}
			// Only a kept event moves the window start, so dropped repeats do not extend it.
			cumulativeTags.put(event.tag, now);
		}
		// This is checked before updateLastUsage moves the last-usage time.
		if (SessionTracker.isNewSession(context, now))
			setStartSession();
		SessionTracker.updateLastUsage(context);
		keep(event);
		// dispatch only queues work on the executor, so calling it while holding this lock is
		// fine.
		if (dispatchOnEveryHit)
			dispatch(false);
		return true;
	}

	private void keep(Builder event) {
		JSONObject json = new JSONObject();
		try {
			for (Map.Entry<String, Object> entry : common.entrySet())
				json.put(entry.getKey(), entry.getValue());
			for (Map.Entry<String, String> attribute : event.attributes.entrySet())
				json.put(attribute.getKey(), attribute.getValue());
			// These keys are put last, so they override a common field or attribute of the same
			// name.
			json.put("metric", event.metricName);
			json.put("value", event.metricValue);
			json.put("metric_type", event.metricType);
			json.put("session_id", sessionId);
			json.put("global_session_id", SapoAnalytics.uniqueGlobalSessionId);
			json.put("timestamp", System.currentTimeMillis());
		} catch (JSONException e) {
			// JSONObject.put throws on NaN or infinite numbers, and such an event is dropped.
			Log.e(TAG, "register() - Invalid event value.", e);
			return;
		}
		events.add(json);
	}

	/**
	 * One event: its string attributes, one metric, and for a cumulative event its tag and window.
	 */
	public static class Builder {

		private Map<String, String> attributes = new LinkedHashMap<String, String>();
		private String metricName;
		private double metricValue;
		private String metricType;
		private long cumulativeWindow;
		private String tag;

		/**
		 * The tracker argument is unused; register takes the tracker to keep to.
		 */
		public Builder(Tracker tracker) {
		}

		public Builder addStringAttribute(String name, String value) {
			attributes.put(name, value);
			return this;
		}

		public Builder addMetricAbsolute(String name, double value) {
			return setMetric("absolute", name, value);
		}

		public Builder addMetricCounter(String name, double value) {
			return setMetric("counter", name, value);
		}

		public Builder addMetricGauge(String name, double value) {
			return setMetric("gauge", name, value);
		}

		private Builder setMetric(String type, String name, double value) {
			// An event holds one metric, so a second add replaces the first.
			metricType = type;
			metricName = name;
			metricValue = value;
			return this;
		}

		/**
		 * The window applies only with an event tag; without one, an event is never dropped as a
		 * repeat.
		 */
		public Builder setCumulative(long cumulativeValueInMillis) {
			cumulativeWindow = cumulativeValueInMillis;
			return this;
		}

		public Builder setEventTag(String tag) {
			this.tag = tag;
			return this;
		}

		/**
		 * Keeps the event in the tracker; false when analytics is off or a cumulative event with
		 * the same tag was kept inside its window.
		 */
		public boolean register(Tracker tracker) {
			return tracker.register(this);
		}
	}
}
