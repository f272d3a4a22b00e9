package pt.sapo.mobile.android.sapokit.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragmentActivity;

import java.io.IOException;

import pt.sapo.mobile.android.sapokit.ads.IAdBanner;
import pt.sapo.mobile.android.sapokit.ads.IContentAware;
import pt.sapo.mobile.android.sapokit.ads.R;
import pt.sapo.mobile.android.sapokit.ads.component.AdLinearLayout;
import pt.sapo.mobile.android.sapokit.annotation.AdBanner;
import pt.sapo.mobile.android.sapokit.annotation.ContentAware;
import pt.sapo.mobile.android.sapokit.annotation.Timestamp;
import pt.sapo.mobile.android.sapokit.common.Log;
import pt.sapo.mobile.android.sapokit.http.HttpClientConfiguration;
import pt.sapo.mobile.android.sapokit.http.MyHttpClient;

/**
 * Base of the kit's activities. The Timestamp aspect runs before its onCreate; the content view
 * is left to the subclass, which may still request window features after it.
 * An @AdBanner IAdBanner gets the picture at getAdUrl() in the AdLinearLayout ad_banner of its
 * content, hidden while an @ContentAware IContentAware is fullscreen.
 */
public abstract class SapoSherlockFragmentActivity extends SherlockFragmentActivity {

	private static final String TAG = "SapoSherlockFragmentActivity";

	private AdLinearLayout adBanner;

	/**
	 * True once the banner's time is over or a tap hid it.
	 */
	private boolean adBannerClosed;

	private final Runnable updateAdBanner = new Runnable() {
		@Override
		public void run() {
			updateAdBanner();
		}
	};

	/**
	 * The flag is never reset, so a banner closed by a tap or by its time stays closed for this
	 * activity's life.
	 */
	private final Runnable closeAdBanner = new Runnable() {
		@Override
		public void run() {
			adBannerClosed = true;
			updateAdBanner();
		}
	};

	/**
	 * True asks for the indeterminate progress window feature.
	 */
	public abstract boolean activateIndeterminateProgress();

	public abstract void initializeCustomTitleBar();

	@Timestamp
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before the content view is set. That is why
		// super.onCreate and this method leave the content view to the subclass.
		if (activateIndeterminateProgress())
			requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		initializeCustomTitleBar();
	}

	/**
	 * The subclass has set its content view by now, so the banner can be found.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		if (!getClass().isAnnotationPresent(AdBanner.class) || !(this instanceof IAdBanner))
			return;

		// An activity with @AdBanner must have an AdLinearLayout with id ad_banner in its content.
		// Otherwise this is null and the next line throws.
		adBanner = (AdLinearLayout) findViewById(R.id.ad_banner);
		if (adBanner.isTransparent())
			adBanner.setBackgroundColor(Color.TRANSPARENT);
		if (adBanner.isHideableFlag()) {
			adBanner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeAdBanner.run();
				}
			});
		}
		// The content goes fullscreen or leaves it as screens are pushed or popped; the banner is
		// checked once the activity is done with the change.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			@Override
			public void onBackStackChanged() {
				adBanner.post(updateAdBanner);
			}
		});
		// The URL is read on the UI thread; only the download runs in the background.
		new AdBannerTask().execute(((IAdBanner) this).getAdUrl());
	}

	/**
	 * Shows the banner once it has its picture, unless it is closed or the content is fullscreen.
	 */
	private void updateAdBanner() {
		boolean fullscreen = getClass().isAnnotationPresent(ContentAware.class) && this instanceof IContentAware
				&& ((IContentAware) this).isFullscreen();
		// Having a child means the picture arrived. Until then the banner stays gone, even if it
		// is neither closed nor fullscreen.
		adBanner.setVisibility(adBanner.getChildCount() > 0 && !adBannerClosed && !fullscreen ? View.VISIBLE : View.GONE);
	}

	/**
	 * Downloads the banner's picture and shows it; a temporal banner closes after its seconds.
	 */
	private class AdBannerTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... urls) {
			try {
				byte[] picture = MyHttpClient.getInstance(HttpClientConfiguration.getInstance(SapoSherlockFragmentActivity.this))
						.getHttpClient(true).get(urls[0]);
				return BitmapFactory.decodeByteArray(picture, 0, picture.length);
			} catch (IOException e) {
				Log.w(TAG, "doInBackground() - No banner from " + urls[0] + ": " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap picture) {
			// Without a picture, updateAdBanner is never called, so the banner keeps the
			// visibility its layout gave it.
			if (picture == null)
				return;

			ImageView image = new ImageView(SapoSherlockFragmentActivity.this);
			image.setAdjustViewBounds(true);
			image.setImageBitmap(picture);
			adBanner.addView(image);
			if (adBanner.isTemporal())
				adBanner.postDelayed(closeAdBanner, adBanner.getTemporalValueInSeconds() * 1000L);
			updateAdBanner();
		}
	}
}
