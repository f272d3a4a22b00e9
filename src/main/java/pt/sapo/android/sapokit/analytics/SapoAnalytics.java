package pt.sapo.android.sapokit.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

import pt.sapo.mobile.android.sapokit.analytics.R;
import pt.sapo.mobile.android.sapokit.common.UiUtils;
import pt.sapo.mobile.android.sapokit.notification.Utils;
import pt.sapo.mobile.android.sapokit.sapoApplication.SapoApplication;

/**
 * Analytics facade class.
 * Each application using SapoKit Analytics can define its own {@code Tracker}(s) in order to make measures for that application.
 */
public class SapoAnalytics {

	private static final String TAG = "SapoAnalytics_SapoAnalytics";

	private static SapoAnalytics instance = null;

	protected static Long uniqueGlobalSessionId = null;

	private boolean useAnalytics;

	//Default value used only when config param is not defined
	private static final boolean useAnalyticsDefaultValue = true;

	private Map<String, Tracker> trackerList = null;

	private String sapoUniqueId = null;

	private boolean isTablet = false;

	private String appName = null;

	private float density = 0;

	private float widthInPixels = 0;

	private float heightInPixels = 0;

	private Context context = null;

	private boolean enableManualDispatch = false;

	protected static DispatchType dispatchType = null;

	/**
	 * Dispatch type.
	 * Besides the manual dispatch type, {@code SapoKit} allows three automated dispatch types.
	 *
	 */
	public enum DispatchType {
		/**
		 * Manual dispatch only.
		 * All Trackers can only be dispatched manually. 
		 */
		strictly_manual,
		/**
		 * On every hit.
		 * The dispatch will be sent as soon as a hit is created.
		 */
		on_every_hit,
		/**
		 * On network activity.
		 * Collected hits are dispatched when a dispatch is invoked from a network activity source.
		 */
		on_network_activity,
		/**
		 * Periodically.
		 * Dispatch will be sent in configured time intervals.
		 */
		periodically
	}

	/**
	 * Reads every setting once, when the singleton is created. A missing use-analytics flag falls
	 * back to true. A missing or invalid dispatch type falls back to strictly_manual. The
	 * manual-dispatch flag has no fallback, so a missing resource throws here.
	 */
	public SapoAnalytics(Context context) {
		Log.configFromContext(context);
		try {
			// getBoolean throws Resources.NotFoundException when the value is absent, which is why
			// this read is wrapped.
			this.useAnalytics = context.getResources().getBoolean(R.bool.sapokit_config_use_analytics);
		} catch (Exception e) {
			//sapokit_config_use_analytics bool value can be missing in config.xml 
			this.useAnalytics = useAnalyticsDefaultValue;
		}
		this.trackerList = new HashMap<String, Tracker>();
		this.sapoUniqueId = Utils.getAndroidId(context);
		this.isTablet = UiUtils.isTabletDevice(context);
		this.appName = context.getString(R.string.sapokit_analytics_app_name);
		DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
		this.density = metrics.density;
		this.widthInPixels = metrics.widthPixels;
		this.heightInPixels = metrics.heightPixels;
		this.context = context;
		
		// The string must match an enum constant name exactly, including case, for example
		// "periodically". Any other value makes valueOf throw, and that is logged rather than
		// propagated.
		String dispatchTypeString = context.getString(R.string.sapokit_analytics_dispatch_type);
		if (!TextUtils.isEmpty(dispatchTypeString)) {
			try {
				DispatchType dispatchTypeTmp = DispatchType.valueOf(dispatchTypeString);
				if (dispatchTypeTmp != null)
					dispatchType = dispatchTypeTmp;
			} catch (Exception e) {
				Log.e(TAG, "SapoAnalytics() - Invalid DispatchType configured: " + dispatchTypeString, e);
			}
		}
		
		// dispatchType is static, so a value set by an earlier instance survives here. The default
		// only applies when nothing valid was ever configured.
		if (dispatchType == null) {
			Log.w(TAG, "SapoAnalytics() - No DispatchType found. Using 'strictly_manual' as default.");
			dispatchType = DispatchType.strictly_manual;
		}
		
		this.enableManualDispatch = context.getResources().getBoolean(R.bool.sapokit_analytics_enable_manual_dispatch);
		
	}

	/**
	 * Recommended way of getting the {@code SapoAnalytics} instance.
	 *
	 * @param activity of the caller (if caller extends {@code android.app.Activity} or the application context otherwise).
	 * @return singleton instance of the {@code SapoAnalytics}
	 * @throws NullPointerException if a null activity or context is detected
	 */
	public synchronized static SapoAnalytics getInstance(ContextWrapper activity) {
		// The application object is cast to SapoApplication in both branches, so any other
		// Application class fails with ClassCastException. The session id is refreshed on every
		// call, even when the instance already exists.
		if (activity instanceof Activity) {
			uniqueGlobalSessionId = ((SapoApplication) ((Activity)activity).getApplication()).getUniqueGlobalSessionId();
		} else {
			uniqueGlobalSessionId = ((SapoApplication) activity.getApplicationContext()).getUniqueGlobalSessionId();
		}
		// The singleton always holds the application context, never the Activity passed in.
		return getInternalInstance(activity.getApplicationContext());
	}

	/**
	 * Gets the internal {@code SapoAnalytics} instance.
	 * The internal instance is used when a unique global session id is not necessary.
	 *
	 * @param context of the caller.
	 * @return {@code SapoAnalytics} singleton instance.
	 */
	protected synchronized static SapoAnalytics getInternalInstance(Context context) {
		if (instance == null) {
			instance = new SapoAnalytics(context);
		} else {
			// Only the facade's context is replaced; trackers created earlier keep the context
			// they were built with.
			instance.context = context; //keep context updated to avoid invalid initial context on first instance creation
		}
		return instance;
	}

	/**
	 * Gets a {@code Tracker}. If already exists a {@code Tracker} with same trackingId, it will be returned, otherwise a new one will be created and stored for each of the supplied {@code trackingId}(s).
	 *
	 * @param trackingId of the {@code Tracker} to be retrieved or created.
	 * @return {@code Tracker} instance.
	 */
	public Tracker getTracker(String trackingId) {
		Tracker tracker = trackerList.get(trackingId);
		if (tracker == null) {
			Log.d(TAG, "getTracker() - Creating new tracker with trackingId=" + trackingId);
			// The tracker dispatches per hit only when the type is on_every_hit. Every other type
			// passes false here and relies on dispatch() or SessionTracker.
			tracker = new Tracker(context, appName, trackingId, sapoUniqueId, isTablet, density, widthInPixels, heightInPixels, dispatchType == DispatchType.on_every_hit, enableManualDispatch, useAnalytics);
			trackerList.put(trackingId, tracker);
		} else {
			Log.d(TAG, "getTracker() - Getting already created tracker with trackingId=" + trackingId);
		}
		return tracker;
	}
	
	/**
	 * Gets a default {@code Tracker}. If none exists, it will be created.
	 *
	 * @return {@code Tracker} instance.
	 */
	public Tracker getDefaultTracker() {
		// The default tracker is keyed by the configured analytics domain string, so getTracker
		// with that same string returns the same instance.
		String defaultTrackerTrackingId = context.getString(R.string.sapokit_analytics_domain);
		Tracker defaultTracker = trackerList.get(defaultTrackerTrackingId);
		if (defaultTracker == null)
			defaultTracker = getTracker(defaultTrackerTrackingId);
		return defaultTracker;
	}

	/**
	 * Sets the entry point for a new session with same {@link SapoApplication} instance for <b>all {@code Tracker}(s)/domain(s) used in the application</b>.
	 */
	public void setNewSession() {
		Log.d(TAG, "setNewSession() - Start");
		//collect stats for each tracker in use
		if (trackerList != null && !trackerList.isEmpty()) {
			for (Map.Entry<String, Tracker> tracker : trackerList.entrySet()) {
				tracker.getValue().setStartSession();
			}
		}
	}
	
	/**
	 * Closes a {@code Tracker}. This {@code Tracker} instance <b>must not</b> be used anymore, since it was closed and dispatched.
	 *
	 * @param tracker to be closed.
	 */
	public void closeTracker(Tracker tracker) {
		Log.d(TAG, "closeTracker() - Closing Tracker with trackingId==" + tracker.getTrackingId());
		// The tracker is not removed from trackerList. A later getTracker with the same id returns
		// this closed instance.
		tracker.close(false);
	}
	
	/**
	 * Dispatches the collected hits.
	 * @param networkSource Indicates that this method was called from a network activity source.
	 */
	public void dispatch(boolean networkSource) {
		//collected hits from a network source only will be sent if 'DispatchType.on_network_activity' is configured in XML 
		if (networkSource && dispatchType != DispatchType.on_network_activity) {
			Log.d(TAG, "dispatch() - Dispatch invoked from a Network source, but DispatchType is not 'on_network_activity'");
		} else {
			dispatch();
		}
	}

	/**
	 * Dispatches the collected hits.
	 */
	public void dispatch() {
		// Every explicit dispatch, including network-triggered ones, is gated by the
		// manual-dispatch flag. When it is false, nothing is sent from here.
		if (enableManualDispatch) {
			Log.d(TAG, "dispatch() - Dispatching all trackers");
			if (trackerList != null && !trackerList.isEmpty()) {
				//send collected stats for each tracker in use
				for (Map.Entry<String, Tracker> tracker : trackerList.entrySet()) {
					tracker.getValue().dispatch(false);
				}
			}
		} else {
			Log.w(TAG, "dispatch() - Manual dispatch is not allowed.");
		}
	}

}
