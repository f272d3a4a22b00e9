/*
 * Shows a paged list of event articles, loaded ten at a time, and opens a gallery, a video or a
 * detail screen when an entry is tapped. startUp wires the load-more and row listeners, then
 * either downloads the first page or, when events are already held from an earlier view, rebuilds
 * the list from them by calling downloadComplete(null). ArticlesProvider reports each page to
 * downloadComplete, which sets or extends events and stops paging once the pagination total is
 * reached. Row taps and adapter buttons both end in onClick, which reads a "media-position" tag.
 */
package pt.sapo.android.muzika.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import java.util.List;

import pt.sapo.android.muzika.Constants;
import pt.sapo.android.muzika.MainActivity;
import pt.sapo.android.muzika.R;
import pt.sapo.android.muzika.adapters.ArticlesListAdapter;
import pt.sapo.android.muzika.models.AnalyticsContentType;
import pt.sapo.android.muzika.models.Article;
import pt.sapo.android.muzika.models.Articles;
import pt.sapo.android.muzika.providers.ArticlesProvider;
import pt.sapo.android.muzika.providers.DownloadDelegate;
import pt.sapo.android.muzika.ui.BouncingListView;
import pt.sapo.android.muzika.utils.Helper;

public class EventsFragment extends BaseFragment implements DownloadDelegate, View.OnClickListener {

    private BouncingListView listEvents;
    // set once the list holds the total, so a rebuilt view asks for no further page
    private boolean allLoaded;

    /**
     * Grows page by page and outlives view rebuilds, which lets startUp skip the download.
     */
    private List<Article> events;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        titleResourceId = R.string.agenda;

        section = getString(titleResourceId);
        content.contentType = AnalyticsContentType.Null;

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (MainActivity.POPING) return;

        listEvents = (BouncingListView) getView().findViewById(R.id.listEvents);

        startUp();
    }

    @Override
    public void startUp() {
        // Once everything is loaded, no load-more listener is set.
        listEvents.setOnLoadMoreListener(allLoaded ? null : new BouncingListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                downloadEvents();
            }
        });

        listEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
                // Row clicks carry an empty media part, so onClick opens the article detail for
                // them.
                v.setTag("-" + position);
                onClick(v);
            }
        });

        if (events == null) {
            downloadEvents();
        }
        else {
            downloadComplete(null);
        }
    }

    private void downloadEvents() {
        showActionBarProgress();

        // The page number follows from the rows already shown: 0 rows asks for page 1, 10 for page
        // 2, and 15 still for page 2.
        int currentPage = (int) Math.floor(listEvents.getCount() / 10.0) + 1;

        ArticlesProvider articlesProvider = new ArticlesProvider(this, Constants.ACTION.EVENTS, currentPage, 10);
        articlesProvider.execute();
    }

    @Override
    public void downloadComplete(Articles result) {
        hideActionBarProgress();

        if (getView() != null) {
            // A non-null result with rows already listed is a further page; otherwise this is the
            // first page or a restore with null.
            if (result != null && listEvents.getCount() > 0) { // on more data
                // events already holds the first page at this point, so the new page is appended
                // to it.
                events.addAll(result.articles);

                HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) listEvents.getAdapter();
                ArticlesListAdapter articlesListAdapter = (ArticlesListAdapter) headerViewListAdapter.getWrappedAdapter();
                articlesListAdapter.notifyDataSetChanged();

                listEvents.onLoadMoreComplete();

                if (result.pagination != null && result.pagination.total == events.size()) {
                    listEvents.setOnLoadMoreListener(null);
                    allLoaded = true;
                }

                trackPageViewMoreData();
            }
            else {
                if (result != null) {
                    events = result.articles;

                    if (result.pagination != null && result.pagination.total == events.size()) {
                        listEvents.setOnLoadMoreListener(null);
                        allLoaded = true;
                    }
                }

                if (events != null && !events.isEmpty()) {
                    trackPageView();

                    // On a restore whose adapter still has rows, only the load-more state is
                    // reset; otherwise a new adapter is built on events.
                    if (result == null && listEvents.getAdapter() != null && listEvents.getAdapter().getCount() > 0) {
                        listEvents.onLoadMoreComplete();
                    }
                    else {
                        listEvents.setAdapter(new ArticlesListAdapter(getActivity().getBaseContext(), R.layout.fragment_events_event_list_item, events, EventsFragment.this));
                    }
                }
                else {
                    // An empty or failed first load shows the error view instead of a list.
                    showErrorView();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container to attach to, no view is created.
        if (container == null)
            return null;

        return inflater.inflate(R.layout.fragment_events, container, false);
    }

    @Override
    public void onClick(View v) {
        // The tag is split on "-": media containing "photos" opens the gallery, "video" plays the
        // video or alerts when there is none, and anything else opens the detail, tracked with the
        // highlight tag and 1-based position when media starts with that tag, else with null.
        String[] s = TextUtils.split((String) v.getTag(), "-");

        int position = Integer.valueOf(s[1]);
        String media = s[0];

        // Positions at or past the end of events are ignored.
        if (position < events.size()) {
            Article article = events.get(position);

            Constants.ACTION action = Constants.ACTION.EVENTS;

            if (media.contains("photos")) {
                trackClick(media, article.title, article.link, AnalyticsContentType.PhotoGallery);
                MainActivity.instance.addGalleryFragment(article);
            }
            else if (media.contains("video")) {

            		if(!article.hasVideo())
            		{
            			Helper.ShowAlert(getActivity(), R.string.no_video);
            		}
            		else
            		{
            			trackVideo(article.title, article.media.video.directUrl);
            			MainActivity.instance.playVideo(article);
            		}
            	}
            else {
                if (media.startsWith(getString(R.string.highlightTag)))
                    media = getString(R.string.highlightTag) + (position + 1); // starts at zero...
                else
                    media = null;

                trackClick(media, article.title, null, AnalyticsContentType.Article);
                MainActivity.instance.addDetailFragment(action, article);
            }
        }
    }
}
