/*
 * Creates its only view in code, so no layout resource is involved; the controller and completion
 * listener are attached before the URI and start, so the first playback already has them.
 */
package pt.sapo.android.sapokit.mediaplayer.ui.legacy;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video at the "MediaPlayerVideoUrl" extra with the platform's controls and closes when
 * it ends.
 */
public class MediaPlayerFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		VideoView videoView = new VideoView(this);
		setContentView(videoView);

		// The controller is anchored to the video view and gives the user play, pause and seek.
		videoView.setMediaController(new MediaController(this));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("MediaPlayerVideoUrl")));
		// VideoView keeps this request until the video is prepared, so playback starts as soon as
		// loading allows.
		videoView.start();
	}
}
