package pt.sapo.android.sapokit.mediaplayer.ui.legacy;

import android.support.v4.app.FragmentActivity;

public class MediaPlayerFragmentActivity extends FragmentActivity {

}
