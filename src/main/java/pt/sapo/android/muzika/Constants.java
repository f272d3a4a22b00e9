/*
 * Shared constants: the screens the app can show, each with the content service section it asks
 * for, and Portuguese month names for dates.
 */
package pt.sapo.android.muzika;

public class Constants {

	/**
	 * The app's screens; those backed by the content service carry its section name.
	 */
	public enum ACTION {
		HIGHLIGHTS(null),
		NEWS("news"),
		EVENTS("events"),
		VIDEOS_ALL(null),
		VIDEOS_NETWORK("videos_network"),
		VIDEOS_INTERVIEWS("videos_interviews"),
		PHOTOS("photos"),
		ABOUT(null),
		PARTIES("parties"),
		MOVIES("movies");

		/**
		 * Null for screens not fetched by section; HttpBroker puts this value into the articles
		 * query.
		 */
		public final String section;

		private ACTION(String section) {
			this.section = section;
		}
	}

	/**
	 * Index 0 is January.
	 */
	public static final String[] MONTHS_SHORT = { "jan", "fev", "mar", "abr", "mai", "jun", "jul", "ago", "set", "out", "nov", "dez" };

	public static final String[] MONTHS_LONG = { "janeiro", "fevereiro", "março", "abril", "maio", "junho", "julho", "agosto",
			"setembro", "outubro", "novembro", "dezembro" };
}
