/*
 * Pager adapter for the highlights carousel. Each page inflates the given layout, gets its article
 * bound by ArticleBinder with the shared click listener, and is itself the key the pager holds, so
 * instantiateItem, destroyItem and isViewFromObject all deal in the same view.
 */
package pt.sapo.android.muzika.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import pt.sapo.android.muzika.R;
import pt.sapo.android.muzika.models.Article;
import pt.sapo.android.muzika.ui.ArticleBinder;

/**
 * Highlight pages; each page's click tags carry the highlight prefix and the page index.
 */
public class ArticleHighlightsAdapter extends PagerAdapter {

	private List<Article> articles;
	private int layout;
	private View.OnClickListener onClickListener;

	public ArticleHighlightsAdapter(List<Article> articles, int layout, View.OnClickListener onClickListener) {
		this.articles = articles;
		this.layout = layout;
		this.onClickListener = onClickListener;
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated without attaching, so it can be added once below and returned as the page key.
		View view = LayoutInflater.from(container.getContext()).inflate(layout, container, false);
		ArticleBinder.Bind(articles.get(position), view, onClickListener, container.getContext().getString(R.string.highlightTag), position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The key is the page view, so removing it undoes the addView in instantiateItem.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
