/*
 * Timer task that logs, then calls IO.cleanUpCache to prune stale files from the app's files
 * directory.
 */
package pt.sapo.android.muzika.utils;

import java.util.TimerTask;

import pt.sapo.mobile.android.sapokit.common.Log;

public class CleanUpTimerTask extends TimerTask {

	@Override
	public void run() {
		Log.v("Muzika", "cleaning up task!");
		IO.cleanUpCache();
	}
}
