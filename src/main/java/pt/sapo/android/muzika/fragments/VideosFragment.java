/*
 * Shows two tabbed video lists, network videos and interview videos, each in its own
 * BouncingListView and each fetched ten articles per page through ArticlesProvider. The
 * networkVideosMode flag picks the shown tab and is read throughout. Tab clicks flip it,
 * refreshTabs keeps visibility and the analytics subSection in step with it, and downloadComplete
 * uses it to choose which list and cache a result belongs to. Results come back through one
 * TabDelegate per tab, which points the flag at its own tab for the length of the call. Row
 * buttons call back into onClick with a tagged action and position.
 */
package pt.sapo.android.muzika.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import pt.sapo.android.muzika.services.Analytics;
import pt.sapo.android.muzika.ui.BouncingListView;
import pt.sapo.android.muzika.ui.FontTextView;
import pt.sapo.android.muzika.utils.Helper;
import pt.sapo.mobile.android.sapokit.common.Log;

public class VideosFragment extends BaseFragment implements DownloadDelegate, View.OnClickListener {
    /**
     * True shows the network tab and false the interview tab; it starts on network, matching the
     * subSection that onCreate sets.
     */
    private boolean networkVideosMode = true;
    private BouncingListView listNetworkVideos, listInterviewVideos;
    private FontTextView tabLeft, tabRight;
    private View tabLeftSelected, tabRightSelected;

    /**
     * Per-tab caches of downloaded articles, null until a tab's first page arrives; tab clicks and
     * startUp use that null to choose between downloading and replaying the cache.
     */
    private List<Article> networkVideos, interviewVideos;

    // held here, since ArticlesProvider holds its delegate weakly
    private final DownloadDelegate networkResults = new TabDelegate(true), interviewResults = new TabDelegate(false);

    @Override
    public void onCreate(Bundle bundle) {
        // Section and subSection start on the network tab, in line with networkVideosMode starting
        // true; refreshTabs later keeps subSection matched to the shown tab.
        titleResourceId = R.string.videos;
        section = getString(titleResourceId);
        content.contentType = AnalyticsContentType.Null;
        subSection = getString(R.string.networkVideos);
        super.onCreate(bundle);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);

        // startUp relies on these view fields, so it must run after the lookups; with
        // MainActivity.POPING set, both the lookups and startUp are skipped.
        if (!MainActivity.POPING) {
            tabLeft = (FontTextView) getView().findViewById(R.id.tabLeft);
            tabRight = (FontTextView) getView().findViewById(R.id.tabRight);
            tabLeftSelected = getView().findViewById(R.id.tabLeftSelected);
            tabRightSelected = getView().findViewById(R.id.tabRightSelected);

            listNetworkVideos = (BouncingListView) getView().findViewById(R.id.listNetworkVideos);
            listInterviewVideos = (BouncingListView) getView().findViewById(R.id.listInterviewVideos);

            startUp();
        }
    }

    @Override
    protected void startUp() {
        tabLeft.setText(Helper.Capitalize(getString(R.string.networkVideos)));
        tabRight.setText(Helper.Capitalize(getString(R.string.interviewVideos)));

        tabLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when switching from the other tab, so a repeat click on the shown tab
                // does nothing. After the switch, a tab never downloaded is fetched. A tab whose
                // list view is empty is rebuilt from the cache through downloadComplete(null).
                // Otherwise only a page view is tracked.
                if (!networkVideosMode) {
                    networkVideosMode = !networkVideosMode;
                    listNetworkVideos.setSelectionAfterHeaderView();
                    refreshTabs();
                    Analytics.sendClick(null, self.section, self.subSection, null, null, AnalyticsContentType.Null, null);
                    Analytics.sendPageRequest(self);

                    if (networkVideos == null) {
                        downloadNetworkVideos();
                    } else {
                        if (listNetworkVideos.getCount() == 0) downloadComplete(null);
                        else self.trackPageView();
                    }
                }
            }
        });

        tabRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the left tab's handler, for the interview list and cache.
                if (networkVideosMode) {
                    networkVideosMode = !networkVideosMode;
                    listInterviewVideos.setSelectionAfterHeaderView();
                    refreshTabs();
                    Analytics.sendClick(null, self.section, self.subSection, null, null, AnalyticsContentType.Null, null);
                    Analytics.sendPageRequest(self);
                    if (interviewVideos == null) {
                        downloadInterviewVideos();
                    } else {
                        if (listInterviewVideos.getCount() == 0) downloadComplete(null);
                        else self.trackPageView();
                    }
                }
            }
        });

        // Scrolling to the end of a list asks for its next page; downloadComplete clears this
        // listener once the tab's article count equals the pagination total.
        listNetworkVideos.setOnLoadMoreListener(new BouncingListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                downloadNetworkVideos();
            }
        });

        listInterviewVideos.setOnLoadMoreListener(new BouncingListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                downloadInterviewVideos();
            }
        });

        // The active tab's own list decides: when it is cached, that tab is rebuilt from the cache.
        if ((networkVideosMode ? networkVideos : interviewVideos) == null) {
            if (networkVideosMode)
                downloadNetworkVideos();
            else
                downloadInterviewVideos();
        } else {
            // Passing null skips both the append and the replace steps, so the cached list is
            // reused. Either a new adapter is built over it, or, if an adapter with rows is
            // already attached, only the tabs are refreshed.
            downloadComplete(null);
        }
    }

    /**
     * Keeps the selection markers, the visible list and subSection in step with networkVideosMode;
     * the hidden list is GONE so it takes no layout space, while the hidden marker is only
     * INVISIBLE.
     */
    private void refreshTabs() {
        tabLeftSelected.setVisibility(networkVideosMode ? View.VISIBLE : View.INVISIBLE);
        tabRightSelected.setVisibility(!networkVideosMode ? View.VISIBLE : View.INVISIBLE);

        listNetworkVideos.setVisibility(networkVideosMode ? View.VISIBLE : View.GONE);
        listInterviewVideos.setVisibility(!networkVideosMode ? View.VISIBLE : View.GONE);

        subSection = getString(networkVideosMode ? R.string.networkVideos : R.string.interviewVideos);
    }

    private void downloadNetworkVideos() {
        showActionBarProgress();
        // The page number comes from the rows the list already has, at ten per page: 0 rows gives
        // page 1, 10 gives page 2, and 15 gives page 2 again.
        int page = (int) Math.floor(listNetworkVideos.getCount() / 10.0) + 1;
        (new ArticlesProvider(networkResults, Constants.ACTION.VIDEOS_NETWORK, page, 10)).execute();
    }

    private void downloadInterviewVideos() {
        showActionBarProgress();
        // Same paging as the network tab, counted against the interview list's rows.
        int page = (int) Math.floor(listInterviewVideos.getCount() / 10.0) + 1;
        (new ArticlesProvider(interviewResults, Constants.ACTION.VIDEOS_INTERVIEWS, page, 10)).execute();
    }

    /**
     * Handles a page for whichever tab networkVideosMode names, and replays the cached list when
     * results is null. A result for a list that already has rows is appended, and any other result
     * replaces that tab's cache. Then an empty or missing cache shows the error view; otherwise
     * the list either keeps its adapter or gets a new one over the cache.
     */
    @Override
    public void downloadComplete(Articles results) {
        hideActionBarProgress();
        // The view can be gone by the time a download finishes, and then only the progress
        // indicator is hidden.
        if (getView() != null) {
            // Append case: the shown tab's list already has rows, so the page is added to the
            // cached list. The ArticlesListAdapter, reached through the HeaderViewListAdapter that
            // the list wraps it in, is then told to redraw.
            if (results != null && networkVideosMode && listNetworkVideos.getCount() > 0) {
                networkVideos.addAll(results.articles);
                ((ArticlesListAdapter) ((HeaderViewListAdapter) listNetworkVideos.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
                listNetworkVideos.onLoadMoreComplete();

                // Once the cache holds as many articles as pagination.total, the listener is
                // removed so no further page is requested. With a total of 23, pages of 10, 10 and
                // 3 bring the size to 23 and end paging.
                if (results.pagination != null && results.pagination.total == networkVideos.size()) {
                    listNetworkVideos.setOnLoadMoreListener(null);
                }
                trackPageViewMoreData();
            } else if (results != null && !networkVideosMode && listInterviewVideos.getCount() > 0) {
                interviewVideos.addAll(results.articles);
                ((ArticlesListAdapter) ((HeaderViewListAdapter) listInterviewVideos.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
                listInterviewVideos.onLoadMoreComplete();
                if (results.pagination != null && results.pagination.total == interviewVideos.size()) {
                    listInterviewVideos.setOnLoadMoreListener(null);
                }
                trackPageViewMoreData();
            } else {
                // First page for a tab, or a null replay: a non-null result replaces that tab's
                // cache outright.
                if (results != null) {
                    if (networkVideosMode) {
                        networkVideos = results.articles;
                        if (results.pagination != null && results.pagination.total == networkVideos.size()) {
                            listNetworkVideos.setOnLoadMoreListener(null);
                        }
                    } else {
                        interviewVideos = results.articles;
                        if (results.pagination != null && results.pagination.total == interviewVideos.size()) {
                            listInterviewVideos.setOnLoadMoreListener(null);
                        }
                    }
                }

                // A tab with no cached articles, whether it was never loaded or loaded empty,
                // shows the error view instead of a list.
                if ((networkVideosMode && (networkVideos == null || networkVideos.isEmpty())) || (!networkVideosMode && (interviewVideos == null || interviewVideos.isEmpty()))) {
                    showErrorView();
                } else {
                    trackPageView();
                    // A null replay while the list's adapter already has rows keeps that adapter;
                    // the load-more state is closed and refreshTabs shows the right list.
                    // Otherwise a new ArticlesListAdapter is built over the cache, with this
                    // fragment as the row click listener that onClick serves.
                    if (results == null && ((networkVideosMode && listNetworkVideos.getAdapter() != null && listNetworkVideos.getAdapter().getCount() > 0) || (!networkVideosMode && listInterviewVideos.getAdapter() != null && listInterviewVideos.getAdapter().getCount() > 0))) {
                        if (networkVideosMode) {
                            listNetworkVideos.onLoadMoreComplete();
                        } else {
                            listInterviewVideos.onLoadMoreComplete();
                        }
                        refreshTabs();
                    } else {
                        if (networkVideosMode) {
                            listNetworkVideos.setAdapter(new ArticlesListAdapter(getActivity().getBaseContext(), R.layout.fragment_videos_list_item, networkVideos, this));
                        } else {
                            listInterviewVideos.setAdapter(new ArticlesListAdapter(getActivity().getBaseContext(), R.layout.fragment_videos_list_item, interviewVideos, this));
                        }
                    }
                }
            }
        }
    }

    /**
     * Each tab's downloads answer through their own delegate, so a page lands in the list of the
     * tab that asked for it, even when the other tab shows by then.
     */
    private class TabDelegate implements DownloadDelegate {
        /**
         * Which tab this delegate's results belong to, fixed at construction; true means the
         * network tab.
         */
        private final boolean network;

        TabDelegate(boolean network) {
            this.network = network;
        }

        @Override
        public void downloadComplete(Articles results) {
            // The shown tab is saved and the flag is pointed at this delegate's tab, so
            // downloadComplete files the result into that tab's list and cache; afterwards the
            // flag is restored.
            boolean shown = networkVideosMode;
            networkVideosMode = network;
            VideosFragment.this.downloadComplete(results);
            networkVideosMode = shown;
            // While the flag was swapped, downloadComplete may have called refreshTabs for the
            // hidden tab. Refreshing again after the restore puts the markers, the visible list
            // and subSection back on the shown tab.
            if (shown != network) refreshTabs();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is no parent to inflate into, so no view is made; attachToRoot
        // is false because the framework attaches the returned view itself.
        if (container == null) {
            return null;
        }

        return inflater.inflate(R.layout.fragment_videos, container, false);
    }

    @Override
    public void onClick(View v) {
        // Tag format: "<action>-<position>"
        String[] attrs = TextUtils.split((String) v.getTag(), "-");
        // The tag must hold the action name, a dash, then a decimal position.
        int position = Integer.valueOf(attrs[1]);
        String type = attrs[0];

        // The position is looked up in the shown tab's cache, the same list that downloadComplete
        // built the shown adapter over.
        if ((networkVideosMode && position <= networkVideos.size()) || (!networkVideosMode && position <= interviewVideos.size())) {
            Article article = networkVideosMode ? networkVideos.get(position) : interviewVideos.get(position);

            // Actions are matched by substring. An action containing "video" plays the article if
            // it has a video URL and otherwise shows an alert. One containing "share" hands the
            // article to sharing, and anything else is only logged.
            if (type.contains("video")) {
                if (article.hasVideo()) {
                    trackVideo(article.title, article.media.video.directUrl);
                    MainActivity.instance.playVideo(article);
                } else {
                    Helper.ShowAlert(getActivity(), R.string.no_video);
                }
            } else if (type.contains("share")) {
                MainActivity.instance.share(article);
            } else {
                Log.v("Muzika", "Click with no action from " + type);
            }
        }
    }

}
