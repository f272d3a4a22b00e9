/*
 * Shows an article's gallery photos as a three-column thumbnail grid under the article title, and
 * opens a full-screen view of the photo that is tapped. The article comes from the constructor or,
 * after recreation, from the JSON argument read in onCreate. onActivityCreated finds the views and
 * calls startUp, which sizes the columns to the screen, sets the adapter and tracks the page view.
 * A share item is added to the action bar menu.
 */
package pt.sapo.android.muzika.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.google.gson.Gson;

import java.util.List;

import pt.sapo.android.muzika.MainActivity;
import pt.sapo.android.muzika.R;
import pt.sapo.android.muzika.adapters.PhotoListAdapter;
import pt.sapo.android.muzika.models.AnalyticsContentType;
import pt.sapo.android.muzika.models.Article;
import pt.sapo.android.muzika.models.Image;
import pt.sapo.android.muzika.services.Analytics;

public class GalleryFragment extends BaseFragment
{
	private Article article;
	private TextView titleText;
	private GridView list;
	private List<Image> photos;

	/**
	 * The system recreates a fragment through this constructor; onCreate then takes the article back
	 * from the arguments that the other constructor stored.
	 */
	public GalleryFragment()
	{
		this.titleResourceId = R.string.photos;
	}

	public GalleryFragment(Article article)
	{
		this.titleResourceId = R.string.photos;
		this.article = article;
		// photos is the article's gallery list; onCreate sets it again when the article is rebuilt
		// from JSON.
		this.photos = this.article.media.gallery.photos;

		Bundle arguments = new Bundle();
		arguments.putString("article", new Gson().toJson(article));
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// article is null only after the system has built the fragment through the empty
		// constructor.
		if (this.article == null)
		{
			this.article = new Gson().fromJson(getArguments().getString("article"), Article.class);
			this.photos = this.article.media.gallery.photos;
		}
		this.section = Analytics.getLastSection();
		this.subSection = Analytics.getLastSubSection();
		this.content.content = this.article.title;
		this.content.subContent = this.article.link;
		this.content.contentType = AnalyticsContentType.PhotoGallery;

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		if (!MainActivity.POPING)
		{
			this.titleText = (TextView) getView().findViewById(R.id.title);
			this.list = (GridView) getView().findViewById(R.id.list);

			startUp();
		}
	}

	@Override
	protected void startUp()
	{
		this.titleText.setText(this.article.title);
		// the share action shares this article again after a recreation or after another screen
		// shared something else
		((MainActivity) getActivity()).shareArticle = this.article;

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int viewWidth = metrics.widthPixels;
		int padding = (int) getResources().getDimension(R.dimen.paddingBig);
		int h_spacing = (int) getResources().getDimension(R.dimen.paddingSmall);
		// Three equal columns share the screen width, less the padding on both sides and two gaps
		// between columns; integer division drops the remainder. Example: width 720, padding 16
		// and spacing 8 give (720 - 32 - 16) / 3 = 224.
		int itemWidth = (viewWidth - (padding * 2) - (h_spacing * 2)) / 3;

		this.list.setColumnWidth(itemWidth);
		this.list.setHorizontalSpacing(h_spacing);
		this.list.setVerticalSpacing(h_spacing);
		// The adapter receives the same width that the grid uses for its columns.
		this.list.setAdapter(new PhotoListAdapter(getActivity().getBaseContext(), this.photos, itemWidth));
		this.list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id)
			{
				// The tap is tracked as a photo before MainActivity opens the full-screen fragment
				// at the tapped index.
				GalleryFragment.this.trackClick(null, GalleryFragment.this.article.title, null, AnalyticsContentType.Photo);
				MainActivity.instance.addFullscreenImageFragment(GalleryFragment.this.article, position);
			}
		});

		trackPageView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Without this call the options menu callbacks are not made, so the share item would not
		// be added.
		setHasOptionsMenu(true);

		return inflater.inflate(R.layout.fragment_gallery, container, false);
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(R.layout.action_bar_share_menu, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}
}
