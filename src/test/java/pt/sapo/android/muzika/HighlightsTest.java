/*
 * Tests the Highlights home screen against the server on port 8642. Each test starts that server
 * itself, or leaves it off to force a failed download. loaded polls until the Highlights fragment
 * is visible and both horizontal rows hold ten children. The tests cover the news pager, dragging
 * and tapping the events row, playing a video, the error screen and its retry, showing cached data
 * while offline, and the cleanup task that deletes old files only when connected.
 */
package pt.sapo.android.muzika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.sapo.android.muzika.fragments.DetailFragment;
import pt.sapo.android.muzika.fragments.ErrorFragment;
import pt.sapo.android.muzika.fragments.HighlightsFragment;
import pt.sapo.android.muzika.ui.HorizontalListView;
import pt.sapo.android.muzika.utils.CleanUpTimerTask;
import stub.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HighlightsTest {

	/**
	 * Null when no server runs; a test that stops the server sets this to null, so stopServer does
	 * not stop it a second time.
	 */
	private StandInServer server;
	private MainActivity activity;

	@After
	public void stopServer() {
		// Tests that never start a server leave this null, hence the check.
		if (server != null)
			server.stop();
	}

	private void start() {
		activity = TestSupport.launch();
	}

	private boolean loaded() {
		// Both rows must hold exactly 10 children. listEvents is not null-checked, since it is
		// expected in the same layout as listVideos.
		return TestSupport.waitFor(() -> TestSupport.visible(activity) instanceof HighlightsFragment && list(R.id.listVideos) != null
				&& list(R.id.listVideos).getChildCount() == 10 && list(R.id.listEvents).getChildCount() == 10);
	}

	private HorizontalListView list(int id) {
		return (HorizontalListView) activity.findViewById(id);
	}

	@Test
	public void showsThreeNewsTenEventsAndTenVideosAndOpensWhatIsTapped() throws Exception {
		server = StandInServer.start(8642);
		start();
		assertTrue(loaded());

		ViewPager pager = (ViewPager) activity.findViewById(R.id.pagerNews);
		assertEquals(3, pager.getAdapter().getCount());
		((RadioButton) activity.findViewById(R.id.radio3)).setChecked(true);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Videoclipe: Sodade ao vivo", ((TextView) list(R.id.listVideos).getChildAt(0).findViewById(R.id.title)).getText().toString());

		// rows side by side; a drag scrolls them; a tap opens the row under it
		HorizontalListView events = list(R.id.listEvents);
		int width = events.getChildAt(0).getWidth();
		// Rows sit side by side with no gap: the second row's left minus the first's equals one
		// row width.
		assertEquals(width, events.getChildAt(1).getLeft() - events.getChildAt(0).getLeft());
		touch(events, MotionEvent.ACTION_DOWN, 200);
		touch(events, MotionEvent.ACTION_MOVE, 150);
		touch(events, MotionEvent.ACTION_MOVE, 100);
		touch(events, MotionEvent.ACTION_UP, 100);
		// Dragging from x 200 to 100 in two moves shifts the first row to −100, so the row follows
		// the finger by 100 px.
		assertEquals(-100, events.getChildAt(0).getLeft());
		// After the 100 px scroll, a tap at half a row's width hits the second row when rows are
		// narrower than 200 px. For example, with 150 px rows the first spans −100 to 50, so a tap
		// at 75 lands on the second row, which is e2.
		touch(events, MotionEvent.ACTION_DOWN, width / 2);
		touch(events, MotionEvent.ACTION_UP, width / 2);
		assertTrue(TestSupport.waitFor(() -> TestSupport.visible(activity) instanceof DetailFragment));
		assertEquals("e2", ((DetailFragment) TestSupport.visible(activity)).getArticle().id);

		activity.goBack();
		assertTrue(loaded());
		// a tap on a video's play icon that wobbles by a pixel still plays it
		HorizontalListView videos = list(R.id.listVideos);
		View play = videos.getChildAt(0).findViewById(R.id.play);
		int[] at = new int[2], origin = new int[2];
		play.getLocationOnScreen(at);
		videos.getLocationOnScreen(origin);
		// The play icon's centre relative to the row, since the row's dispatchTouchEvent takes its
		// own coordinates.
		float x = at[0] - origin[0] + play.getWidth() / 2f, y = at[1] - origin[1] + play.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// Down at x, then move and up 1 px to the right, all stamped with the same time.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP })
			videos.dispatchTouchEvent(MotionEvent.obtain(now, now, action, action == MotionEvent.ACTION_DOWN ? x : x + 1, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://localhost:8642/v/vn1.mp4",
				shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("MediaPlayerVideoUrl"));
		activity.findViewById(R.id.moreVideos).performClick();
		// "More videos" adds one back-stack entry, whose header reads Videos.
		assertTrue(TestSupport.waitFor(() -> activity.getSupportFragmentManager().getBackStackEntryCount() == 1));
		assertEquals("Videos", ((TextView) activity.findViewById(R.id.header_title)).getText().toString());
	}

	private static void touch(View view, int action, float x) {
		// Each event is built at height 20 and recycled after dispatch, because obtain takes
		// events from a shared pool.
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, 20, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void aFailedDownloadShowsTheErrorScreenWhoseButtonRetries() throws Exception {
		// No server is running yet, so the download fails and the error screen must appear.
		start();
		assertTrue(TestSupport.waitFor(() -> TestSupport.visible(activity) instanceof ErrorFragment));

		// The server is started only now, so the retry succeeds.
		server = StandInServer.start(8642);
		activity.findViewById(R.id.retryButton).performClick();
		assertTrue(loaded());
		// The retry shows Highlights in place of the error screen, without a back-stack entry.
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
		assertTrue(TestSupport.waitFor(() -> server.analyticsEvents().stream().anyMatch(event -> event.has("action_detail")
				&& event.get("action_detail").getAsString().equals("refresh_from_error") && event.get("section").getAsString().equals("destaques"))));
	}

	@Test
	public void offlineAfterAFirstLoadTheScreenComesFromTheCache() throws Exception {
		server = StandInServer.start(8642);
		start();
		assertTrue(loaded());
		// Setting the field to null keeps stopServer from stopping the server again.
		server.stop();
		server = null;

		// With no server, showing Highlights again must fill both rows from what the first load
		// cached.
		activity.displayView(Constants.ACTION.HIGHLIGHTS);
		assertTrue(loaded());
	}

	@Test
	public void theCacheCleanUpRemovesFilesOlderThanFiveMinutesOnlyWhileOnline() throws Exception {
		start();
		File old = new File(activity.getFilesDir(), "old.json");
		File fresh = new File(activity.getFilesDir(), "fresh.json");
		assertTrue(old.createNewFile() && fresh.createNewFile());
		// The old file is 6 minutes old, beyond the 5-minute limit; fresh keeps its creation time.
		old.setLastModified(System.currentTimeMillis() - 6 * 60 * 1000);

		// With no active network the cleanup must leave even the old file in place.
		org.robolectric.Shadows.shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
		new CleanUpTimerTask().run();
		assertTrue(old.exists());

		// Once a connected Wi-Fi network is reported, the same cleanup must delete the old file
		// and keep the fresh one.
		org.robolectric.Shadows.shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).setDefaultNetworkActive(true);
		org.robolectric.Shadows.shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(
				org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
						android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
		new CleanUpTimerTask().run();
		assertFalse(old.exists());
		assertTrue(fresh.exists());
	}
}
