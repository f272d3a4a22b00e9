/*
 * Drives the event detail screens that open from the Highlights events row: venue and date with
 * calendar scheduling, the attendance post for refused and accepted users, the photo gallery and
 * full-screen pager, loading of gallery cell pictures, surviving a recreation, and video playback.
 * launch waits for the videos row to fill. openEvent taps the index-th event and waits for the
 * detail's sayYouGoButton, so each test reaches a different event by its index.
 */
package pt.sapo.android.muzika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.facebook.widget.ProfilePictureView;

import java.util.Arrays;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVideoView;

import pt.sapo.android.muzika.models.Article;
import pt.sapo.android.muzika.providers.AsyncBitmapProviderThumbs;
import pt.sapo.android.muzika.services.HttpBroker;
import pt.sapo.android.sapokit.mediaplayer.ui.legacy.MediaPlayerFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class DetailTest extends StandInTest {

	@After
	public void signOut() {
		// FacebookUserId is static, so a value set by one test would otherwise carry into the
		// next.
		MainActivity.FacebookUserId = null;
	}

	@Test
	public void eventDetailShowsVenueAndDateAndSchedulesInTheCalendar() {
		MainActivity activity = openEvent(launch(), 0);
		assertEquals("Centro Cultural do Mindelo", text(activity, R.id.venueName));
		assertEquals("4 de fevereiro", text(activity, R.id.date));

		activity.findViewById(R.id.scheduleButton).performClick();
		// The schedule button is expected to start a calendar edit intent; the extras are read
		// under the calendar keys title, eventLocation and beginTime.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, intent.getAction());
		assertEquals("Noite de Morna no Quintal", intent.getStringExtra("title"));
		assertEquals("Centro Cultural do Mindelo\nRua 1, Mindelo\n+238 2601 101", intent.getStringExtra("eventLocation"));
		// GregorianCalendar months are zero-based, so month 1 is February, which matches "4 de
		// fevereiro". The expected time is midnight in the default time zone.
		assertEquals(new GregorianCalendar(2027, 1, 4).getTimeInMillis(), intent.getLongExtra("beginTime", 0));
		assertEquals("Agendado", text(activity, R.id.scheduleButton));

		activity.onBackPressed();
		// Reopening the event after going back checks that the scheduled state belongs to the
		// event and is not just left on the button that was tapped.
		openEvent(activity, 0);
		assertEquals("Agendado", text(activity, R.id.scheduleButton));
	}

	@Test
	public void euVouListsAKnownUserWhileARefusedPostLeavesTheList() {
		MainActivity activity = openEvent(launch(), 1);
		View button = activity.findViewById(R.id.sayYouGoButton);

		// With this user id the post is refused, and the screen must stay as if nobody had gone.
		MainActivity.FacebookUserId = "999999";
		button.performClick();
		// Passing null accepts any shown dialog. The second call passes the refused dialog, so it
		// waits for a newer one.
		AlertDialog refused = waitForAlert(null);
		assertEquals(activity.getString(R.string.going_not_ok), shadowOf(refused).getMessage().toString());
		// A refusal leaves the button visible, hides the count, and shows the prompt to be the
		// first.
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.usersGoing).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.usersGoingBeTheFirst).getVisibility());

		MainActivity.FacebookUserId = "100001";
		button.performClick();
		AlertDialog ok = waitForAlert(refused);
		assertEquals(activity.getString(R.string.going_ok), shadowOf(ok).getMessage().toString());
		// After an accepted post the button is INVISIBLE rather than GONE, so it still takes up
		// its space in the layout.
		assertEquals(View.INVISIBLE, button.getVisibility());
		assertEquals("1", text(activity, R.id.usersGoing));
		ViewGroup users = (ViewGroup) activity.findViewById(R.id.listUsersGoing);
		// The profile pictures appear later than the count, so their number is polled.
		assertTrue(TestSupport.waitFor(() -> users.getChildCount() == 1));
		assertEquals("100001", ((ProfilePictureView) users.getChildAt(0)).getProfileId());

		Article listed = null;
		// Fetching the events list again through HttpBroker confirms that the server now lists
		// this user for event e2.
		for (Article a : HttpBroker.getHttpGeneric(Constants.ACTION.EVENTS, 1, 20).articles)
			if (a.id.equals("e2"))
				listed = a;
		assertEquals(Arrays.asList("100001"), listed.usersGoing);
	}

	@Test
	public void photosOpenTheGalleryAndACellTheFullScreenPagerWhereATapTogglesTheTopBar() {
		MainActivity activity = openEvent(launch(), 2);
		activity.findViewById(R.id.photosButton).performClick();
		assertTrue(TestSupport.waitFor(() -> activity.findViewById(R.id.list) != null));
		AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.list);
		// Waits until both cells exist and the second cell's bitmap is exactly as wide as the
		// cell, meaning the picture has been scaled to fill it.
		assertTrue(TestSupport.waitFor(() -> grid.getChildCount() == 2 && bitmapWidth(grid.getChildAt(1)) == grid.getChildAt(1).getWidth()));

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertTrue(TestSupport.waitFor(() -> activity.findViewById(R.id.pager) != null
				&& ((ViewPager) activity.findViewById(R.id.pager)).getAdapter() != null));
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// The pager opens on the tapped position 1, which is shown one-based as "2 / 2".
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2 / 2", text(activity, R.id.current) + " / " + text(activity, R.id.size));
		View page = pager.findViewWithTag(2131034259 + 1);
		// The page's picture is loaded asynchronously, so the test polls until its bitmap is 64 px
		// wide.
		assertTrue(TestSupport.waitFor(() -> bitmapWidth(page.findViewById(R.id.image)) == 64));

		View topBar = activity.findViewById(R.id.fullscreenTopBar);
		// One tap on the page hides the top bar and the gradient, and a second tap shows the top
		// bar again.
		page.performClick();
		assertEquals(View.GONE, topBar.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.gradient).getVisibility());
		page.performClick();
		assertEquals(View.VISIBLE, topBar.getVisibility());
	}

	@Test
	public void aGalleryCellWhoseLoadFailedShowsItsNextPictureCropped() {
		MainActivity activity = TestSupport.launch();
		ImageView cell = new ImageView(activity), other = new ImageView(activity);
		for (ImageView view : new ImageView[] { cell, other }) {
			// Both views are measured to exactly 64×64 with CENTER_CROP, as gallery cells are;
			// without measuring, their size would be zero.
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.measure(View.MeasureSpec.makeMeasureSpec(64, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(64, View.MeasureSpec.EXACTLY));
		}
		// another cell already holds the picture; on this one a load fails first, leaving the spinner
		assertTrue(load(other, "http://localhost:8642/images/green.png"));
		// The failed load must both finish and switch the cell to CENTER scaling, which is how the
		// spinner is shown.
		assertTrue(load(cell, "http://localhost:8642/images/missing.png") && cell.getScaleType() == ImageView.ScaleType.CENTER);

		assertTrue(load(cell, "http://localhost:8642/images/green.png"));
		// When the real picture then arrives in the same cell, CENTER_CROP must be restored.
		assertEquals(ImageView.ScaleType.CENTER_CROP, cell.getScaleType());
	}

	/** Loads the picture into the view as a list cell does; false if the load never ended. */
	private static boolean load(ImageView view, String url) {
		// exec records its task in the static tasks list, so the last entry is taken as this
		// call's task.
		AsyncBitmapProviderThumbs.exec(view, url);
		AsyncBitmapProviderThumbs task = AsyncBitmapProviderThumbs.tasks.get(AsyncBitmapProviderThumbs.tasks.size() - 1);
		// Returns waitFor's result, which is false if the task never reaches FINISHED.
		return TestSupport.waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
	}

	@Test
	public void aRecreatedAppShowsTheSamePhotoAndGoesBackThroughTheGalleryToTheEvent() throws Exception {
		// start returns the controller, so the test can recreate the activity later.
		ActivityController<MainActivity> controller = TestSupport.start();
		MainActivity activity = openEvent(controller.get(), 2);
		String title = text(activity, R.id.title);
		activity.findViewById(R.id.photosButton).performClick();
		assertTrue(TestSupport.waitFor(() -> activity.findViewById(R.id.list) != null));
		AdapterView<?> grid = (AdapterView<?>) activity.findViewById(R.id.list);
		assertTrue(TestSupport.waitFor(() -> grid.getChildCount() == 2));
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertTrue(TestSupport.waitFor(() -> activity.findViewById(R.id.pager) != null));

		// recreate destroys the activity and rebuilds it from saved state; the restored screen
		// must be the pager on the same photo.
		MainActivity recreated = controller.recreate().get();
		assertTrue(TestSupport.waitFor(() -> recreated.findViewById(R.id.pager) != null
				&& ((ViewPager) recreated.findViewById(R.id.pager)).getAdapter() != null));
		assertEquals("2 / 2", text(recreated, R.id.current) + " / " + text(recreated, R.id.size));
		// The first back press returns to the two-cell gallery, and the second returns to the
		// event with the same title.
		recreated.onBackPressed();
		assertTrue(TestSupport.waitFor(() -> recreated.findViewById(R.id.list) instanceof AdapterView
				&& ((AdapterView<?>) recreated.findViewById(R.id.list)).getChildCount() == 2));
		recreated.onBackPressed();
		assertTrue(TestSupport.waitFor(() -> recreated.findViewById(R.id.sayYouGoButton) != null));
		assertEquals(title, text(recreated, R.id.title));
		ShareTest.install("com.facebook.katana", Intent.ACTION_SEND, "text/plain", null);
		// After the recreation, sharing must still use this event: the text starts with its title
		// followed by a blank line.
		assertTrue(ShareTest.tapShare(recreated).get("facebook.katana").getStringExtra(Intent.EXTRA_TEXT).startsWith(title + "\n\n"));
	}

	@Test
	public void videoButtonStartsThePlayerWhichPlaysTheUrlAndClosesAtTheEnd() {
		MainActivity activity = openEvent(launch(), 3);
		activity.findViewById(R.id.videoButton).performClick();
		// The player is started for a result, so the intent is read with
		// getNextStartedActivityForResult.
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaPlayerFragmentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://localhost:8642/v/ev4.mp4", intent.getStringExtra("MediaPlayerVideoUrl"));

		// Building the player from that same intent checks that the URL extra is what it plays.
		MediaPlayerFragmentActivity player = Robolectric.buildActivity(MediaPlayerFragmentActivity.class, intent).setup().get();
		// The player's content view is expected to hold the VideoView as its first child.
		ShadowVideoView video = shadowOf((VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals("http://localhost:8642/v/ev4.mp4", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		// Firing the completion listener by hand must make the player finish.
		video.getOnCompletionListener().onCompletion(null);
		assertTrue(player.isFinishing());
	}

	private static MainActivity launch() {
		MainActivity activity = TestSupport.launch();
		// A non-empty videos row is taken as the sign that Highlights has loaded.
		assertTrue(TestSupport.waitFor(() -> activity.findViewById(R.id.listVideos) != null
				&& ((ViewGroup) activity.findViewById(R.id.listVideos)).getChildCount() > 0));
		return activity;
	}

	/** Taps the index-th event of the Highlights screen and waits for its detail. */
	private static MainActivity openEvent(MainActivity activity, int index) {
		// Waits until the row has more than index children, so getChildAt(index) is not null.
		assertTrue(TestSupport.waitFor(() -> activity.findViewById(R.id.listEvents) != null
				&& ((ViewGroup) activity.findViewById(R.id.listEvents)).getChildCount() > index));
		AdapterView<?> events = (AdapterView<?>) activity.findViewById(R.id.listEvents);
		events.performItemClick(events.getChildAt(index), index, index);
		assertTrue(TestSupport.waitFor(() -> activity.findViewById(R.id.sayYouGoButton) != null));
		return activity;
	}

	private static AlertDialog waitForAlert(AlertDialog previous) {
		// getLatestAlertDialog keeps returning the last dialog shown, so comparing it with
		// previous tells a new dialog apart from the old one.
		assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog() != previous));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int bitmapWidth(View view) {
		ImageView image = (ImageView) view;
		boolean shown = image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
		// Returns -1 while there is no bitmap; that never equals a real width, so the waits keep
		// polling.
		return shown ? ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() : -1;
	}
}
