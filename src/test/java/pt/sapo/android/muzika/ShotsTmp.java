package pt.sapo.android.muzika;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import pt.sapo.android.muzika.providers.AsyncBitmapProviderThumbs;
import stub.StandInServer;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class ShotsTmp {
	MainActivity activity;
	void shot(String name) throws Exception {
		TestSupport.waitFor(() -> false && AsyncBitmapProviderThumbs.getTaskCount() == 0);
		TestSupport.drawFrames(activity);
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("/tmp/shot-" + name + ".png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
	@Test
	public void shots() throws Exception {
		StandInServer server = StandInServer.start(8642);
		activity = TestSupport.launch();
		TestSupport.waitFor(() -> activity.findViewById(R.id.listVideos) != null && ((ViewGroup) activity.findViewById(R.id.listVideos)).getChildCount() > 0);
		activity.findViewById(R.id.moreNews).performClick();
		shot("news");
		activity.displayView(Constants.ACTION.VIDEOS_ALL);
		shot("videos");
		activity.displayView(Constants.ACTION.EVENTS);
		shot("events");
		activity.displayView(Constants.ACTION.PHOTOS);
		shot("photos");
		activity.displayView(Constants.ACTION.EVENTS);
		TestSupport.waitFor(() -> activity.findViewById(R.id.listEvents) != null && ((ViewGroup) activity.findViewById(R.id.listEvents)).getChildCount() > 1);
		android.widget.ListView l = (android.widget.ListView) activity.findViewById(R.id.listEvents);
		l.performItemClick(l.getChildAt(1), 1, 1);
		shot("event");
		activity.findViewById(R.id.photosButton).performClick();
		shot("gallery");
		activity.displayView(Constants.ACTION.ABOUT);
		shot("about");
		server.stop();
	}
}
