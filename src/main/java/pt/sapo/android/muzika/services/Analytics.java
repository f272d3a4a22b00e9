/*
 * Static front for analytics: create fetches the kit's default tracker, each send method builds a
 * kit MetricBuilder with section, sub-section, content and content type, and destroy asks the kit
 * to dispatch. Page events take their section from the fragment and their content from its
 * getAnalyticsContent or from a given AnalyticsContent, while action events take every field from
 * the caller. Each page and action event is remembered in the last-* fields, which the getters
 * expose to screens opened later, such as ErrorFragment. create must run before any send, since
 * every builder and sendPageError use tracker.
 */
package pt.sapo.android.muzika.services;

import android.app.Activity;

import pt.sapo.android.muzika.fragments.BaseFragment;
import pt.sapo.android.muzika.models.AnalyticsContent;
import pt.sapo.android.muzika.models.AnalyticsContentType;
import pt.sapo.android.sapokit.analytics.AnalyticsMetrics;
import pt.sapo.android.sapokit.analytics.AnalyticsMetrics.ActionType;
import pt.sapo.android.sapokit.analytics.AnalyticsMetrics.ErrorType;
import pt.sapo.android.sapokit.analytics.AnalyticsMetrics.Metric;
import pt.sapo.android.sapokit.analytics.AnalyticsMetrics.MetricBuilder;
import pt.sapo.android.sapokit.analytics.SapoAnalytics;
import pt.sapo.android.sapokit.analytics.Tracker;
import pt.sapo.mobile.android.sapokit.http.NetworkUtilities;

/**
 * The app's analytics events, sent through the kit's default tracker.
 */
public class Analytics {

	private static final String REFRESH_FROM_ERROR = "refresh_from_error";
	private static final String REFRESH_MORE_DATA = "refresh_more_data";

	/**
	 * Null until create runs.
	 */
	private static Tracker tracker;

	/**
	 * Starts empty rather than null, and send maps a null section to empty, so getLastSection
	 * never returns null; the other last-* fields can be null.
	 */
	private static String lastSection = "";
	private static String lastSubSection;
	private static String lastContent;
	private static String lastSubContent;
	private static AnalyticsContentType lastContentType = AnalyticsContentType.Null;

	public static void create(Activity activity) {
		tracker = SapoAnalytics.getInstance(activity).getDefaultTracker();
	}

	/**
	 * Sends what is kept. The tracker stays in use: nothing calls create again when the activity
	 * comes back.
	 */
	public static void destroy(Activity activity) {
		SapoAnalytics.getInstance(activity).dispatch();
	}

	/**
	 * The menu events carry the section the menu was used from.
	 */
	public static void sendMenuOpen() {
		sendMenu(ActionType.Open);
	}

	public static void sendMenuClick() {
		sendMenu(ActionType.Click);
	}

	public static void sendPageRequest(BaseFragment fragment) {
		// getAnalyticsContent must not return null, because sendPage reads its fields.
		sendPage(Metric.PageRequest, fragment, fragment.getAnalyticsContent(), null, null);
	}

	public static void sendPageView(BaseFragment fragment) {
		sendPage(Metric.PageView, fragment, fragment.getAnalyticsContent(), null, null);
	}

	public static void sendPageError(BaseFragment fragment) {
		// A reachable network means the request itself failed, so it counts as a network error;
		// otherwise the user is counted as offline.
		ErrorType errorType = NetworkUtilities.checkNetworkConnection(tracker.getContext()) ? ErrorType.NetworkError : ErrorType.UserOffline;
		sendPage(Metric.PageError, fragment, fragment.getAnalyticsContent(), errorType, null);
	}

	/**
	 * Refreshes are page views told apart by their action detail.
	 */
	public static void sendPageRefreshFromError(BaseFragment fragment) {
		sendPage(Metric.PageView, fragment, fragment.getAnalyticsContent(), null, REFRESH_FROM_ERROR);
	}

	public static void sendPageRefreshMoreData(BaseFragment fragment) {
		sendPage(Metric.PageView, fragment, fragment.getAnalyticsContent(), null, REFRESH_MORE_DATA);
	}

	public static void sendPageRequestWithContent(BaseFragment fragment, AnalyticsContent content) {
		sendPage(Metric.PageRequest, fragment, content, null, null);
	}

	public static void sendPageViewWithContent(BaseFragment fragment, AnalyticsContent content) {
		sendPage(Metric.PageView, fragment, content, null, null);
	}

	public static void sendClick(String actionDetail, String section, String subSection, String content, String subContent,
			AnalyticsContentType contentType, String referrer) {
		sendAction(ActionType.Click, actionDetail, section, subSection, content, subContent, contentType, referrer);
	}

	public static void sendAction(AnalyticsMetrics.ActionType action, String actionDetail, String section, String subSection,
			String content, String subContent, AnalyticsContentType contentType, String referrer) {
		// Action events pass false as the builder's last argument, while page events pass true.
		MetricBuilder builder = new MetricBuilder(tracker, Metric.Actions, Metric.Actions.getAttributeName(), false)
				.addAction(action).addActionDetail(actionDetail).addReferrer(referrer);
		send(builder, section, subSection, content, subContent, contentType);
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

	/**
	 * Unlike send, this leaves the last-* fields unchanged, so opening and then clicking the menu
	 * both report the same screen.
	 */
	private static void sendMenu(ActionType action) {
		new MetricBuilder(tracker, Metric.Actions, Metric.Actions.getAttributeName(), false)
				.addAction(action).addSection(lastSection).addSubSection(lastSubSection)
				.addContentType(AnalyticsMetrics.ContentType.Menu.getAttributeName()).build(false).send();
	}

	/**
	 * Page events are cumulative: the same page event again inside the kit's window counts once.
	 */
	private static void sendPage(Metric metric, BaseFragment fragment, AnalyticsContent content, ErrorType errorType, String actionDetail) {
		MetricBuilder builder = new MetricBuilder(tracker, metric, metric.getAttributeName(), true)
				.addErrorType(errorType).addActionDetail(actionDetail);
		// The content fields come from the AnalyticsContent, not from the fragment, so the
		// WithContent variants can report a different item for the same screen.
		send(builder, fragment.getSection(), fragment.getSubSection(), content.content, content.subContent, content.contentType);
	}

	/**
	 * Sends the event and remembers where it was, which the screens opened next read back.
	 */
	private static void send(MetricBuilder builder, String section, String subSection, String content, String subContent,
			AnalyticsContentType contentType) {
		// The event goes out before the fields change, so if building or sending it throws, the
		// previous values stay in place.
		builder.addSection(section).addSubSection(subSection).addContent(content).addSubContent(subContent)
				.addContentType(contentType.getAttributeName()).build(false).send();
		lastSection = section == null ? "" : section;
		lastSubSection = subSection;
		lastContent = content;
		lastSubContent = subContent;
		lastContentType = contentType;
	}
}
