package pt.sapo.android.sapokit.analytics;

import android.content.Context;

public class Tracker {

	private Context context;
	private String trackingId;

	public Tracker(Context context, String appName, String trackingId, String sapoUniqueId, boolean isTablet, float density,
			float widthInPixels, float heightInPixels, boolean dispatchOnEveryHit, boolean enableManualDispatch, boolean useAnalytics) {
		this.context = context;
		this.trackingId = trackingId;
	}

	public Context getContext() {
		return context;
	}

	public String getTrackingId() {
		return trackingId;
	}

	public void setStartSession() {
	}

	public void close(boolean dispatchNow) {
	}

	public void dispatch(boolean networkSource) {
	}

	public static class Builder {

		public Builder(Tracker tracker) {
		}

		public Builder addStringAttribute(String name, String value) {
			return this;
		}

		public Builder addMetricAbsolute(String name, double value) {
			return this;
		}

		public Builder addMetricCounter(String name, double value) {
			return this;
		}

		public Builder addMetricGauge(String name, double value) {
			return this;
		}

		public Builder setCumulative(long cumulativeValueInMillis) {
			return this;
		}

		public Builder setEventTag(String tag) {
			return this;
		}

		public boolean register(Tracker tracker) {
			return false;
		}
	}
}
