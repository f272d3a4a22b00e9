/*
 * Static helpers for text, alerts, network state, view lookup and heap logging, used across the
 * app.
 */
package pt.sapo.android.muzika.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;
import java.util.Locale;

import pt.sapo.android.muzika.MainActivity;
import pt.sapo.android.muzika.R;
import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.http.NetworkUtilities;

public class Helper {

	/**
	 * Upper-cases the first letter: "notícias" gives "Notícias".
	 */
	public static String Capitalize(String text) {
		// Null and empty text come back unchanged; substring(0, 1) would fail on empty text.
		if (TextUtils.isEmpty(text))
			return text;
		return text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
	}

	public static void ShowAlert(Activity activity, int messageId) {
		// Skipped for a null or finishing activity, so callers may call this from late callbacks.
		if (activity == null || activity.isFinishing())
			return;

		new AlertDialog.Builder(activity)
				.setTitle(R.string.app_name)
				.setMessage(messageId)
				.setPositiveButton(R.string.ok, null)
				.show();
	}

	/**
	 * Joins with ",", the separator SharedStorage splits on.
	 */
	public static String implode(List<String> list) {
		return TextUtils.join(",", list);
	}

	public static boolean isOnline() {
		// Reads MainActivity.context, so it needs that field to be set first.
		return NetworkUtilities.checkNetworkConnection(MainActivity.context);
	}

	/**
	 * The id of the first ImageView in the hierarchy, depth first, or View.NO_ID when there is
	 * none.
	 */
	public static int getImageViewHierarchy(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// An ImageView ends the search even when it has no id, and then the result is
			// View.NO_ID.
			if (child instanceof ImageView)
				return child.getId();
			if (child instanceof ViewGroup) {
				int id = getImageViewHierarchy((ViewGroup) child);
				if (id != View.NO_ID)
					return id;
			}
		}
		return View.NO_ID;
	}

	public static void logHeap() {
		Runtime runtime = Runtime.getRuntime();
		// Used memory is total minus free; both figures are divided down to whole kilobytes.
		Log.v("Muzika", "heap: " + (runtime.totalMemory() - runtime.freeMemory()) / 1024 + " KB used of " + runtime.maxMemory() / 1024 + " KB");
	}
}
