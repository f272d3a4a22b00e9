package pt.sapo.mobile.android.sapokit.common;

import android.content.Context;
import android.content.res.Configuration;

public class UiUtils {

	/**
	 * A large or extra large screen counts as a tablet.
	 */
	public static boolean isTabletDevice(Context context) {
		// The mask keeps only the size bits. Sizes rise from small to extra large, so >= LARGE
		// takes extra large too.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
