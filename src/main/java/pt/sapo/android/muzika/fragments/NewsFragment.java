/*
 * Shows the news section as a paged article list, with the first few articles of the first page
 * moved into a swipeable header. startUp wires the list, then either downloads a page through
 * ArticlesProvider or, when articles are still held from an earlier view, replays them through
 * downloadComplete(null). downloadComplete builds the highlights, header and adapter on a first
 * load or replay, or appends a later page to the same list. It turns off load-more once the
 * pagination total is held. Row taps become a tagged view handed to onClick, which parses a
 * "prefix-position" tag.
 */
package pt.sapo.android.muzika.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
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
import pt.sapo.android.muzika.ui.BouncingListView;
import pt.sapo.android.muzika.utils.Helper;

public class NewsFragment extends BaseFragment implements DownloadDelegate,View.OnClickListener,ViewPager.OnPageChangeListener{

	/**
	 * highlights holds up to HIGHLIGHT_COUNT articles from the first page for the header pager;
	 * articles holds the rest, backs the list adapter and grows as pages arrive.
	 */
	private List<Article> highlights;
	private List<Article> articles;
	final private int HIGHLIGHT_COUNT=3;
	
	private BouncingListView list;
	// set once the list holds the total, so a rebuilt view asks for no further page
	private boolean allLoaded;
	
	private ViewPager pager;
	private RadioGroup radios;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		titleResourceId = R.string.news;
		section = getString(titleResourceId);
		
		content.contentType = AnalyticsContentType.Null;
		
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// While MainActivity.POPING is set the view is left unwired and no download starts.
		if(!MainActivity.POPING){
			list = (BouncingListView) getView().findViewById(R.id.list);
			startUp();
		}
	}
	

	@Override
	protected void startUp() {
		
		// A listener is installed only while pages remain; passing null stops the list from asking
		// for more.
		list.setOnLoadMoreListener(allLoaded ? null : new BouncingListView.OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				downloadArticles();
			}
		});
		
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// positions count the header row; a tap on the header itself opens nothing
				position -= list.getHeaderViewsCount();
				if(position < 0) return;
				// Builds the same "prefix-position" tag shape that onClick splits, with the list
				// index after the dash.
				view.setTag("-" + position);
				onClick(view);
			}
		});
		
		// The fields outlive a rebuilt view, so held articles are rebound from memory instead of
		// being downloaded again.
		if(articles == null){
			downloadArticles();
		}else{
			downloadComplete(null);
		}
		
		
	}
	
	private void downloadArticles() {		
		showActionBarProgress();
		
		// the highlights are taken out of the list, so count them back in to find the next page
		int page = (int) Math.floor((list.getCount() + HIGHLIGHT_COUNT) /  10.0) + 1;
		// Worked example: a list count of 7 gives floor((7 + 3) / 10) + 1 = page 2, and an empty
		// list gives page 1; the page size of 10 matches the divisor.
		ArticlesProvider provider = new ArticlesProvider(this,Constants.ACTION.NEWS,page,10);
		provider.execute();
	}
	
	@Override
	public void downloadComplete(Articles data) {
		
		hideActionBarProgress();
		
		// The download finishes asynchronously and may land after the view is gone, leaving
		// nothing to bind.
		if(getView() == null)
			return;
		
		// This branch covers a first load (empty list) and a replay (null data); otherwise the
		// data is a further page to append.
		if(data == null || list.getCount() <=0){
			
			if(data != null)
				articles = data.articles;
			
			if(articles == null || articles.isEmpty()){
				showErrorView();
				return;
			}
			
			trackPageView();
			
			if(data != null){
				// Example: 10 articles give 3 highlights and 7 list rows; 2 articles give 2
				// highlights and an empty list.
				int pos = articles.size() < HIGHLIGHT_COUNT ? articles.size() : HIGHLIGHT_COUNT;

				// Both are copied into new lists, so they no longer depend on the downloaded list
				// and articles can grow later through addAll.
				highlights = new ArrayList<Article>(articles.subList(0, pos));
				articles = new ArrayList<Article>(articles.subList(pos, articles.size()));

				if(data.pagination != null){
					// Everything fetched so far is compared with the server total; for example, a
					// total of 8 with 3 highlights and 5 rows means there is nothing left to load.
					if(data.pagination.total == (highlights.size() + articles.size())){
						list.setOnLoadMoreListener(null);
						allLoaded = true;
					}
				}
			}else{

				// On replay, a list that still has its adapter and rows only needs its loading
				// state closed; binding again would add a second header.
				if(list.getAdapter() != null && list.getAdapter().getCount() > 0){
					list.onLoadMoreComplete();
					return;
				}
			}
			
			// The header is added before setAdapter, which ListView requires on older platform
			// versions.
			bindHighlights();
			
			list.setAdapter(new ArticlesListAdapter(getActivity().getBaseContext(),R.layout.fragment_news_list_item,articles,this));
		}else {
			// With a header present, ListView wraps the adapter in a HeaderViewListAdapter, so the
			// inner adapter is unwrapped to be notified of the new rows.
			articles.addAll(data.articles);
			
			((ArticlesListAdapter) ((HeaderViewListAdapter)list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
			list.onLoadMoreComplete();
			if(data.pagination != null){
				if(data.pagination.total == (highlights.size() + articles.size())){
					list.setOnLoadMoreListener(null);
					allLoaded = true;
				}
			}
			
			trackPageViewMoreData();
		}
	}
	
	/**
	 * Adds the pager header to the list and links its radio buttons to the pager; it does nothing
	 * when there are no highlights.
	 */
	@SuppressLint("InflateParams") private void bindHighlights() {
		
		if(highlights == null || highlights.isEmpty()){
			return;
		}

		View header = getActivity().getLayoutInflater().inflate(R.layout.header_pager, null);

		list.addHeaderView(header);

		radios = (RadioGroup)getView().findViewById(R.id.radios);
		RadioButton radio2 = (RadioButton)getView().findViewById(R.id.radio2);
		RadioButton radio3 = (RadioButton)getView().findViewById(R.id.radio3);

		// Unused indicators are hidden: 2 highlights hide radio3, and 1 highlight hides both
		// radio2 and radio3.
		if(highlights.size() < 3)
			radio3.setVisibility(View.GONE);

		if(highlights.size() < 2)
			radio2.setVisibility(View.GONE);

		radios.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				int position = 0;
				
				// Maps each radio to a page index; any id other than radio1 or radio2 goes to the
				// third page.
				switch (checkedId) {
				case R.id.radio1:
					position = 0;
					break;
				case R.id.radio2:
					position = 1;
					break;
				default:
					position = 2;
					break;
				}
				
				pager.setCurrentItem(position, true);
				
			}
		});

		pager = (ViewPager)getView().findViewById(R.id.pager);
		pager.setAdapter(new ArticleHighlightsAdapter(highlights,R.layout.fragment_news_header_item,this));

		pager.setOnPageChangeListener(this);
		
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


	}

	/**
	 * Checks the radio at the same child index as the page, so the order of the RadioGroup
	 * children must match the pager's pages.
	 */
	@Override
	public void onPageSelected(int position) {

		((RadioButton)radios.getChildAt(position)).setChecked(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns no view when there is no parent to attach it to.
		return container == null ? null : inflater.inflate(R.layout.fragment_news, container, false);
	}

	/**
	 * Splits the tag at "-" into a prefix, which picks the source list and the action, and a
	 * position within that list.
	 */
	@Override
	public void onClick(View view) {

		String[] tags = TextUtils.split((String)view.getTag(), "-");    
		int position = Integer.valueOf(tags[1]);
		String tag = tags[0];

		// List positions past the end of articles have no article behind them and are ignored.
		if(!tag.startsWith(getString(R.string.highlightTag)) && position >= articles.size())
			return;

		Article item = tag.startsWith(getString(R.string.highlightTag)) ? highlights.get(position) : articles.get(position);

		// "photos" opens a gallery, "video" plays the article's video or alerts when it has none,
		// and anything else opens the detail view.
		if(tag.contains("photos")){
			trackClick(tag,item.title,item.link,AnalyticsContentType.PhotoGallery);
			MainActivity.instance.addGalleryFragment(item);
		}else if(tag.contains("video")){
			if(item.hasVideo()){
				trackVideo(item.title, item.media.video.directUrl);
				MainActivity.instance.playVideo(item);
			}else{
				Helper.ShowAlert(getActivity(), R.string.no_video);
			}
		}else{
			// Highlights are tracked by their 1-based slot, so position 0 gives the highlight tag
			// plus "1"; list rows are tracked with a null tag.
			tag = tag.startsWith(getString(R.string.highlightTag)) ? getString(R.string.highlightTag) + (position + 1) : null;
			trackClick(tag,item.title,null,AnalyticsContentType.Article);
			MainActivity.instance.addDetailFragment(Constants.ACTION.NEWS,item);
		}

	}

}
