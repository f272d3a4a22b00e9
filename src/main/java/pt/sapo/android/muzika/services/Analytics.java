package pt.sapo.android.muzika.services;

import android.app.Activity;

import pt.sapo.android.muzika.fragments.BaseFragment;
import pt.sapo.android.muzika.models.AnalyticsContent;
import pt.sapo.android.muzika.models.AnalyticsContentType;
import pt.sapo.android.sapokit.analytics.AnalyticsMetrics;

public class Analytics {

	private static String lastSection = "";
	private static String lastSubSection;
	private static String lastContent;
	private static String lastSubContent;
	private static AnalyticsContentType lastContentType = AnalyticsContentType.Null;

	public static void create(Activity activity) {
	}

	public static void destroy(Activity activity) {
	}

	public static void sendMenuOpen() {
	}

	public static void sendMenuClick() {
	}

	public static void sendPageRequest(BaseFragment fragment) {
	}

	public static void sendPageView(BaseFragment fragment) {
	}

	public static void sendPageError(BaseFragment fragment) {
	}

	public static void sendPageRefreshFromError(BaseFragment fragment) {
	}

	public static void sendPageRefreshMoreData(BaseFragment fragment) {
	}

	public static void sendPageRequestWithContent(BaseFragment fragment, AnalyticsContent content) {
	}

	public static void sendPageViewWithContent(BaseFragment fragment, AnalyticsContent content) {
	}

	public static void sendClick(String actionDetail, String section, String subSection, String content, String subContent,
			AnalyticsContentType contentType, String referrer) {
	}

	public static void sendAction(AnalyticsMetrics.ActionType action, String actionDetail, String section, String subSection,
			String content, String subContent, AnalyticsContentType contentType, String referrer) {
	}

	public static String getLastSection() {
		return lastSection;
	}

	public static String getLastSubSection() {
		return lastSubSection;
	}

	public static String getLastContent() {
		return lastContent;
	}

	public static String getLastSubContent() {
		return lastSubContent;
	}

	public static AnalyticsContentType getLastContentType() {
		return lastContentType;
	}
}
