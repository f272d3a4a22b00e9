/*
 * Checks that the IO save helpers fail quietly when the target path cannot be written: a bitmap
 * aimed at a missing folder leaves no file behind, and JSON saved under an over-long URL cannot be
 * read back.
 */
package pt.sapo.android.muzika;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pt.sapo.android.muzika.utils.IO;

@RunWith(RobolectricTestRunner.class)
public class IOTest {

	@Test
	public void aPictureOrPageWhoseFileCannotBeOpenedIsLeftUnwritten() {
		// The cache directory below is taken from MainActivity.context, so it is set before
		// anything else.
		MainActivity.context = RuntimeEnvironment.getApplication();
		File noFolder = new File(MainActivity.context.getCacheDir(), "missing/share.png");
		IO.saveImageToSDIgnoreCache(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), noFolder.getPath());
		assertFalse(noFolder.exists());

		// an address too long for a file name
		String url = "http://localhost:8642/" + "a".repeat(300);
		IO.saveJsonToSD("{}", url);
		assertNull(IO.getJson(url));
	}
}
