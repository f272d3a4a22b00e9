package pt.sapo.mobile.android.sapokit.activity;

import com.actionbarsherlock.app.SherlockFragment;

/**
 * Base of the kit's fragments.
 */
public class SapoSherlockFragment extends SherlockFragment {

}
