/*
 * Tracks app sessions and periodic dispatch timing for the analytics trackers. Each received
 * broadcast runs a background task that checks whether the gap since the last usage has ended the
 * session, refreshes the last usage time if not, and, when a network is available and the dispatch
 * type is periodically, dispatches the default tracker once the configured interval has passed.
 * Timestamps, per-tracker start times, session ids and a global id are kept in static fields
 * backed by the "AnalyticsValues" shared preferences. The in-memory values are filled lazily from
 * preferences on first read and written through by the store methods.
 */
package pt.sapo.android.sapokit.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pt.sapo.mobile.android.sapokit.analytics.R;
import pt.sapo.mobile.android.sapokit.http.NetworkUtilities;
import pt.sapo.mobile.android.sapokit.sharedpreference.SharedPreferencesOperations;

/**
 * This class handles all logic concerning session management; tracking actions, available/used network connection, storing/retrieving session information
 * and dispatching all collected information depending on configured {@link SapoAnalytics.DispatchType}.
 *
 */
public class SessionTracker extends BroadcastReceiver {

	private static final String TAG = "SapoAnalytics_SessionTracker";

	/**
	 * In-memory copies of the last dispatch and last event storage times; null means not yet read
	 * from shared preferences, and after that only the matching store method changes them.
	 */
	private static Long lastDispatchTimestampMem = null;
	private static Long lastEventStorageTimestampMem = null;

	/**
	 * Last usage time in memory; 0 means unknown and makes the next reader load the persisted
	 * value. It can be newer than the persisted value because writes are throttled by
	 * STORE_TIMESTAMP_GRANULARITY.
	 */
	private static long lastUsageTimestamp = 0;

	/**
	 * Per-trackingId session start times, mirroring the preference keys "StartTimestamp" +
	 * trackingId; a missing or 0 entry is reloaded from preferences.
	 */
	private static HashMap<String,Long> startTimestamp = new HashMap<String,Long>();

	private static Integer analyticsSessionTimeInMillis = null;

	private static Integer intervalTime = null;
	
	/**
	 * Resolved independently of SapoAnalytics from the same string resource; it stays null when
	 * the resource is empty or invalid, and then no periodic dispatch happens.
	 */
	private static SapoAnalytics.DispatchType dispatchType = null;

	/**
	 * Cached global id; a stored 0 is treated as absent and reported as null.
	 */
	private static Long globalUniqueId = null;

	//shared preferences to store last usage info timestamp
	private static final String SHARED_PREFERENCES_ANALYTICS = "AnalyticsValues";

	//keys for shared preferences info
	private static final String SHARED_PREFERENCES_ANALYTICS_KEY_LAST_TIMESTAMP = "LastTimestamp";
	private static final String SHARED_PREFERENCES_ANALYTICS_KEY_LAST_EVENT_STORAGE_TIMESTAMP = "LastEventStorageTimestamp";
	private static final String SHARED_PREFERENCES_ANALYTICS_KEY_LAST_DISPATCH_TIMESTAMP = "LastDispatchTimestamp";
	private static final String SHARED_PREFERENCES_ANALYTICS_KEY_START_TIMESTAMP = "StartTimestamp";
	private static final String SHARED_PREFERENCES_ANALYTICS_KEY_SESSION_ID = "SessionId";
	private static final String SHARED_PREFERENCES_ANALYTICS_KEY_GLOBAL_UNIQUE_ID = "GlobalUniqueId";
	
	/**
	 * 30 seconds: the minimum gap between persisted writes of the last usage time.
	 */
	private static final long STORE_TIMESTAMP_GRANULARITY = 30000;

	/**
	 * 30 seconds: the minimum gap after the later of the last event storage and the last dispatch
	 * before isTimeToStoreEvent returns true.
	 */
	private static final long STORE_EVENT_GRANULARITY = 30000;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive() - New Analytics hit received.");

		// Each broadcast gets its own single-thread executor, so work from separate hits can run
		// concurrently; isNewSession and the last usage's update are synchronized. The executor's
		// thread ends once the work is done.
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new SessionTrackerRunnable(context));
		executor.shutdown();
		
	}

	private class SessionTrackerRunnable implements Runnable {

		private Context context = null;

		SessionTrackerRunnable(Context context) {
			// Keeps only the application context, so the receiver's short-lived context is not
			// held by the background task.
			this.context = context.getApplicationContext();
		}

		@Override
		public void run() {

			//verify if is new session
			if (!isNewSession(context, System.currentTimeMillis())) {
				// Last usage is left unchanged after an expired gap, so
				// setNewTrackerSessionAndGetLastSessionDuration can still read it as the end of
				// the previous session.
				updateLastUsage(context);
			}
			
			//verify network connection and dispatch time interval
			checkDispatchInterval(context);

		}

	}

	public static synchronized void updateLastEventStorageTimestamp(Context context) {
		storeLastEventStorageTimestamp(context, System.currentTimeMillis());
	}

	/**
	 * Example: last storage 100000, last dispatch 120000, now 140000 gives 20000, which is not
	 * over 30000, so false; at 150001 it is true. When nothing is stored, both reads default to
	 * the current time, so it returns false for the first 30 seconds.
	 */
	public static boolean isTimeToStoreEvent(Context context) {
		//getting biggest timestamp between the last event storage and and the last dispatch
		long lastEventStorageTimestamp = retrieveLastEventStorageTimestampInternal(context);
		long lastDispatchTimestamp = retrieveLastDispatchTimestamp(context);
		long biggestTimestamp = lastEventStorageTimestamp >= lastDispatchTimestamp ? lastEventStorageTimestamp : lastDispatchTimestamp;
		return System.currentTimeMillis() - biggestTimestamp > STORE_EVENT_GRANULARITY;
	}

	/**
	 * With no network this only logs. The dispatch type and interval are read once and then
	 * cached. Example: interval 60000, last dispatch 10000, now 75000 gives 65000 > 60000, so the
	 * default tracker is dispatched.
	 */
	private static void checkDispatchInterval(Context context) {
		if(NetworkUtilities.checkNetworkConnection(context)) {
			
			if (dispatchType == null) {
				String dispatchTypeString = context.getString(R.string.sapokit_analytics_dispatch_type);
				if (!TextUtils.isEmpty(dispatchTypeString)) {
					try {
						SapoAnalytics.DispatchType dispatchTypeTmp = SapoAnalytics.DispatchType.valueOf(dispatchTypeString);
						if (dispatchTypeTmp != null)
							dispatchType = dispatchTypeTmp;
					} catch (Exception e) {
						Log.e(TAG, "checkDispatchInterval() - Invalid DispatchType configured: " + dispatchTypeString, e);
					}
				}
			}
			
			if (dispatchType == SapoAnalytics.DispatchType.periodically) {
				if (intervalTime == null) {
					try {
						intervalTime = context.getResources().getInteger(R.integer.sapokit_analytics_dispatch_interval_in_millis);
					} catch (Exception e) {}
				}
				if (intervalTime != null && intervalTime > 0) {
					long lastDispatchTimestamp = retrieveLastDispatchTimestamp(context);
					if (System.currentTimeMillis() - lastDispatchTimestamp > intervalTime) {
						Log.d(TAG, "checkDispatchInterval() - Time to dispatch. Sending stored events.");
						// getInternalInstance leaves uniqueGlobalSessionId untouched, and only the
						// default tracker is dispatched here.
						SapoAnalytics.getInternalInstance(context).getDefaultTracker().dispatch(false);
					}
				}
			}
		} else {
			Log.d(TAG, "checkDispatchInterval() - No network connection available.");
		}
	}

	/**
	 * Session time 0 disables session tracking, so the result is always false. Example: session
	 * time 1800000, last usage 1000, comparison 1801000 gives 1800000 >= 1800000, so true. With no
	 * usage ever stored, last usage stays 0 and any current timestamp counts as a new session.
	 */
	public static synchronized boolean isNewSession(Context context, long comparisonTimestamp) {

		//get the time from configurations
		if (analyticsSessionTimeInMillis == null) {
			analyticsSessionTimeInMillis = context.getResources().getInteger(R.integer.sapokit_analytics_session_time_in_millis);
			Log.d(TAG, "isNewSession() - Session time set to " + analyticsSessionTimeInMillis + " milliseconds.");
		}

		if(analyticsSessionTimeInMillis == 0) {
			Log.d(TAG, "isNewSession() - Ignore session tracking");
			//Ignoring isNewSession.
			return false;
		}else {
			//verify if there is a saved usage information
			if (lastUsageTimestamp == 0) {
				lastUsageTimestamp = retrieveLastTimestampStored(context);
			}
			return comparisonTimestamp - lastUsageTimestamp >= analyticsSessionTimeInMillis ? true : false;
		}
	}

	public static void updateLastUsage(Context context) {
		updateLastTimestamp(context, System.currentTimeMillis());
	}

	public static void updateLastDispatch(Context context) {
		storeLastDispatchTimestamp(context, System.currentTimeMillis());
	}
	
	/**
	 * Duration is last usage minus the tracker's stored start, or 0 when either is missing.
	 * Example: start 1000, last usage 61000 gives 60000. Afterwards the start and last usage are
	 * both reset to now, so the next call measures the new session.
	 */
	public static long setNewTrackerSessionAndGetLastSessionDuration(Context context, String trackingId) {

		Log.d(TAG, "setNewTrackerSessionAndGetLastSessionDuration() - Start");

		long sessionDuration = 0;
		long startSession = 0;
		long endSession = 0;

		//getting start and end session values
		startSession = retrieveStartTimestamp(context, trackingId);
		if (startSession != 0) {
			if (lastUsageTimestamp == 0) {
				lastUsageTimestamp = retrieveLastTimestampStored(context);
			}
			endSession = lastUsageTimestamp;
			sessionDuration = endSession != 0 ? endSession - startSession : 0;
		}

		Log.d(TAG, "setNewTrackerSessionAndGetLastSessionDuration() - startSession=" + startSession + ", endSession=" + endSession + ", sessionDuration=" + sessionDuration);

		long currentTimestamp = System.currentTimeMillis();
		// The start must be read before this overwrite, because retrieveStartTimestamp returns the
		// cached map value.
		updateStartTimestamp(context, trackingId, currentTimestamp);
		updateLastTimestamp(context, currentTimestamp);

		//result sessionDuration in milliseconds
		return sessionDuration;
	}

	private static void storeLastEventStorageTimestamp(Context context, long lastEventStorageTimestamp) {
		lastEventStorageTimestampMem = lastEventStorageTimestamp;
		SharedPreferencesOperations.getInstance(context.getApplicationContext(), SHARED_PREFERENCES_ANALYTICS).storeValue(SHARED_PREFERENCES_ANALYTICS_KEY_LAST_EVENT_STORAGE_TIMESTAMP, lastEventStorageTimestamp, false);
	}

	private static long retrieveLastEventStorageTimestampInternal(Context context) {
		if (lastEventStorageTimestampMem == null) {
			// A missing value defaults to now and is cached in memory only, not written back.
			lastEventStorageTimestampMem = SharedPreferencesOperations.getInstance(context, SHARED_PREFERENCES_ANALYTICS).retrieveLongValue(SHARED_PREFERENCES_ANALYTICS_KEY_LAST_EVENT_STORAGE_TIMESTAMP, System.currentTimeMillis());
		}
		return lastEventStorageTimestampMem;
	}

	public static synchronized void storeGlobalUniqueId(Context context, Long currentGlobalUniqueId) {
		globalUniqueId = currentGlobalUniqueId;
		SharedPreferencesOperations.getInstance(context.getApplicationContext(), SHARED_PREFERENCES_ANALYTICS).storeValue(SHARED_PREFERENCES_ANALYTICS_KEY_GLOBAL_UNIQUE_ID, globalUniqueId.longValue(), false);
	}

	public static synchronized Long retrieveGlobalUniqueId(Context context) {
		if (globalUniqueId == null) {
			// 0 is the default for a missing key, so it cannot be used as a real id.
			globalUniqueId = SharedPreferencesOperations.getInstance(context, SHARED_PREFERENCES_ANALYTICS).retrieveLongValue(SHARED_PREFERENCES_ANALYTICS_KEY_GLOBAL_UNIQUE_ID, 0L);
			if (globalUniqueId.equals(0l)) {
				globalUniqueId = null;
			}
		}
		return globalUniqueId;
	}

	//write to the shared preferences
	private static void storeLastDispatchTimestamp(Context context, long lastDispatchTimestamp) {
		lastDispatchTimestampMem = lastDispatchTimestamp;
		SharedPreferencesOperations.getInstance(context.getApplicationContext(), SHARED_PREFERENCES_ANALYTICS).storeValue(SHARED_PREFERENCES_ANALYTICS_KEY_LAST_DISPATCH_TIMESTAMP, lastDispatchTimestamp, false);
	}
	
	//get last dispatch from shared preferences
	public static synchronized long retrieveLastDispatchTimestamp(Context context) {
		if (lastDispatchTimestampMem == null) {
			// A missing value defaults to now, so a first periodic check waits a full interval
			// before dispatching.
			lastDispatchTimestampMem = SharedPreferencesOperations.getInstance(context, SHARED_PREFERENCES_ANALYTICS).retrieveLongValue(SHARED_PREFERENCES_ANALYTICS_KEY_LAST_DISPATCH_TIMESTAMP, System.currentTimeMillis());
		}
		return lastDispatchTimestampMem;
	}

	public static synchronized void storeSessionId(Context context, String trackingId, String sessionId) {
		// Session ids are kept per tracker under "SessionId" + trackingId; retrieveSessionId
		// returns null when none is stored.
		SharedPreferencesOperations.getInstance(context.getApplicationContext(), SHARED_PREFERENCES_ANALYTICS).storeValue(SHARED_PREFERENCES_ANALYTICS_KEY_SESSION_ID + trackingId, sessionId, false);
	}

	public static synchronized String retrieveSessionId(Context context, String trackingId) {
		return SharedPreferencesOperations.getInstance(context, SHARED_PREFERENCES_ANALYTICS).retrieveStringValue(SHARED_PREFERENCES_ANALYTICS_KEY_SESSION_ID + trackingId, null);
	}

	//write to the shared preferences
	private static void storeStartTimestamp(Context context, String trackingId, long startTimestampToStore) {
		startTimestamp.put(trackingId, startTimestampToStore);
		SharedPreferencesOperations.getInstance(context.getApplicationContext(), SHARED_PREFERENCES_ANALYTICS).storeValue(SHARED_PREFERENCES_ANALYTICS_KEY_START_TIMESTAMP + trackingId	, startTimestampToStore, false);
	}

	//get start timestamp from local variable or, if 0, get from persistent storage
	private static long retrieveStartTimestamp(Context context, String trackingId) {
		Long startTimestampValue = startTimestamp.get(trackingId);
		// A cached 0 is treated like a missing entry, so preferences are read again each time
		// until a start is stored.
		if (startTimestampValue == null || startTimestampValue == 0) {
			startTimestampValue = SharedPreferencesOperations.getInstance(context, SHARED_PREFERENCES_ANALYTICS).retrieveLongValue(SHARED_PREFERENCES_ANALYTICS_KEY_START_TIMESTAMP + trackingId, 0L);
			startTimestamp.put(trackingId, startTimestampValue);
		}
		return startTimestampValue;
	}

	//write to the shared preferences
	private static void storeLastTimestamp(Context context, long lastTimestampToStore) {
		SharedPreferencesOperations.getInstance(context.getApplicationContext(), SHARED_PREFERENCES_ANALYTICS).storeValue(SHARED_PREFERENCES_ANALYTICS_KEY_LAST_TIMESTAMP, lastTimestampToStore, false);
	}

	//get last timestamp from shared preferences
	private static long retrieveLastTimestampStored(Context context) {
		return SharedPreferencesOperations.getInstance(context, SHARED_PREFERENCES_ANALYTICS).retrieveLongValue(SHARED_PREFERENCES_ANALYTICS_KEY_LAST_TIMESTAMP, 0L);
	}

	private static void updateStartTimestamp(Context context, String trackingId, long timestampToUpdate) {
		//update value independent from last update timestamp
		storeStartTimestamp(context, trackingId, timestampToUpdate);
	}

	/**
	 * Writes are compared against the persisted value, not the in-memory one. Example: persisted
	 * 100000, update at 120000 gives 20000 < 30000, so only memory changes; an update at 130000 is
	 * persisted. During continuous use this writes about once every 30 seconds.
	 */
	private static synchronized void updateLastTimestamp(Context context, long timestampToUpdate) {

		if (lastUsageTimestamp == 0) {
			lastUsageTimestamp = retrieveLastTimestampStored(context);
		}

		//update stored value if STORE_TIMESTAMP_GRANULARITY passed from the value last stored OR lastUsageTimestamp holds value 0
		//otherwise, update only internal variable lastUsageTimestamp
		if (lastUsageTimestamp == 0 || timestampToUpdate - retrieveLastTimestampStored(context) >= STORE_TIMESTAMP_GRANULARITY) {
			storeLastTimestamp(context, timestampToUpdate);
		}
		
		//update timestamp in memory
		lastUsageTimestamp = timestampToUpdate;
		
	}

}
