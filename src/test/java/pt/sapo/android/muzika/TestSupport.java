package pt.sapo.android.muzika;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.facebook.Settings;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the main looper while background work (downloads, thumbnails) comes back to it.
 */
public class TestSupport {

	static {
		// Nothing here may reach Facebook: its SDK's downloads (profile pictures) and requests run
		// on this executor, which runs nothing.
		Settings.setExecutor(command -> { });
	}

	/**
	 * Starts the app as Android does.
	 */
	public static ActivityController<MainActivity> start() {
		// Robolectric's native graphics look up their JNI classes on the first file decode, and the
		// run aborts ("JniConstants: Class not found") when a download thread is the first to do it.
		BitmapFactory.decodeFile("stubs/images/red.png");
		// setup() runs create, start and resume and makes the window visible, so fragments are
		// attached and laid out before a test looks at them.
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	/**
	 * Only the activity is returned; the controller is dropped, so later lifecycle steps cannot be
	 * driven.
	 */
	public static MainActivity launch() {
		return start().get();
	}

	/**
	 * The screen the app shows.
	 */
	public static Fragment visible(FragmentActivity activity) {
		// The support manager's list may hold null entries, which are skipped; the first visible
		// fragment wins, and the result is null when none is visible.
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
			if (fragment != null && fragment.isVisible())
				return fragment;
		return null;
	}

	/**
	 * Idles the main looper until the condition holds, for at most ten seconds; false if it never
	 * held.
	 */
	public static boolean waitFor(BooleanSupplier condition) {
		// 500 rounds of 20 ms of looper time give the ten seconds. The real sleep lets background
		// threads post their results before the next round. The condition is checked only after
		// idling, so one that is already true still costs a round.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean())
				return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}

	/**
	 * Robolectric draws no frames by itself, and animated views (the drawer, the pager) move only
	 * while they are drawn.
	 */
	public static void drawFrames(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		// createBitmap rejects a zero width or height, so call this only once the decor has been
		// laid out, as after start().
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		// 40 frames of 20 ms advance animations by 800 ms.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			decor.draw(canvas);
		}
	}
}
