package pt.sapo.mobile.android.sapokit.activity;

import android.os.Bundle;
import android.view.Window;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import pt.sapo.mobile.android.sapokit.annotation.Timestamp;

/**
 * Base of the kit's activities. The Timestamp aspect runs before its onCreate; the content view
 * is left to the subclass, which may still request window features after it.
 */
public abstract class SapoSherlockFragmentActivity extends SherlockFragmentActivity {

	/**
	 * True asks for the indeterminate progress window feature.
	 */
	public abstract boolean activateIndeterminateProgress();

	public abstract void initializeCustomTitleBar();

	@Timestamp
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (activateIndeterminateProgress())
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		initializeCustomTitleBar();
	}
}
