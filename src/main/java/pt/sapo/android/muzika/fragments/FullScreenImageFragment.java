/*
 * Shows an article's gallery photos one per page in a swipeable pager, opened at a chosen photo,
 * under a top bar with the photo number, the photo count and close and share buttons. The article
 * and start index come from the constructor or, after recreation, from the JSON arguments read in
 * onCreate. onActivityCreated finds the views and calls startUp, which wires the listeners and
 * holds back the pager's adapter until a layout pass measures the view at full display height.
 * Page changes update the counter and the analytics data, and onClick toggles the top bar and the
 * gradients of nearby pages.
 */
package pt.sapo.android.muzika.fragments;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import pt.sapo.android.muzika.MainActivity;
import pt.sapo.android.muzika.R;
import pt.sapo.android.muzika.adapters.FullScreenImageAdapter;
import pt.sapo.android.muzika.models.AnalyticsContentType;
import pt.sapo.android.muzika.models.Article;
import pt.sapo.android.muzika.services.Analytics;

public class FullScreenImageFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener
{
	private Article article;
	/**
	 * Index of the photo to open first. It is also the photo reported to analytics in onCreate.
	 */
	private int initialPosition;
	/**
	 * Index of the selected page. It stays 0 until onPageSelected first runs, and it picks which
	 * pages updateTitlesVisibility touches.
	 */
	private int currentPosition;
	private ViewPager pager;
	/**
	 * Static, so it is filled from the first view's resources and then shared by every instance.
	 * onGlobalLayout compares the view height with its heightPixels.
	 */
	private static DisplayMetrics metrics;
	private TextView currentTextView;
	private TextView sizeTextView;
	private ImageButton closeButton;
	private ImageButton shareButton;
	private RelativeLayout fullscreenTopBar;

	/**
	 * The system recreates a fragment through this constructor; onCreate then takes the article and
	 * the position back from the arguments that the other constructor stored.
	 */
	public FullScreenImageFragment()
	{
		this.titleResourceId = R.string.fullscreenPhoto;
	}

	public FullScreenImageFragment(Article article, int position)
	{
		this.titleResourceId = R.string.fullscreenPhoto;
		this.article = article;
		this.initialPosition = position;

		// The article is stored as a JSON string next to the position, so onCreate can rebuild
		// both when the system recreates the fragment through the empty constructor.
		Bundle arguments = new Bundle();
		arguments.putString("article", new Gson().toJson(article));
		arguments.putInt("position", position);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Only the empty constructor leaves article null here; the other constructor has already
		// set both fields.
		if (this.article == null)
		{
			this.article = new Gson().fromJson(getArguments().getString("article"), Article.class);
			this.initialPosition = getArguments().getInt("position");
		}
		this.section = Analytics.getLastSection();
		this.subSection = Analytics.getLastSubSection();
		this.content.content = this.article.title;
		this.content.contentType = AnalyticsContentType.Photo;
		// The analytics sub-content starts as the path of the opening photo, and onPageSelected
		// replaces it as pages change.
		this.content.subContent = this.article.media.gallery.photos.get(this.initialPosition).path;

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		if (!MainActivity.POPING)
		{
			this.pager=((ViewPager) getView().findViewById(R.id.pager));
			this.currentTextView=(TextView) getView().findViewById(R.id.current);
			this.sizeTextView=(TextView) getView().findViewById(R.id.size);
			this.closeButton=(ImageButton) getView().findViewById(R.id.closeButton);
			this.shareButton=(ImageButton) getView().findViewById(R.id.shareButton);
			this.fullscreenTopBar=(RelativeLayout) getView().findViewById(R.id.fullscreenTopBar);

			startUp();
		}
	}

	@Override
	protected void startUp()
	{
		if (metrics == null)
			metrics = getView().getContext().getResources().getDisplayMetrics();

		this.sizeTextView.setText(String.valueOf(this.article.media.gallery.photos.size()));
		// The counter is one-based: opening at index 0 shows "1" next to the gallery size.
		this.currentTextView.setText(String.valueOf(this.initialPosition+1));

		this.pager.setOnPageChangeListener(this);
		this.closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				getActivity().onBackPressed();
			}
		});

		this.shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				MainActivity.instance.share(FullScreenImageFragment.this.article);
			}
		});

		if (getView() != null)
		{
			// The adapter is set only once a layout pass reports the view as tall as the whole
			// display. The listener then removes itself, so later layout passes do not create
			// another adapter.
			getView().getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout()
					{
						if (getView() != null)
							if (getView().getMeasuredHeight() == metrics.heightPixels)
							{
								// Before Jelly Bean the removal method has the older name. The
								// NewApi suppression covers the newer call.
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
									getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
								else
									getView().getViewTreeObserver().removeOnGlobalLayoutListener(this);

								initializePager();
							}
					}
				}
			);

			// Records the view of the opening photo here; onPageSelected records later pages.
			trackPageView();
		}
	}

	/**
	 * To prevent that the initial image is not seen correctly, we
	 * wait for the the view to be full screen and them we initialize the pager.
	 */
	private void initializePager()
	{
		this.pager.setAdapter(new FullScreenImageAdapter(getView().getContext(), this.article, this));
		this.pager.setCurrentItem(this.initialPosition);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_fullscreen_image, container, false);
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
		this.currentPosition = position;

		this.currentTextView.setText(String.valueOf(position+1));

		updateTitlesVisibility();

		this.content.subContent = this.article.media.gallery.photos.get(this.currentPosition).path;

		// The starting page was already tracked by startUp, so only a page other than the starting
		// one sends a page request and a page view here.
		if (this.initialPosition != position)
		{
			Analytics.sendPageRequest(this);
			trackPageView();
		}
	}

	@Override
	public void onClick(View v)
	{
		// Flips the top bar between VISIBLE and GONE; the gradients then copy whichever state
		// results.
		if (this.fullscreenTopBar.getVisibility() == View.VISIBLE)
			this.fullscreenTopBar.setVisibility(View.GONE);
		else
			this.fullscreenTopBar.setVisibility(View.VISIBLE);

		updateTitlesVisibility();
	}

	/**
	 * Change the Gradient Visibility based on this.fullscreenTopBar
	 */
	private void updateTitlesVisibility()
	{
		// The current page and its direct neighbours are updated, since those pages may already
		// exist in the pager. The bounds checks skip missing neighbours. Example: with 5 photos
		// and currentPosition 4, pages 4 and 3 are updated and index 5 is never tried.
		updateTitleVisibility(this.currentPosition);

		if (this.currentPosition > 0)
			updateTitleVisibility(this.currentPosition - 1);

		if (this.currentPosition < this.article.media.gallery.photos.size() - 1)
			updateTitleVisibility(this.currentPosition + 1);
	}

	private void updateTitleVisibility(int index)
	{
		// pages are tagged with a fixed base value plus their position
		View view = this.pager.findViewWithTag(2131034259 + index);

		// A page the pager has not created gives null and is skipped. A page that is found gets
		// its gradient set to the top bar's visibility value.
		if (view != null)
			view.findViewById(R.id.gradient).setVisibility(this.fullscreenTopBar.getVisibility());
	}
}
