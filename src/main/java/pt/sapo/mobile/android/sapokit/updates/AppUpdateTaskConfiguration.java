/*
 * Every value is read from string resources once, at construction. The update URL resource is a
 * MessageFormat pattern whose {0} is replaced by the package name.
 */
package pt.sapo.mobile.android.sapokit.updates;

import android.content.Context;

import java.text.MessageFormat;

import pt.sapo.mobile.android.sapokit.backoffice.R;

/**
 * The update service's URL for this package and the texts of the update notification.
 */
public class AppUpdateTaskConfiguration {

	private final String url;

	private final String title;

	private final String description;

	private final String tickerText;

	private AppUpdateTaskConfiguration(Context context) {
		// For example, a pattern ending in apps/{0} with package com.example.app gives a URL
		// ending in apps/com.example.app. A single quote in the pattern must be doubled, since
		// MessageFormat treats it as an escape.
		url = MessageFormat.format(context.getString(R.string.sapokit_backoffice_update_service_url), context.getPackageName());
		title = context.getString(R.string.sapokit_update_title);
		description = context.getString(R.string.sapokit_update_description);
		tickerText = context.getString(R.string.sapokit_notification_ticker_text);
	}

	/**
	 * A new object is built on each call, so changed resources are read again each time.
	 */
	public static AppUpdateTaskConfiguration getInstance(Context context) {
		return new AppUpdateTaskConfiguration(context);
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getTickerText() {
		return tickerText;
	}
}
