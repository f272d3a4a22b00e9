/*
 * A mutable holder filled by the caller and passed to NotificationTask, which reads url and
 * httpClient.
 */
package pt.sapo.mobile.android.sapokit.notification;

import android.content.Context;

import pt.sapo.mobile.android.sapokit.http.MyHttpClient;

public class NotificationTaskInput {

	public Context context;

	public String url;

	public MyHttpClient httpClient;
}
