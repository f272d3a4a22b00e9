/*
 * Fills a screen with three sections: a pager of top news with radio buttons that follow and drive
 * it, and horizontal lists of events and videos. startUp starts one ArticlesProvider download per
 * section, or reuses a list kept from an earlier run, and each section's completion handler fills
 * its view. A shared counter tracks how many of the three handlers have run. Once all three have
 * run, the progress is hidden and the page view is tracked. Section bars and "more" icons open
 * full section screens, and item taps choose a gallery, a video or a detail from the view's tag.
 */
package pt.sapo.android.muzika.fragments;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import java.util.List;

import pt.sapo.android.muzika.Constants;
import pt.sapo.android.muzika.MainActivity;
import pt.sapo.android.muzika.R;
import pt.sapo.android.muzika.adapters.ArticleHighlightsAdapter;
import pt.sapo.android.muzika.adapters.ArticlesListAdapter;
import pt.sapo.android.muzika.models.AnalyticsContentType;
import pt.sapo.android.muzika.models.Article;
import pt.sapo.android.muzika.models.Articles;
import pt.sapo.android.muzika.providers.ArticlesProvider;
import pt.sapo.android.muzika.providers.DownloadDelegate;
import pt.sapo.android.muzika.ui.HorizontalListView;
import pt.sapo.android.muzika.utils.Helper;
import pt.sapo.mobile.android.sapokit.common.Log;

public class HighlightsFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener
{
	private RelativeLayout barNews;
	private RelativeLayout barAgenda;
	private RelativeLayout barVideos;
	private ImageView moreNews;
	private ImageView moreEvents;
	private ImageView moreVideos;
	private ViewPager pagerNews;
	private RadioGroup radios;
	private HorizontalListView listEvents;
	private HorizontalListView listVideos;

	private List<Article> news;
	private List<Article> events;
	private List<Article> videos;

	/**
	 * Counts the completion handlers run since the last startUp. When it equals downloadCountTotal
	 * (3, one per section), the progress indicator is hidden and the page view is tracked.
	 */
	private int downloadCount;
	private final int downloadCountTotal = 3;

	private DownloadDelegate downloadDelegateNews;
	private DownloadDelegate downloadDelegateEvents;
	private DownloadDelegate downloadDelegateVideos;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		this.titleResourceId = R.string.highlights;
		this.section = getString(this.titleResourceId);
		this.content.contentType = AnalyticsContentType.Null;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		if (!MainActivity.POPING)
		{
			this.moreNews = (ImageView) getView().findViewById(R.id.moreNews);
			this.moreEvents = (ImageView) getView().findViewById(R.id.moreEvents);
			this.moreVideos = (ImageView) getView().findViewById(R.id.moreVideos);
			this.pagerNews = (ViewPager) getView().findViewById(R.id.pagerNews);
			this.listEvents = (HorizontalListView) getView().findViewById(R.id.listEvents);
			this.listVideos = (HorizontalListView) getView().findViewById(R.id.listVideos);
			this.barNews = (RelativeLayout) getView().findViewById(R.id.bar_news);
			this.barAgenda = (RelativeLayout) getView().findViewById(R.id.bar_agenda);
			this.barVideos = (RelativeLayout) getView().findViewById(R.id.bar_videos);

			this.moreNews.setOnClickListener(this);
			this.moreEvents.setOnClickListener(this);
			this.moreVideos.setOnClickListener(this);
			this.barNews.setOnClickListener(this);
			this.barAgenda.setOnClickListener(this);
			this.barVideos.setOnClickListener(this);

			setImageHighlight(this.barNews, this.moreNews);
			setImageHighlight(this.barAgenda, this.moreEvents);
			setImageHighlight(this.barVideos, this.moreVideos);

			this.downloadDelegateNews = new DownloadDelegate()
			{
				@Override
				public void downloadComplete(Articles data)
				{
					newsDownloadComplete(data);
				}
			};

			this.downloadDelegateEvents = new DownloadDelegate()
			{
				@Override
				public void downloadComplete(Articles data)
				{
					eventsDownloadComplete(data);
				}
			};

			this.downloadDelegateVideos = new DownloadDelegate()
			{
				@Override
				public void downloadComplete(Articles data)
				{
					videosDownloadComplete(data);
				}
			};

			startUp();
		}
	}

	@Override
	protected void startUp()
	{
		// Reset first, because cached lists call their handler at once, and that raises the
		// counter before any download returns.
		this.downloadCount = 0;
		showActionBarProgress();

		// A list kept from an earlier startUp is reused by calling the handler with null. That
		// call keeps the stored list and skips a new download.
		if (this.news != null)
			newsDownloadComplete(null);
		else
		{
			// News asks the provider with 3 where events and videos use 10; the pager has at most
			// three radio buttons.
			new ArticlesProvider(this.downloadDelegateNews, Constants.ACTION.NEWS, 0, 3).execute();
		}

		if (this.events != null)
			eventsDownloadComplete(null);
		else
		{
			new ArticlesProvider(this.downloadDelegateEvents, Constants.ACTION.EVENTS, 0, 10).execute();
		}

		if (this.videos != null)
			videosDownloadComplete(null);
		else
		{
			new ArticlesProvider(this.downloadDelegateVideos, Constants.ACTION.VIDEOS_NETWORK, 0, 10).execute();
		}
	}

	public void newsDownloadComplete(Articles data)
	{
		this.downloadCount++;

		// The counter rises even when this handler goes on to show the error view, so progress is
		// hidden after three handlers whatever their outcome.
		if (this.downloadCount == this.downloadCountTotal)
			hideActionBarProgress();

		// Null data keeps the earlier list; with no earlier list, or an empty one, the error view
		// is shown while this screen still has its view, and the rest is skipped.
		if (data != null && data.articles != null)
			this.news = data.articles;
		else if (this.news == null || this.news.isEmpty())
		{
			if (getView() != null)
				showErrorView();
			return;
		}

		if (this.downloadCount == this.downloadCountTotal)
			trackPageView();

		if (getView() != null)
		{
			this.radios = (RadioGroup) getView().findViewById(R.id.radios);
			RadioButton radio2 = (RadioButton) getView().findViewById(R.id.radio2);
			RadioButton radio3 = (RadioButton) getView().findViewById(R.id.radio3);

			// Radios beyond the number of news items are hidden. Example: with two items, radio3
			// is gone and radio1 and radio2 stay visible.
			if (this.news.size() < 3)
				radio3.setVisibility(View.GONE);

			if (this.news.size() < 2)
				radio2.setVisibility(View.GONE);

			this.radios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId)
				{
					// Maps the checked radio to a page: radio1 to 0, radio2 to 1 and any other id
					// to 2. The move is animated.
					int newItem = 0;
					if (checkedId == R.id.radio1)
					{
						newItem = 0;
					}
					else if (checkedId == R.id.radio2)
					{
						newItem = 1;
					}
					else
					{
						newItem = 2;
					}
					HighlightsFragment.this.pagerNews.setCurrentItem(newItem, true);
				}
			});

			// The radio listener and the radios field are set before the pager gets its
			// page-change listener, and onPageSelected relies on radios being set.
			this.pagerNews.setAdapter(new ArticleHighlightsAdapter(this.news, R.layout.fragment_highlights_item_news, this));
			this.pagerNews.setOnPageChangeListener(this);
		}
	}

	@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override public void onPageScrollStateChanged(int state)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
		// The radio at the same child index as the page is checked, so the radios' order in the
		// group must match the pages. Checking it also fires the radio listener, which asks the
		// pager for the page it already shows.
		RadioButton radioButton = (RadioButton) this.radios.getChildAt(position);
		radioButton.setChecked(true);
	}

	public void eventsDownloadComplete(Articles data)
	{
		this.downloadCount++;

		if (this.downloadCount == this.downloadCountTotal)
			hideActionBarProgress();

		// Unlike the news handler, events and videos only read the data while the view exists. A
		// result that arrives after the view is gone is not stored.
		if (getView() != null)
		{
			if (data != null && data.articles != null)
				this.events = data.articles;
			else if (this.events == null || this.events.isEmpty())
			{
				showErrorView();
				return;
			}

			if (this.downloadCount == this.downloadCountTotal)
				trackPageView();

			this.listEvents.setAdapter(new ArticlesListAdapter(getView().getContext(), R.layout.fragment_highlights_item_event, this.events, null));
			this.listEvents.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Event items open their detail through this item click; onClick does not look
					// for the events list.
					MainActivity.instance.addDetailFragment(Constants.ACTION.EVENTS, HighlightsFragment.this.events.get(position));
				}
			});
		}
	}

	public void videosDownloadComplete(Articles data)
	{
		this.downloadCount++;

		if (this.downloadCount == this.downloadCountTotal)
			hideActionBarProgress();

		if (getView() != null)
		{
			if (data != null && data.articles != null)
				this.videos = data.articles;
			else if (this.videos == null || this.videos.isEmpty())
			{
				showErrorView();
				return;
			}

			if (this.downloadCount == this.downloadCountTotal)
				trackPageView();

			this.listVideos.setAdapter(new ArticlesListAdapter(getView().getContext(), R.layout.fragment_highlights_item_video, this.videos, this));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// With no container nothing is inflated, and null is returned.
		return container == null ? null : inflater.inflate(R.layout.fragment_highlights, container, false);
	}

	@SuppressLint("ClickableViewAccessibility")
	private void setImageHighlight(View view, final ImageView imageView)
	{
		view.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent event)
			{
				// The icon's filter is set on press and cleared on release or cancel. Returning
				// false leaves the touch unconsumed, so the bar's own click handling still runs.
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
						imageView.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
						imageView.invalidate();
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						imageView.getDrawable().clearColorFilter();
						imageView.invalidate();
						break;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		Article article = null;
		Constants.ACTION actionFrom = null;
		String tag = null;
		int position = 0;

		// Section bars and their "more" icons open the full section screen: news, the events list,
		// or the full video list.
		if (v == this.moreNews || v == this.barNews)
		{
			MainActivity.instance.addView(Constants.ACTION.NEWS);
			return;
		}
		else if (v == this.moreEvents || v == this.barAgenda)
		{
			MainActivity.instance.addView(Constants.ACTION.EVENTS);
			return;
		}
		else if (v == this.moreVideos || v == this.barVideos)
		{
			MainActivity.instance.addView(Constants.ACTION.VIDEOS_ALL);
			return;
		}
		else
		{
			// Any other view is an item whose tag reads name-position. Example: a tag "photos-2"
			// gives tag "photos" and position 2.
			String[] t = TextUtils.split((String) v.getTag(), "-");
			position = Integer.valueOf(t[1]);
			tag = t[0];

			// Walks up from the tapped view toward the root view to find which container holds it.
			// The news pager maps position into news, and the video list maps it into videos. A
			// view under neither leaves article null, which is logged and ignored below.
			for (ViewParent p = v.getParent(); p != getView().getRootView(); p = p.getParent())
			{
				if (p == this.pagerNews)
				{
					article = this.news.get(position);
					actionFrom = Constants.ACTION.NEWS;
					break;
				}

				if (p == this.listVideos)
				{
					article = this.videos.get(position);
					actionFrom = Constants.ACTION.VIDEOS_ALL;
					break;
				}
			}
		}

		if (article == null)
		{
			Log.v("Muzika", "Article is null");
			return;
		}

		// "photos" in the tag opens the gallery. Otherwise a "video" tag, or any item from the
		// video list, plays the video, or shows an alert if the article has none. Everything else
		// opens the article detail.
		if (tag.contains("photos"))
		{
			trackClick(tag, article.title, article.link, AnalyticsContentType.PhotoGallery);
			MainActivity.instance.addGalleryFragment(article);
		}
		else if (tag.contains("video") || actionFrom == Constants.ACTION.VIDEOS_ALL)
		{
			if (article.hasVideo())
			{
				trackVideo(article.title, article.media.video.directUrl);
				MainActivity.instance.playVideo(article);
			}
			else
			{
				Helper.ShowAlert(getActivity(), R.string.no_video);
			}
		}
		else
		{
			String tagVar;

			// Tags starting with the highlightTag string are tracked as that string plus the
			// one-based position, so position 0 gives the suffix "1". Other tags are tracked with
			// no tag.
			if (tag.startsWith(getString(R.string.highlightTag)))
				tagVar = getString(R.string.highlightTag) + String.valueOf(position + 1);
			else
				tagVar = null;

			trackClick(tagVar, article.title, null, AnalyticsContentType.Article);
			MainActivity.instance.addDetailFragment(actionFrom, article);
		}
	}
}
