package pt.sapo.android.muzika.models;

/**
 * Keys for calendar event intents and their extras.
 */
public class CalendarContractColumns {
    public static final String EXTRA_EVENT_ALL_DAY = "allDay";
    public static final String EXTRA_EVENT_BEGIN_TIME = "beginTime";

    public static final String EventsTITLE = "title";
    public static final String EventsEVENT_LOCATION = "eventLocation";
    public static final String EventsDESCRIPTION = "description";
}
