/*
 * Drives MainActivity through repeated launches against the server from StandInTest, and checks
 * four things: the ad banner's timing and visibility, the update check with its notification, and
 * the one-time sending of a kept crash report. The update and error tests share one long value,
 * "Timestamp", in the "SapoKitTimestamp" preferences. Moving that value back by HALF_HOUR lets the
 * next start() pass the half-hour gap. start() waits for the background tasks that a launch
 * queued, so the server's counters can be read straight after it.
 */
package pt.sapo.android.muzika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.sapo.android.muzika.services.HttpBroker;
import pt.sapo.mobile.android.sapokit.sharedpreference.SharedPreferencesOperations;

@RunWith(RobolectricTestRunner.class)
public class KitServicesTest extends StandInTest {

	/**
	 * Thirty minutes in milliseconds: 30 * 60 * 1000 = 1,800,000, the amount subtracted from the
	 * stored timestamp.
	 */
	private static final long HALF_HOUR = 30 * 60 * 1000L;

	@Test
	public void theBannerShowsTheStandInsPictureAndHidesAfterItsSeconds() {
		ViewGroup banner = (ViewGroup) TestSupport.launch().findViewById(R.id.ad_banner);
		assertTrue(TestSupport.waitFor(() -> banner.getVisibility() == View.VISIBLE));
		Bitmap picture = ((BitmapDrawable) ((ImageView) banner.getChildAt(0)).getDrawable()).getBitmap();
		assertEquals(320, picture.getWidth());
		assertEquals(50, picture.getHeight());

		// The banner is still shown after 9 seconds of main-looper time and gone after the 10th,
		// so the two idles bracket the moment it hides.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(View.VISIBLE, banner.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void theBannerStaysHiddenInTheFullScreenViewerAndATapHidesIt() {
		MainActivity activity = TestSupport.launch();
		View banner = activity.findViewById(R.id.ad_banner);
		assertTrue(TestSupport.waitFor(() -> banner.getVisibility() == View.VISIBLE));

		// Opening the first photo article full screen must hide the banner; going back must show
		// it again.
		activity.addFullscreenImageFragment(HttpBroker.getHttpGeneric(Constants.ACTION.PHOTOS, 1, 10).articles.get(0), 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, banner.getVisibility());

		activity.goBack();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, banner.getVisibility());

		// A tap on the banner hides it at once, with no looper idle needed.
		banner.performClick();
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void theUpdateCheckRunsOnAFirstStartThenAtMostEveryHalfHour() throws Exception {
		// With the timestamp at 0 the launch counts as a first start, so exactly one update
		// request is expected.
		storeTimestamp(0);
		// Version code 2 is newer than the installed one, so this run must post a single
		// notification whose tap opens the download URL.
		server.setNewestVersion(2, "1.1");
		int asked = server.updateRequests();
		start();
		assertEquals(asked + 1, server.updateRequests());
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> notifications = shadowOf(manager).getAllNotifications();
		assertEquals(1, notifications.size());
		assertEquals("Nova versão disponível", shadowOf(notifications.get(0)).getContentTitle());
		assertEquals("http://localhost:8642/download/pt.sapo.android.muzika.apk",
				shadowOf(notifications.get(0).contentIntent).getSavedIntent().getDataString());

		// A start straight after the first one is within the half hour, so the request count must
		// not move.
		start();
		assertEquals(asked + 1, server.updateRequests());

		// half an hour after that run, with no newer version than the installed one
		storeTimestamp(storedTimestamp() - HALF_HOUR);
		// Earlier notifications are cleared so that the empty check below only sees what this run
		// posted.
		manager.cancelAll();
		server.setNewestVersion(1, "1.0");
		start();
		assertEquals(asked + 2, server.updateRequests());
		assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

		start();
		assertEquals(asked + 2, server.updateRequests());
	}

	@Test
	public void aKeptErrorReportReachesTheStandInOnce() throws Exception {
		// The exception escapes this thread uncaught; its message is then expected in the next
		// error report the server receives.
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("kept for the error service");
		});
		crashing.start();
		crashing.join();

		int before = server.errorReports().size();
		// The clock is pushed past the gap so the next start performs its periodic work, including
		// sending the report.
		storeTimestamp(storedTimestamp() - HALF_HOUR);
		start();
		List<String> reports = server.errorReports();
		assertEquals(before + 1, reports.size());
		assertTrue(reports.get(before).contains("kept for the error service"));

		// Another start past the gap adds no report, so a kept report is sent only once.
		storeTimestamp(storedTimestamp() - HALF_HOUR);
		start();
		assertEquals(before + 1, server.errorReports().size());
	}

	/**
	 * Starts the app and waits for the tasks it started: AsyncTask.execute runs one task at a time,
	 * so once a task started afterwards has run, they have too.
	 */
	private static void start() throws Exception {
		TestSupport.launch();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		}.execute().get(10, TimeUnit.SECONDS);
		// Idling the main looper then runs whatever those tasks posted back to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opens the "SapoKitTimestamp" preferences on each call; the two helpers below read and write
	 * its "Timestamp" long, which reads as 0 when it is absent.
	 */
	private static SharedPreferencesOperations timestamps() {
		return SharedPreferencesOperations.getInstance(RuntimeEnvironment.getApplication(), "SapoKitTimestamp");
	}

	private static long storedTimestamp() {
		return timestamps().retrieveLongValue("Timestamp", 0);
	}

	private static void storeTimestamp(long timestamp) {
		timestamps().storeValue("Timestamp", timestamp, false);
	}
}
