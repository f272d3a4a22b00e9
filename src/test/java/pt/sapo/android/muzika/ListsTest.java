/*
 * Checks the paged lists of the news, agenda, videos and photos screens against the server's
 * canned pages. The tests cover how many rows each page adds, when paging stops at the total, what
 * a row tap opens, and how an offline failure is retried by a drag. Each test begins with a fresh
 * launch in start(). open() switches the screen and waits for a given row count. scrollToEnd()
 * reports whether the list's last child, its loading footer, became visible, then waits for the
 * new rows. rows() leaves out headers and footers so that counts match articles.
 */
package pt.sapo.android.muzika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import pt.sapo.android.muzika.fragments.DetailFragment;
import pt.sapo.android.muzika.fragments.GalleryFragment;
import pt.sapo.android.muzika.fragments.NewsFragment;
import pt.sapo.android.muzika.models.Article;
import pt.sapo.android.muzika.ui.ArticleBinder;
import pt.sapo.android.muzika.ui.BouncingListView;
import pt.sapo.android.muzika.ui.FontTextView;

@RunWith(RobolectricTestRunner.class)
public class ListsTest extends StandInTest {

	private MainActivity activity;

	@Before
	public void start() {
		activity = TestSupport.launch();
		assertTrue(TestSupport.waitFor(() -> activity.findViewById(R.id.listVideos) != null));
	}

	/** Rows of the list, without its header and its footer. */
	private static int rows(ListView list) {
		// With no adapter yet the list counts as empty; otherwise header and footer views are
		// taken off the adapter count, so 9 items with one header and one footer give 7 rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private BouncingListView open(Constants.ACTION action, int listId, int rows) {
		activity.displayView(action);
		// Both conditions are polled together, because the list view can exist before its first
		// page has arrived.
		assertTrue(TestSupport.waitFor(() -> activity.findViewById(listId) != null && rows((ListView) activity.findViewById(listId)) == rows));
		return (BouncingListView) activity.findViewById(listId);
	}

	/** Scrolls to the last row; true when the list starts loading its next page, then waits for it. */
	private static boolean scrollToEnd(BouncingListView list) {
		int before = rows(list);
		// Selects the last row before the footer, which brings the footer on screen.
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		shadowOf(Looper.getMainLooper()).idle();
		// The last child on screen is taken to be the footer; VISIBLE means a next page was
		// requested.
		boolean loading = list.getChildAt(list.getChildCount() - 1).getVisibility() == View.VISIBLE;
		// Short-circuits: when no load started it returns false at once, without waiting.
		return loading && TestSupport.waitFor(() -> rows(list) > before);
	}

	@Test
	public void newsShowsThreeHighlightsAndPagesUntilTheTotal() {
		// The first page shows 7 rows, then pages of 10 stop at the total: 7 to 17, then 17 to 20,
		// and a third scroll loads nothing.
		BouncingListView list = open(Constants.ACTION.NEWS, R.id.list, 7);
		assertEquals(1, list.getHeaderViewsCount());
		// The single header holds a pager of three items.
		assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());

		assertTrue(scrollToEnd(list));
		assertEquals(17, rows(list));
		assertTrue(scrollToEnd(list));
		assertEquals(20, rows(list));
		assertFalse(scrollToEnd(list));
	}

	@Test
	public void backFromAnArticleTheEndOfAFullListAsksForNoPage() {
		BouncingListView list = open(Constants.ACTION.NEWS, R.id.list, 7);
		while (scrollToEnd(list));
		// Position 1 is the first row after the header.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(TestSupport.waitFor(() -> TestSupport.visible(activity) instanceof DetailFragment));

		activity.goBack();
		// Going back rebuilds the list, so it is looked up again below.
		assertTrue(TestSupport.waitFor(() -> rows((ListView) activity.findViewById(R.id.list)) > 0));
		list = (BouncingListView) activity.findViewById(R.id.list);
		// The restored list still holds all 20 rows, so reaching its end must not ask for another
		// page.
		assertFalse(scrollToEnd(list));
		assertEquals(20, rows(list));
	}

	@Test
	public void offlineAtTheEndTheFailedPageIsAskedOnceAndAgainWhenTheUserDrags() {
		BouncingListView list = open(Constants.ACTION.NEWS, R.id.list, 7);
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// Null network info makes the device look offline when the next page is asked for.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		shadowOf(Looper.getMainLooper()).idle();
		View footer = list.getChildAt(list.getChildCount() - 1);
		assertTrue(TestSupport.waitFor(() -> footer.getVisibility() == View.GONE));
		// Fifty idles of 20 ms, one second of looper time, prove that the footer stays hidden, so
		// the failed page is not asked for again on its own.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			assertEquals(View.GONE, footer.getVisibility());
		}

		shadowOf(connectivity).setActiveNetworkInfo(network);
		long now = SystemClock.uptimeMillis();
		// A finger goes down at y 300 and moves up to 250 and then 200; the footer shows during
		// the drag, and the release loads the failed page, taking the list from 7 to 17 rows.
		for (int y : new int[] { 300, 250, 200 })
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, y == 300 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y, 0));
		assertEquals(View.VISIBLE, footer.getVisibility());
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 200, 0));
		assertTrue(TestSupport.waitFor(() -> rows(list) == 17));
	}

	@Test
	public void aTapOnARowOpensThatArticleAndOnTheHeaderNothing() {
		BouncingListView list = open(Constants.ACTION.NEWS, R.id.list, 7);
		// Position 0 is the header, so the tap must leave the news list showing.
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(TestSupport.visible(activity) instanceof NewsFragment);

		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(TestSupport.waitFor(() -> TestSupport.visible(activity) instanceof DetailFragment));
		assertEquals("n4", ((DetailFragment) TestSupport.visible(activity)).getArticle().id);

		activity.goBack();
		assertTrue(TestSupport.waitFor(() -> TestSupport.visible(activity) instanceof NewsFragment));
		list = (BouncingListView) activity.findViewById(R.id.list);
		// The same child view is passed with position 7, and the result is n10 where position 1
		// gave n4, so the position and not the view picks the article, with ids running three
		// ahead of positions.
		list.performItemClick(list.getChildAt(1), 7, 7);
		assertTrue(TestSupport.waitFor(() -> TestSupport.visible(activity) instanceof DetailFragment));
		assertEquals("n10", ((DetailFragment) TestSupport.visible(activity)).getArticle().id);
	}

	@Test
	public void agendaPagesUntilTheTotalAndARowOpensThatEvent() {
		// The agenda has no header: 10 rows at first, then 3 more to a total of 13.
		BouncingListView list = open(Constants.ACTION.EVENTS, R.id.listEvents, 10);
		assertTrue(scrollToEnd(list));
		assertEquals(13, rows(list));
		assertFalse(scrollToEnd(list));

		// Without a header, position 11 maps to the id e12.
		list.performItemClick(list.getChildAt(0), 11, 11);
		assertTrue(TestSupport.waitFor(() -> TestSupport.visible(activity) instanceof DetailFragment));
		assertEquals("e12", ((DetailFragment) TestSupport.visible(activity)).getArticle().id);
	}

	@Test
	public void videosLoadEachTabAndARowPlaysItsVideo() {
		// The left tab's list loads on opening; tapping the right tab loads the interview list and
		// hides the network one.
		open(Constants.ACTION.VIDEOS_ALL, R.id.listNetworkVideos, 10);
		activity.findViewById(R.id.tabRight).performClick();
		assertTrue(TestSupport.waitFor(() -> rows((ListView) activity.findViewById(R.id.listInterviewVideos)) == 10));
		assertEquals(View.GONE, activity.findViewById(R.id.listNetworkVideos).getVisibility());

		ListView interviews = (ListView) activity.findViewById(R.id.listInterviewVideos);
		// Child 1 is the second interview row, and its play button must start the player with that
		// row's video URL.
		interviews.getChildAt(1).findViewById(R.id.play).performClick();
		assertEquals("http://localhost:8642/v/vi2.mp4",
				shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("MediaPlayerVideoUrl"));
	}

	@Test
	public void aTabTappedWhileTheOtherLoadsLeavesEachTabItsOwnVideos() {
		activity.displayView(Constants.ACTION.VIDEOS_ALL);
		activity.getSupportFragmentManager().executePendingTransactions();
		// The right tab is tapped before the first tab's load has finished, so both loads are in
		// flight at once, and each list must end up with its own first item.
		activity.findViewById(R.id.tabRight).performClick();
		ListView network = (ListView) activity.findViewById(R.id.listNetworkVideos);
		ListView interviews = (ListView) activity.findViewById(R.id.listInterviewVideos);
		assertTrue(TestSupport.waitFor(() -> rows(network) == 10 && rows(interviews) == 10));
		assertEquals("vn1", ((Article) network.getAdapter().getItem(0)).id);
		assertEquals("vi1", ((Article) interviews.getAdapter().getItem(0)).id);
		assertEquals(View.VISIBLE, interviews.getVisibility());
		assertEquals(View.GONE, network.getVisibility());
	}

	@Test
	public void aVideoWithoutAThumbnailIsListedWithoutOne() {
		// Gson builds an article that has a video URL but no thumbnail.
		Article video = new Gson().fromJson("{\"title\":\"Ao vivo\",\"media\":{\"video\":{\"url\":\"http://localhost:8642/v/x\"}}}", Article.class);
		View row = LayoutInflater.from(activity).inflate(R.layout.fragment_videos_list_item, null);
		// Binding with null for the remaining arguments must not fail; the thumbnail is made
		// INVISIBLE, which keeps its space in the row.
		ArticleBinder.Bind(video, row, null, null, 0);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.videoThumbnail).getVisibility());
	}

	@Test
	public void aCapitalizedLabelGivenNoTextShowsNone() {
		// The capitalize attribute is set to true; a null text must come out as an empty string
		// rather than fail.
		FontTextView label = new FontTextView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.capitalize, "true").build());
		label.setText(null);
		assertEquals("", label.getText().toString());
	}

	@Test
	public void photosShowTheirHeaderAndRowsAndARowOpensThatGallery() {
		BouncingListView list = open(Constants.ACTION.PHOTOS, R.id.list, 7);
		assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());

		// Row 1 opens a gallery, and that gallery's title is shown in the title view.
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(TestSupport.waitFor(() -> TestSupport.visible(activity) instanceof GalleryFragment));
		assertEquals("Bastidores em fotos", ((TextView) activity.findViewById(R.id.title)).getText().toString());
	}
}
