/*
 * File helpers for the app's local cache. JSON responses and images are stored in the app's files
 * directory under names derived from their URLs; getJson reads a cached response back, and
 * cleanUpCache and deleteCache prune that same directory. urlToFilename is the shared key scheme,
 * so a read only finds a file saved under the same URL string. Errors are logged and swallowed,
 * except in createImageFile, which throws. MainActivity.context must be set before any method that
 * builds a cache path.
 */
package pt.sapo.android.muzika.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pt.sapo.android.muzika.MainActivity;
import pt.sapo.mobile.android.sapokit.common.Log;

public class IO {

	public static void saveImageToSDIgnoreCache(Bitmap bitmap, String filename) {
		// The bitmap is compressed to JPEG at quality 100 into memory first and then written in
		// one call; the file name's extension is not consulted.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

		File image = new File(filename);
		try {
			// A failed createNewFile is only logged; opening the FileOutputStream below decides
			// whether the write goes ahead.
			image.createNewFile();
		} catch (IOException e) {
			Log.v("Muzika", e.toString());
		}

		FileOutputStream fo = null;
		try {
			fo = new FileOutputStream(image);
		} catch (FileNotFoundException e) {
			Log.v("Muzika", e.toString());
			return;
		}
		try {
			fo.write(bytes.toByteArray());
		} catch (IOException e) {
			Log.v("Muzika", e.toString());
		} finally {
			try {
				fo.close();
			} catch (IOException e) {
				Log.v("Muzika", e.toString());
			}
		}

	}

    /**
     * Delegates straight to saveImageToSDIgnoreCache with no cache lookup.
     */
    public static void saveImageToSD(Bitmap bitmap, String filename) {
        saveImageToSDIgnoreCache(bitmap, filename);
    }

	public static String getJson(String downloadUrl)
	{
		String filename = urlToFilename(downloadUrl);
		String inputString;
		String result = null;
		BufferedReader inputReader = null;
		
		File inputFile = new File(filename);
		// Returns the cached text with a newline after every line, or null when the file is absent
		// or reading fails.
		if (inputFile.exists())
		{
			try
			{
				inputReader = new BufferedReader(new InputStreamReader(new FileInputStream(inputFile)));
				StringBuffer inputBuffer = new StringBuffer();

				while((inputString = inputReader.readLine()) != null)
				{
					inputBuffer.append(inputString + "\n");
				}
				
				Log.v("Muzika", "Cached json for url: " + downloadUrl);
				inputReader.close();
				
				return inputBuffer.toString();
			}
			catch (Exception e)
			{
				if (inputReader != null)
				{
					try
					{
						inputReader.close();
					}
					catch (IOException e1)
					{
						Log.v("Muzika", e1.getMessage());
					}
				}
			}
		}
		
		return result;
	}

	public static void saveJsonToSD(String json, String downloadUrl)
	{
		String filename = urlToFilename(downloadUrl);

		File jsonFile = new File(filename);
		// An existing file is never overwritten, so the first JSON saved for a URL stays until
		// cleanUpCache or deleteCache removes it.
		if (!jsonFile.exists())
		{
			try
			{
				jsonFile.createNewFile();
			}
			catch (IOException e)
			{
				Log.v("Muzika", e.toString());
			}
	
			FileOutputStream fo = null;
			try
			{
				fo = new FileOutputStream(jsonFile);
			}
			catch (FileNotFoundException e)
			{
				Log.v("Muzika", e.toString());
				return;
			}
			
			try
			{
				// getBytes uses the platform default charset, the same one the InputStreamReader
				// in getJson reads with.
				fo.write(json.getBytes());
			}
			catch (IOException e)
			{
				Log.v("Muzika", e.toString());
			}
			finally
			{
				try
				{
					fo.close();
				}
				catch (IOException e)
				{
					Log.v("Muzika", e.toString());
				}
			}
		}
	}

	public static String urlToFilename(String downloadUrl)
	{
		String filename = MainActivity.context.getFilesDir() + File.separator + downloadUrl.replace("/", "_").replace(".", "_").replace(":", "").replace("_jpg", ".jpg").replace("_png", ".png");
		
		return filename;
	}
	
	public static String urlToFilenameThumb(String downloadUrl, int width, int height)
	{
		String sizeSuffix = width + "_"  + height;
		// The size goes just before the extension, e.g. with width 100 and height 50 the name
		// ...x.jpg becomes ...x100_50.jpg.
		String filename = urlToFilename(downloadUrl).replace(".jpg", sizeSuffix + ".jpg").replace(".png", sizeSuffix + ".png");
		
		return filename;
	}
	
	public static void cleanUpCache() {
		// Pruning runs only while Helper.isOnline() is true, so cached files are kept while
		// offline.
		if (Helper.isOnline()) {
			// cached files older than five minutes
			File[] imageFiles = MainActivity.context.getFilesDir().listFiles();
			for (File file:imageFiles) {
				// The cutoff is 1000 × 60 × 5 = 300000 ms; files last modified before now minus
				// that are deleted, and failed deletes are ignored.
				if (file.lastModified() < (new Date().getTime() - (1000L * 60 * 5))) {
					file.delete();
				}
			}
		}
	}
	
	public static void deleteCache() {
		// Removes every entry regardless of age or connectivity; File.delete leaves non-empty
		// subdirectories in place.
		File[] imageFiles = MainActivity.context.getFilesDir().listFiles();
		for (File file:imageFiles) {
			file.delete();	
		}
	}	

    public static File createImageFile() throws IOException {

        // The prefix is JPEG_ plus a yyyyMMdd_HHmmss timestamp and an underscore; createTempFile
        // adds generated characters and .jpg inside the public Pictures directory and throws
        // IOException on failure.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        return image;
    }
}
