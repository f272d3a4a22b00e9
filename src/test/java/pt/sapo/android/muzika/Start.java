/*
 * Starts its own server on port 8642 and stops it in the finally block, so a failure in between
 * does not leave the port taken. It waits until no thumbnail task is left and the videos list has
 * rows. If the highlights pager is present, it prints its pages and the event and video rows;
 * otherwise it prints the title of the current screen.
 */
package pt.sapo.android.muzika;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import pt.sapo.android.muzika.providers.AsyncBitmapProviderThumbs;
import stub.StandInServer;

/**
 * The app's start (README): Robolectric launches MainActivity against the stand-in server, lets the
 * first screen load, prints what it shows and writes target/start.png. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start(8642);
		try {
			MainActivity activity = TestSupport.launch();
			// The result of the wait is not asserted, so the output goes on with whatever has
			// loaded.
			TestSupport.waitFor(() -> AsyncBitmapProviderThumbs.getTaskCount() == 0 && activity.findViewById(R.id.listVideos) != null
					&& ((ViewGroup) activity.findViewById(R.id.listVideos)).getChildCount() > 0);

			System.out.println("Title: " + ((TextView) activity.findViewById(R.id.header_title)).getText());
			ListView menu = (ListView) activity.findViewById(R.id.menu);
			System.out.print("Menu:");
			for (int i = 0; i < 6; i++)
				System.out.print(" [" + ((TextView) menu.getAdapter().getView(i, null, menu).findViewById(R.id.text)).getText() + "]");
			System.out.println();

			ViewPager pager = (ViewPager) activity.findViewById(R.id.pagerNews);
			if (pager != null && pager.getAdapter() != null) {
				// A scratch FrameLayout is the parent that instantiateItem asks for, leaving the
				// pager on screen alone.
				FrameLayout scratch = new FrameLayout(activity);
				for (int i = 0; i < pager.getAdapter().getCount(); i++)
					System.out.println("News " + (i + 1) + ": " + title((View) pager.getAdapter().instantiateItem(scratch, i)));
				printRows("Event", (ViewGroup) activity.findViewById(R.id.listEvents));
				printRows("Video", (ViewGroup) activity.findViewById(R.id.listVideos));
			} else {
				System.out.println("Screen: " + title(activity.findViewById(R.id.frame_container)));
			}

			// createBitmap throws on a zero width or height, so frames are drawn first to give the
			// decor view its size.
			TestSupport.drawFrames(activity);
			View decor = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream("target/start.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screenshot: target/start.png");
		} finally {
			server.stop();
		}
	}

	private static void printRows(String name, ViewGroup list) {
		for (int i = 0; i < list.getChildCount(); i++)
			System.out.println(name + " " + (i + 1) + ": " + title(list.getChildAt(i)));
	}

	private static CharSequence title(View view) {
		TextView title = (TextView) view.findViewById(R.id.title);
		// Falls back to R.id.text, then to an empty string when the view has neither.
		if (title == null)
			title = (TextView) view.findViewById(R.id.text);
		return title == null ? "" : title.getText();
	}
}
