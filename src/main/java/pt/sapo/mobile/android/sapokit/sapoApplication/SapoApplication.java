package pt.sapo.mobile.android.sapokit.sapoApplication;

import android.app.Application;
import android.content.Context;

import pt.sapo.mobile.android.sapokit.errorNotification.GetAndSendErrorNotification;

/**
 * The application of a kit app: one global session id for each run of the process, and a report
 * kept of an uncaught exception for the error tracking service.
 */
public class SapoApplication extends Application {

	private Long uniqueGlobalSessionId;

	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs once per process, so the id changes only when the process
		// restarts.
		uniqueGlobalSessionId = System.currentTimeMillis();

		// A second application in the same process (a test host makes one per test) takes the
		// place of the first one's handler rather than chaining to it.
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		if (previous instanceof ErrorKeeper)
			previous = ((ErrorKeeper) previous).previous;
		Thread.setDefaultUncaughtExceptionHandler(new ErrorKeeper(this, previous));
	}

	public Long getUniqueGlobalSessionId() {
		return uniqueGlobalSessionId;
	}

	/**
	 * Keeps a report of the exception, then hands it on to the handler that was there before (on
	 * Android, the one that ends the process).
	 */
	private static class ErrorKeeper implements Thread.UncaughtExceptionHandler {

		private final Context context;

		private final Thread.UncaughtExceptionHandler previous;

		ErrorKeeper(Context context, Thread.UncaughtExceptionHandler previous) {
			this.context = context;
			this.previous = previous;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable error) {
			// The report is kept first, because the previous handler may end the process.
			GetAndSendErrorNotification.keepError(context, thread, error);
			// With no previous handler the exception stops here, and this handler does not end the
			// process.
			if (previous != null)
				previous.uncaughtException(thread, error);
		}
	}
}
