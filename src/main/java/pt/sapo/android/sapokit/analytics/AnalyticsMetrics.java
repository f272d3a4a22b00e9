/*
 * Builds and sends analytics events through a Tracker. A caller creates a MetricBuilder with a
 * Tracker, Metric and tag, fills attribute fields through its chainable add methods, calls build
 * to turn the non-empty fields into a name/value attribute list, then calls send, which picks the
 * gauge or absolute path. Every path ends in sendGeneralEvent, which copies the attributes and the
 * metric into a Tracker.Builder and registers it. The static tagBuilder is shared by all calls and
 * not synchronized, so concurrent sends can mix their event tags.
 */
package pt.sapo.android.sapokit.analytics;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import pt.sapo.mobile.android.sapokit.analytics.R;
import pt.sapo.mobile.android.sapokit.common.Log;

public class AnalyticsMetrics {

    private static final String TAG = "SapoAnalytics_AnalyticsMetrics";

    /**
     * Reused scratch buffer: sendGeneralEvent clears it on entry and fills it with attribute
     * values that become the suffix of a cumulative event tag.
     */
    private static StringBuilder tagBuilder = new StringBuilder();

    protected static boolean sendAbsoluteEvent(Tracker tracker, boolean setCumulative, long cumulativeValue, String tag, AnalyticsMetric analyticsMetric, List<AnalyticsAttribute> attributeList) {
        return sendGeneralEvent(MetricType.absolute, tracker, setCumulative, cumulativeValue, tag, analyticsMetric, attributeList);
    }

    protected static boolean sendCounterEvent(Tracker tracker, boolean setCumulative, long cumulativeValue, String tag, AnalyticsMetric analyticsMetric, List<AnalyticsAttribute> attributeList) {
        return sendGeneralEvent(MetricType.counter, tracker, setCumulative, cumulativeValue, tag, analyticsMetric, attributeList);
    }

    /**
     * The current time in milliseconds is passed as the tag, but with setCumulative false
     * sendGeneralEvent never attaches a tag.
     */
    protected static boolean sendGaugeEvent(Tracker tracker,AnalyticsMetric analyticsMetric, List<AnalyticsAttribute> attributeList) {

        return sendGeneralEvent(MetricType.gauge, tracker, false, 0, String.valueOf(System.currentTimeMillis()), analyticsMetric, attributeList);
    }

    /**
     * gaugeValue is carried only in the tag string, which sendGeneralEvent attaches only when
     * setCumulative is true; the recorded metric value comes from analyticsMetric.
     */
    protected static boolean sendGaugeEvent(Tracker tracker, long gaugeValue, AnalyticsMetric analyticsMetric, List<AnalyticsAttribute> attributeList) {

        return sendGeneralEvent(MetricType.gauge, tracker, false, 0, String.valueOf(gaugeValue), analyticsMetric, attributeList);
    }

    private static boolean sendGeneralEvent(MetricType metricType, Tracker tracker, boolean setCumulative, long cumulativeValue, String tag, AnalyticsMetric analyticsMetric, List<AnalyticsAttribute> attributeList) {
        // A null or empty attribute list, or a null tracker, metric or type, returns false before
        // anything reaches the tracker.
        if (attributeList == null || attributeList.size() <= 0 || tracker == null || analyticsMetric == null || metricType == null) {
            Log.w(TAG, "sendGeneralEvent() - Invalid values.");
            return false;
        }

        Tracker.Builder eventBuilder = new Tracker.Builder(tracker);

        //Add attributes
        tagBuilder.setLength(0);

        // Values are joined in list order with no separator, e.g. home and lista give homelista.
        for (AnalyticsAttribute analyticsAttribute : attributeList) {
            tagBuilder.append(analyticsAttribute.value);
            eventBuilder.addStringAttribute(analyticsAttribute.name, analyticsAttribute.value);
        }

        //Add metric
        switch (metricType) {
            case absolute:
                eventBuilder.addMetricAbsolute(analyticsMetric.name, analyticsMetric.value);
                break;
            case counter:
                eventBuilder.addMetricCounter(analyticsMetric.name, analyticsMetric.value);
                break;
            case gauge:
                eventBuilder.addMetricGauge(analyticsMetric.name, analyticsMetric.value);
                break;
            default:
                break;
        }

        // Only cumulative events get a tag: the caller's tag plus the joined values, e.g. tag t
        // with the values above gives thomelista.
        if (setCumulative)
            eventBuilder.setCumulative(cumulativeValue).setEventTag(tag + tagBuilder.toString());

        // The caller gets back whatever register reports.
        return eventBuilder.register(tracker);
    }

    /**
     * addContentType accepts a plain String, so one of these constants has to be turned into a
     * String with getAttributeName() before it is passed in.
     */
    public enum ContentType {
        Lista("lista"),
        Menu("menu"),
        Detalhe("detalhe"),
        ComponenteUI("componente_ui"),
        FotoGaleria("foto_galeria"),
        Foto("foto"),
        VideoGaleria("video_galeria"),
        Video("video"),
        Playlist("playlist"),
        Audio("audio");

        private String attributeName;

        ContentType(String attributeName) {
            this.attributeName = attributeName;
        }

        public String getAttributeName() {
            return attributeName;
        }

    }

    /**
     * Collects optional fields; build() snapshots the non-empty ones into attributesList, and
     * send() returns false unless build() has run first and produced at least one attribute. The
     * add methods return this for chaining, while setGauge and setGaugeValue return void.
     */
    public static class MetricBuilder {

        //Metric
        private Metric metric;
        private Tracker tracker;
        private boolean setCumulative;
        private String tag;
        private long cumulativeValue;

        /**
         * Set by setGauge; send() then takes the gauge path and ignores setCumulative,
         * cumulativeValue and tag.
         */
        private boolean gauge;
        private long gaugeValue;

        //Attributes
        private String section;
        private String subSection;
        private String content;
        private String subContent;
        private String contentType;
        private ActionType action;
        private String actionDetail;
        private String referrer;
        private String metadata1;
        private String metadata2;
        private String metadata3;
        private ErrorType errorType;

        /**
         * Null until build() runs; each build() starts a fresh list, so building twice does not
         * duplicate attributes.
         */
        private ArrayList<AnalyticsAttribute> attributesList;
        private AnalyticsMetric analyticsMetric;

        public MetricBuilder(Tracker tracker, Metric metric, String tag, boolean setCumulative) {
            this.tracker = tracker;
            this.metric = metric;
            this.tag = tag;

            this.setCumulative = setCumulative;
            // For cumulative events the window length comes from the
            // sapokit_analytics_cumulative_value_in_millis integer resource; tracker is
            // dereferenced only on this branch.
            if(setCumulative)
                this.cumulativeValue = tracker.getContext().getResources().getInteger(R.integer.sapokit_analytics_cumulative_value_in_millis);
            else
                this.cumulativeValue = 0;

            // Every event records the metric name with value 1, fixed here at construction.
            analyticsMetric = new AnalyticsMetric(metric.getAttributeName(), 1);
        }

        public MetricBuilder addSection(String section) {
            this.section = section;
            return this;
        }

        public MetricBuilder addSubSection(String subSection) {
            this.subSection = subSection;
            return this;
        }

        public MetricBuilder addContent(String content) {
            this.content = content;
            return this;
        }

        public MetricBuilder addSubContent(String subContent) {
            this.subContent = subContent;
            return this;
        }

        public MetricBuilder addContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public MetricBuilder addAction(ActionType action) {
            this.action = action;
            return this;
        }

        public MetricBuilder addActionDetail(String actionDetail) {
            this.actionDetail = actionDetail;
            return this;
        }

        public MetricBuilder addReferrer(String referrer) {
            this.referrer = referrer;
            return this;
        }

        public MetricBuilder addMetadata1(String metadata1) {
            this.metadata1 = metadata1;
            return this;
        }

        public MetricBuilder addMetadata2(String metadata2) {
            this.metadata2 = metadata2;
            return this;
        }

        public MetricBuilder addMetadata3(String metadata3) {
            this.metadata3 = metadata3;
            return this;
        }

        public MetricBuilder addErrorType(ErrorType errorType) {
            this.errorType = errorType;
            return this;
        }

        private void addAttribute(AttributeName attributeName, String attributeValue) {
            // Null or empty values are skipped, so an unset field adds no attribute at all.
            if (!TextUtils.isEmpty(attributeValue)) {
                attributesList.add(new AnalyticsAttribute(attributeName.getAttributeName(), attributeValue));
            }
        }

        public void setGauge(){
            this.gauge = true;
        }

        public void setGaugeValue(long gaugeValue){
            this.gaugeValue = gaugeValue;
        }

        public MetricBuilder build(boolean validation) {
            attributesList = new ArrayList<AnalyticsAttribute>();

            // Validation only logs errors; build continues and the attribute list is produced
            // either way.
            if (validation) {
                // Fails when section, subSection and content are all empty, or when contentType is
                // null.
                if ((TextUtils.isEmpty(section) && TextUtils.isEmpty(subSection) && TextUtils.isEmpty(content)) || contentType == null) {
                    Log.e(TAG, "Invalid content. At leat one of the attributes of section, subSection or content must be filled and content type must be specified.");
                }

                if (metric == Metric.Actions && action == null) {
                    Log.e(TAG, "Invalid action. Action Type must be specified.");
                }

                // An error type is expected only on PageError metrics.
                if (metric != Metric.PageError && errorType != null) {
                    Log.e(TAG, "This event must be an error because error type is set to " + errorType.getAttributeName() + " and it's a metric of type " + metric.getAttributeName());
                }
            }

            //Section and type
            addAttribute(AttributeName.Section, section);
            // The order of these calls fixes the attribute order, and with it the order of values
            // in a cumulative event tag.
            addAttribute(AttributeName.SubSection, subSection);
            addAttribute(AttributeName.Content, content);
            addAttribute(AttributeName.SubContent, subContent);
            addAttribute(AttributeName.Type, contentType);

            //Error Contents
            addAttribute(AttributeName.ErrorType, errorType != null ? errorType.getAttributeName() : null);

            //Action Contents
            addAttribute(AttributeName.Action, action != null ? action.getAttributeName() : null);
            addAttribute(AttributeName.ActionDetail, actionDetail);

            //Referrer
            addAttribute(AttributeName.Referrer, referrer);

            //Metadata
            addAttribute(AttributeName.MetaData1, metadata1);
            addAttribute(AttributeName.MetaData2, metadata2);
            addAttribute(AttributeName.MetaData3, metadata3);

            return this;
        }

        public boolean send() {
            // A builder that was never built, or whose fields were all empty, sends nothing; every
            // non-gauge event goes through sendAbsoluteEvent, never sendCounterEvent.
            if (attributesList != null && attributesList.size() > 0)
                if(gauge) {
                    return sendGaugeEvent(tracker, gaugeValue, analyticsMetric, attributesList);
                }else {
                    return sendAbsoluteEvent(tracker, setCumulative, cumulativeValue, tag, analyticsMetric, attributesList);
                }
            else
                return false;

        }

        @Override
        public String toString() {
            // Gives one indented name: value line per attribute after build(), and Object.toString
            // before it.
            if (attributesList != null) {
                StringBuilder tempBuilder = new StringBuilder();
                for (AnalyticsAttribute analyticsAttribute : attributesList) {
                    tempBuilder.append("    " + analyticsAttribute.name + ": " + analyticsAttribute.value + "\n");
                }
                return tempBuilder.toString();
            } else {
                return super.toString();
            }
        }
    }

    /**
     * Maps each MetricBuilder field to the attribute key sent to the tracker.
     */
    private enum AttributeName {
        Section("section"),
        SubSection("sub_section"),
        Content("content"),
        SubContent("sub_content"),
        Type("type"),
        ErrorType("error_type"),
        Action("action"),
        ActionDetail("action_detail"),
        Referrer("referrer"),
        MetaData1("metadata1"),
        MetaData2("metadata2"),
        MetaData3("metadata3");

        private String attributeName;

        AttributeName(String attributeName) {
            this.attributeName = attributeName;
        }

        public String getAttributeName() {
            return attributeName;
        }
    }

    /**
     * Values for the action attribute; build() with validation logs an error when an Actions
     * metric has none.
     */
    public enum ActionType {
        Open("open"),
        Close("close"),
        Expand("expand"),
        Collapse("collapse"),
        Start("start"),
        Stop("stop"),
        Pause("pause"),
        Click("click"),
        Share("share"),
        Execute("execute");

        private String attributeName;

        ActionType(String attributeName) {
            this.attributeName = attributeName;
        }

        public String getAttributeName() {
            return attributeName;
        }
    }

    /**
     * getAttributeName() gives the metric name recorded in each event.
     */
    public enum Metric {
        PageRequest("page_request"),
        PageView("page_view"),
        PageError("page_error"),
        Actions("actions");

        private String attributeName;

        Metric(String attributeName) {
            this.attributeName = attributeName;
        }

        public String getAttributeName() {
            return attributeName;
        }
    }

    public enum ErrorType {
        UserOffline("user_offline"),
        NetworkError("network_error"),
        ParsingError("parsing_error");

        private String attributeName;

        ErrorType(String attributeName) {
            this.attributeName = attributeName;
        }

        public String getAttributeName() {
            return attributeName;
        }
    }

    /**
     * Name and numeric value handed to the Tracker.Builder add method that records the metric.
     */
    private static class AnalyticsMetric {
        public String name;
        public double value;

        public AnalyticsMetric(String name, double value) {
            this.name = name;
            this.value = value;
        }
    }

    private static class AnalyticsAttribute {
        public String name;
        public String value;

        public AnalyticsAttribute(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Selects the Tracker.Builder add method in sendGeneralEvent; counter is reached only through
     * sendCounterEvent.
     */
    private enum MetricType {
        absolute,
        counter,
        gauge
    }
}
