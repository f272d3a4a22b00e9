/*
 * Checks the main screen's navigation: the six drawer rows and the starting title, and the header
 * title, which opens the drawer or, when a back stack exists, goes back. It also checks that menu
 * events reach the server's analytics, and that a recreated activity puts a screen opened over the
 * highlights on the back stack.
 */
package pt.sapo.android.muzika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends StandInTest {

	@Test
	public void startsOnHighlightsAndTheDrawerOpensNews() {
		MainActivity activity = TestSupport.launch();
		shadowOf(Looper.getMainLooper()).idle();

		ListView menu = (ListView) activity.findViewById(R.id.menu);
		List<String> rows = new ArrayList<String>();
		// The rows are built straight from the adapter, so the check does not depend on which rows
		// are on screen.
		for (int i = 0; i < 6; i++)
			rows.add(((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.text)).getText().toString());
		assertEquals(Arrays.asList("Destaques", "Notícias", "Agenda", "Videos", "Fotos", "Sobre"), rows);

		TextView title = (TextView) activity.findViewById(R.id.header_title);
		assertEquals("Destaques", title.getText().toString());

		title.performClick();
		TestSupport.drawFrames(activity);
		assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(menu));

		menu.performItemClick(menu.getChildAt(1), 1, 1);
		TestSupport.drawFrames(activity);
		assertEquals("Notícias", title.getText().toString());
		// Both opening the drawer and tapping a row must send a menu event; the events arrive
		// asynchronously, so the test waits for them.
		assertTrue(TestSupport.waitFor(() -> sentMenu("open") && sentMenu("click")));

		// with a screen on the back stack the title goes back instead
		activity.addView(Constants.ACTION.EVENTS);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Agenda", title.getText().toString());
		title.performClick();
		TestSupport.drawFrames(activity);
		// The tap popped the single entry that addView pushed, leaving the stack empty, and the
		// drawer stays shut.
		assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
		assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerVisible(menu));
	}

	@Test
	public void aRecreatedAppPutsAScreenOpenedOnTopOfHighlightsOnTheBackStack() {
		// After recreate() the news screen opened on top must still count as one back-stack entry.
		MainActivity activity = TestSupport.start().recreate().get();
		activity.addView(Constants.ACTION.NEWS);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
	}

	private static boolean sentMenu(String action) {
		// Matches events whose type is menu and whose action is the given one; events without a
		// type are skipped.
		return server.analyticsEvents().stream().anyMatch(event -> event.has("type") && event.get("type").getAsString().equals("menu")
				&& event.get("action").getAsString().equals(action));
	}
}
