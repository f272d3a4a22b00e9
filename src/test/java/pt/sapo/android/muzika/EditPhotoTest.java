/*
 * Exercises the photo editor opened from an event: taking a photo with a camera app, picking one
 * from the gallery, adding and styling text, saving to the media store, surviving recreation, and
 * dragging a text by its move icon. A ContentProvider registered under MediaStore.AUTHORITY takes
 * the media store's place. It records inserted rows and the file opened for writing, and it
 * returns a chosen path to gallery queries. tap and pick idle the main looper after each action,
 * so posted work and popups settle before assertions. Native graphics mode gives real bitmap
 * decoding and scaling.
 */
package pt.sapo.android.muzika;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import pt.sapo.android.muzika.models.Article;
import pt.sapo.android.muzika.ui.MovableTextView;
import pt.sapo.android.muzika.ui.MovableTextViews;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class EditPhotoTest extends StandInTest {

	/** The device's media store, as far as the camera and the gallery use it. */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Each insert appends a copy of the values, and the list's size becomes the id of the
		 * returned uri.
		 */
		final List<ContentValues> pictures = new ArrayList<ContentValues>();
		/**
		 * The file last opened through openFile; the save test decodes it to check the saved
		 * width.
		 */
		File saved;
		/** The file of the picture that the gallery picks, or none. */
		String picked;

		/**
		 * Whatever the method, the path is returned as a file uri under EXTRA_STREAM.
		 */
		public Bundle call(String method, String path, Bundle extras) {
			// scan_file: the camera gets back the file it was given.
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		public Uri insert(Uri uri, ContentValues values) {
			pictures.add(new ContentValues(values));
			// For example, the first insert returns the given uri with /1 appended.
			return ContentUris.withAppendedId(uri, pictures.size());
		}

		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// The file is placed in the cache directory and named after the uri's last segment
			// plus ".jpg"; parseMode turns the mode string into open flags.
			saved = new File(getContext().getCacheDir(), uri.getLastPathSegment() + ".jpg");
			return ParcelFileDescriptor.open(saved, ParcelFileDescriptor.parseMode(mode));
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			// update reports one row changed and delete reports none; neither stores anything.
			return 1;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// The cursor has one row holding picked when it is set, and no rows otherwise, which
			// models a gallery whose provider has no path. The row has a single value, so one
			// requested column is assumed.
			MatrixCursor cursor = new MatrixCursor(columns);
			if (picked != null)
				cursor.addRow(new Object[] { picked });
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		public boolean onCreate() {
			return true;
		}
	}

	/** Picks an item of the popup last shown. */
	static void pick(int itemId) {
		// Idling first lets the popup from the preceding tap be shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		// The item is clicked through the listener rather than the view; findItem returns null for
		// an id that is not in the menu.
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPhotoTakenOpensInTheEditorAndIsSavedWithItsText() throws Exception {
		ShareTest.install("com.example.camera", MediaStore.ACTION_IMAGE_CAPTURE, null, null);
		MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		ActivityController<MainActivity> controller = TestSupport.start();
		MainActivity activity = controller.get();
		Article event = ShareTest.article(Constants.ACTION.EVENTS, "e1");
		activity.addDetailFragment(Constants.ACTION.EVENTS, event);
		shadowOf(Looper.getMainLooper()).idle();

		tap(activity, R.id.takePhotoButton);
		// The take-photo popup has two items: item 1 leads to the camera (request code 1), and in
		// the next test item 0 leads to the gallery (request code 0).
		assertEquals(2, ShadowPopupMenu.getLatestPopupMenu().getMenu().size());
		pick(1);
		IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1, camera.requestCode);

		// The camera app writes its photo into the file it was given, and the app comes back.
		controller.pause().stop();
		File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// Writes a 160×120 JPEG to the EXTRA_OUTPUT path before the result arrives.
		ImageIO.write(new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		controller.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();

		// The 160x120 photo, scaled to fit the 320x470 screen.
		assertEquals(240, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getBitmap().getHeight());

		tap(activity, R.id.addTextButton);
		// Item 1 opens a second popup, from whose item 0 the text "Eu estive lá!" is added.
		pick(1);
		pick(0);
		MovableTextViews texts = (MovableTextViews) activity.findViewById(R.id.movableTextViews);
		TextView text = ((MovableTextView) texts.getChildAt(0)).text;
		assertEquals("Eu estive lá!", text.getText().toString());
		assertTrue(activity.findViewById(R.id.styleToolbar).isShown());

		// The text starts black, and each tap on the color button moves it through white, orange
		// and blue, then back to black.
		int[] colors = { android.R.color.white, R.color.textOrange, R.color.textBlue, android.R.color.black };
		assertEquals(activity.getResources().getColor(android.R.color.black), text.getCurrentTextColor());
		for (int color : colors) {
			tap(activity, R.id.colorButton);
			assertEquals(activity.getResources().getColor(color), text.getCurrentTextColor());
		}
		float size = text.getTextSize();
		tap(activity, R.id.biggerButton);
		assertTrue(text.getTextSize() > size);
		tap(activity, R.id.smallerButton);
		// One step bigger and one step smaller must return to the starting size, within 0.01 for
		// float rounding.
		assertEquals(size, text.getTextSize(), 0.01f);

		// OK ends the text editing; share shows a dialog, which is dismissed; save then inserts
		// exactly one picture named after the event.
		tap(activity, R.id.okButton);
		tap(activity, R.id.editPhotoShareButton);
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		tap(activity, R.id.editPhotoSaveButton);
		assertEquals(1, media.pictures.size());
		assertEquals(event.title, media.pictures.get(0).getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
		// The saved image is 320 px wide, the screen width, not the photo's 160.
		assertEquals(320, BitmapFactory.decodeFile(media.saved.getPath()).getWidth());
		// After saving, the app is back on the event's Agenda screen.
		assertEquals("Agenda", ((TextView) activity.findViewById(R.id.header_title)).getText().toString());

		// back on the event, its share action shares the event, not the picture shared last
		ShareTest.install("com.example.mail", Intent.ACTION_SEND, "text/plain", null);
		assertTrue(ShareTest.tapShare(activity).get("example.mail").getStringExtra(Intent.EXTRA_TEXT).contains(event.link));
	}

	// a user's larger font scale
	@Config(fontScale = 1.3f)
	@Test
	public void aPickedPictureOpensInTheEditorWhichComesBackWhenTheAppIsRecreated() throws Exception {
		// No camera app is installed here; this test uses the gallery item.
		MediaStoreStandIn media = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		ActivityController<MainActivity> controller = TestSupport.start();
		MainActivity activity = controller.get();
		Article event = ShareTest.article(Constants.ACTION.EVENTS, "e1");
		activity.addDetailFragment(Constants.ACTION.EVENTS, event);
		shadowOf(Looper.getMainLooper()).idle();
		tap(activity, R.id.takePhotoButton);
		pick(0);
		IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(0, gallery.requestCode);
		Intent answer = new Intent().setData(Uri.parse("content://media/external/images/media/7"));
		// the system recreates the app while the gallery is open
		activity = controller.recreate().get();

		// a gallery whose provider has no path for the picture opens nothing
		answer(controller, gallery, answer);
		// While the cursor is empty, the editor does not open and the take-photo button stays
		// shown.
		assertTrue(activity.findViewById(R.id.takePhotoButton).isShown());

		// From now on the query returns this file's path, so the same answer opens the picture.
		media.picked = new File(activity.getCacheDir(), "picked.jpg").getPath();
		ImageIO.write(new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB), "jpg", new File(media.picked));
		answer(controller, gallery, answer);
		assertEquals(240, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getBitmap().getHeight());
		assertEquals(event.title, ((TextView) activity.findViewById(R.id.title)).getText().toString());

		// the system recreates the app, as on a change of theme or language
		activity = controller.recreate().get();
		// After this second recreation the editor must restore both the image and the event title.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(240, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getBitmap().getHeight());
		assertEquals(event.title, ((TextView) activity.findViewById(R.id.title)).getText().toString());

		tap(activity, R.id.addTextButton);
		pick(0);
		TextView text = ((MovableTextView) ((MovableTextViews) activity.findViewById(R.id.movableTextViews)).getChildAt(0)).text;
		// Under font scale 1.3, the bigger-then-smaller round trip must still return to the
		// starting size.
		float size = text.getTextSize();
		tap(activity, R.id.biggerButton);
		assertTrue(text.getTextSize() > size);
		tap(activity, R.id.smallerButton);
		assertEquals(size, text.getTextSize(), 0.01f);
	}

	/** The app is left for another app, which answers, and the app comes back. */
	private static void answer(ActivityController<MainActivity> controller, IntentForResult request, Intent answer) {
		controller.pause().stop();
		// The result goes to the controller's current activity while it is stopped, so after a
		// recreation the new activity receives it.
		controller.get().onActivityResult(request.requestCode, Activity.RESULT_OK, answer);
		controller.restart().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aTextDraggedByItsMoveIconStaysWhereItWasDropped() {
		ActivityController<MainActivity> controller = TestSupport.start();
		MainActivity activity = controller.get();
		activity.editPhoto(null, 0);
		// a screen whose top 60 px the window leaves out, as beside a camera cutout
		activity.getWindow().getDecorView().setPadding(0, 60, 0, 0);
		// Advances the main looper's clock by 100 ms, so delayed work posted by the editor runs
		// before the text is added.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		tap(activity, R.id.addTextButton);
		pick(0);
		MovableTextViews texts = (MovableTextViews) activity.findViewById(R.id.movableTextViews);
		MovableTextView label = (MovableTextView) texts.getChildAt(0);
		int[] before = new int[2];
		label.text.getLocationOnScreen(before);
		int[] at = new int[2];
		label.move.getLocationOnScreen(at);

		// a finger on the move icon, dragged 40 px right and down until the text ends 30 px above
		// the editor's bottom edge, in two steps
		int[] editor = new int[2];
		texts.getLocationOnScreen(editor);
		// The drag distance that moves the text's bottom to 30 px above the editor's bottom. For
		// example, an editor at y 60 and 400 px high, with the text's bottom at 200, gives 60 +
		// 400 − 30 − 200 = 230.
		int down = editor[1] + texts.getHeight() - 30 - (before[1] + label.text.getHeight());
		long now = SystemClock.uptimeMillis();
		// The touch starts at the centre of the move icon.
		float x = at[0] + label.move.getWidth() / 2f, y = at[1] + label.move.getHeight() / 2f;
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Two moves, first halfway (20 px right, down/2) and then the full distance, then the
		// finger lifts at the final point.
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + 20, y + down / 2, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, x + 40, y + down, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, x + 40, y + down, 0));
		// Runs FixCurrentCoordinates once directly; the assertions expect it not to move the
		// dropped text.
		texts.new FixCurrentCoordinates().run();

		int[] after = new int[2];
		label.text.getLocationOnScreen(after);
		// closing the app stops the editor's bounds timer, which would outlive the test
		controller.pause().stop().destroy();
		// Destroying the activity detaches the editor view.
		assertFalse(texts.isAttachedToWindow());
		// The text must have moved by exactly the drag, 40 px right and down px down, and not be
		// pushed back from the bottom edge.
		assertEquals(before[0] + 40, after[0]);
		assertEquals(before[1] + down, after[1]);
	}
}
