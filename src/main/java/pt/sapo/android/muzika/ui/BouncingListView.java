package pt.sapo.android.muzika.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView that asks its listener for more rows when it is scrolled to its last row. Its footer,
 * always there and never clickable, shows a spinner while a load is running.
 */
public class BouncingListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	private OnLoadMoreListener onLoadMoreListener;
	private boolean loading;
	/**
	 * The item count when more was last asked for: a load that failed is not asked for again,
	 * frame after frame, until rows come or the user drags the list.
	 */
	private int askedAt = -1;
	private final ProgressBar footer;

	public BouncingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new ProgressBar(context);
		footer.setIndeterminate(true);
		footer.setVisibility(View.GONE);
		// The footer is added before any adapter is set. isSelectable false keeps it from clicks.
		addFooterView(footer, null, false);
		setFooterDividersEnabled(false);
		// super is called because this view is its own scroll listener; a later
		// setOnScrollListener would replace it and stop paging.
		super.setOnScrollListener(this);
	}

	/**
	 * A null listener ends the paging.
	 */
	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.onLoadMoreListener = onLoadMoreListener;
		if (onLoadMoreListener == null)
			onLoadMoreComplete();
	}

	public void onLoadMoreComplete() {
		// The owner calls this when a load ends, whether or not rows came.
		loading = false;
		footer.setVisibility(View.GONE);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// the footer is the last item, so the last row shows when the footer does
		boolean atEnd = visibleItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
		// The count check skips a list with only header and footer. For example, no rows and one
		// footer gives 1 == 0 + 1, so nothing is asked.
		if (atEnd && !loading && totalItemCount != askedAt && onLoadMoreListener != null && getAdapter() != null && getAdapter().getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
			// New rows change totalItemCount, which allows the next ask.
			askedAt = totalItemCount;
			loading = true;
			footer.setVisibility(View.VISIBLE);
			onLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// a list already at its end does not move, so the drag itself asks again
		if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
			askedAt = -1;
			// getCount includes header and footer, matching totalItemCount in onScroll.
			onScroll(this, getFirstVisiblePosition(), getChildCount(), getCount());
		}
	}
}
