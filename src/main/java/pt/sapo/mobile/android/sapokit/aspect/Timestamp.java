/*
 * Before-advice that runs ahead of any onCreate, with or without a Bundle, that is marked with the
 * Timestamp annotation on a ContextWrapper, and drives the backoffice services from four boolean
 * config resources. An analytics broadcast goes out on every such call, while notification, update
 * and error reporting run only on first start or when the stored timestamp is at least 30 minutes
 * old. The timestamp is stored through Utils before those services start, and that stored value is
 * the only state shared between calls.
 */
package pt.sapo.mobile.android.sapokit.aspect;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import java.text.MessageFormat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;

import pt.sapo.mobile.android.sapokit.backoffice.R;
import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.errorNotification.GetAndSendErrorNotification;
import pt.sapo.mobile.android.sapokit.http.HttpClientConfiguration;
import pt.sapo.mobile.android.sapokit.http.MyHttpClient;
import pt.sapo.mobile.android.sapokit.notification.NotificationTask;
import pt.sapo.mobile.android.sapokit.notification.NotificationTaskInput;
import pt.sapo.mobile.android.sapokit.notification.Utils;
import pt.sapo.mobile.android.sapokit.updates.AppUpdateTask;
import pt.sapo.mobile.android.sapokit.updates.AppUpdateTaskConfiguration;

/**
 * AspectJ class for intercepting onCreate method
 * to get shared preferences values (indicator of service time check).
 */

@Aspect
public class Timestamp {

	private static final String TAG = "ASPECT Timestamp";

	
	/**
	 * Minimum time between runs of the backoffice services.
	 */
	private static final int TIME_FOR_OTHER_SERVICES = 1800000; // 30min in millis


	
	@Pointcut("(execution(@pt.sapo.mobile.android.sapokit.annotation.Timestamp * onCreate(android.os.Bundle)) "
			+ "|| execution(@pt.sapo.mobile.android.sapokit.annotation.Timestamp * onCreate()))")
	void timestamp(){};
	
	@Before(argNames = "activity", value = "(timestamp() && this(activity))")
	public void beforeTimestamp(ContextWrapper activity, JoinPoint.StaticPart staticPart){
		Log.d(TAG, "timestamp() - Intercepting JoinPoint: " + staticPart.getSignature().toString());
		
		Resources res = activity.getResources();
		
		boolean useAnalytics = res.getBoolean(R.bool.sapokit_config_use_analytics);
		boolean useNotification = res.getBoolean(R.bool.sapokit_config_use_notification);
		boolean useUpdate = res.getBoolean(R.bool.sapokit_config_use_update);
		boolean useErrors = res.getBoolean(R.bool.sapokit_config_use_errors);
		
		Log.d(TAG, "timestamp() - useAnalytics=" + useAnalytics + ", useNotification=" + useNotification + ", useUpdate=" + useUpdate + ", useErrors=" + useErrors);
		
		Context context = activity.getApplicationContext();
		Long newTimestamp = System.currentTimeMillis();		
		Long existingTimestamp = Utils.retrieveTimestamp(activity);
		
		boolean chanceToExecute=false;
		
		//without a stored timestamp (first start) the services run now;
		//otherwise the chanceToExecute will depend on the timestamp check
		if ((existingTimestamp != null) && (existingTimestamp != 0) &&
			(existingTimestamp.compareTo(newTimestamp)<0)) {
		} else {
			// Reached when the stored value is null, zero, equal to now or in the future;
			// resetting it to now makes timeDif 0, so only chanceToExecute lets the services run.
			existingTimestamp = newTimestamp;
			chanceToExecute=true;
		}
		
		// checking time difference
		long timeDif	= (newTimestamp - existingTimestamp)/1000;
		
		Log.d(TAG, "timestamp() - Difference in seconds between timestamps=" + timeDif);
		
		// packageName  
		String packageName	= activity.getApplicationContext().getPackageName();
		
		
		Log.d(TAG, "timestamp() - Application Package Name=" + packageName);
		
		if (useAnalytics) { 
			String intentName = packageName + ".ANALYTICS";
			Log.d(TAG, "timestamp() - Signaling hit for analytics. Sending Intent: " + intentName);
			// to notify analytics package that it has to launch a hit
			Intent analytics = new Intent(intentName);
			activity.sendBroadcast(analytics);					
		} 
		
		// timeDif is truncated to whole seconds before being scaled back: a gap of 1,800,999 ms
		// gives 1800 s and runs, while 1,799,999 ms gives 1799 s and does not.
		if (timeDif * 1000 >= TIME_FOR_OTHER_SERVICES || chanceToExecute){						
			Utils.storeTimestamp(activity);
			if (useNotification) {
				String token = context.getString(R.string.sapokit_token);
				// Throwing here propagates out of the advice, so onCreate fails before its body
				// runs, and the new timestamp has already been stored beforehand.
				if (TextUtils.isEmpty(token) || token.equals("empty")) {
					Log.e(TAG, "doInBackground() - Invlaid token.");
					throw new UnsupportedOperationException("Invalid ESB Token for the SAPO Backoffice services.");
				}

				NotificationTaskInput inputObject	= new NotificationTaskInput();
				
				inputObject.context = context;
			
				// The URL pattern is looked up by resource name in the host application's package,
				// so the app can supply its own value.
				String urlNotification = context.getString(
						context.getResources().getIdentifier(
								"sapokit_backoffice_notification_service_url",
								"string", 
								context.getPackageName())
				);

				// MessageFormat fills arguments 0, 1 and 2 of the pattern with the package name,
				// the Android id and the token, in that order.
				inputObject.url = MessageFormat.format(urlNotification, context.getPackageName(), Utils.getAndroidId(activity), token);			
				inputObject.httpClient = 
					MyHttpClient.getInstance(HttpClientConfiguration.getInstance(context)).getHttpClient(true);
				new NotificationTask().execute(inputObject);
			}

			if(useUpdate) {
				new AppUpdateTask(context, AppUpdateTaskConfiguration.getInstance(context), HttpClientConfiguration.getInstance(context)).execute();
			}

			if (useErrors) {
				GetAndSendErrorNotification.sendErrorToBo(context);
			}
		}
	};
	
}
