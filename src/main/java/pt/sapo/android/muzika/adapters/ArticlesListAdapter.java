package pt.sapo.android.muzika.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import pt.sapo.android.muzika.models.Article;
import pt.sapo.android.muzika.ui.ArticleBinder;

/**
 * Rows of the caller's own list, which later pages are appended to. ArticleBinder only ever hides
 * views, so every row is inflated fresh; click tags carry the row index.
 */
public class ArticlesListAdapter extends BaseAdapter {

	private Context context;
	private int layout;
	private List<Article> articles;
	private View.OnClickListener onClickListener;

	/**
	 * The list is held by reference, so appended rows show after notifyDataSetChanged.
	 */
	public ArticlesListAdapter(Context context, int layout, List<Article> articles, View.OnClickListener onClickListener) {
		this.context = context;
		this.layout = layout;
		this.articles = articles;
		this.onClickListener = onClickListener;
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public Object getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored because a recycled row could keep views hidden by an earlier
		// bind.
		View view = LayoutInflater.from(context).inflate(layout, parent, false);
		// A null prefix means list clicks carry only the row index, unlike highlight pages.
		ArticleBinder.Bind(articles.get(position), view, onClickListener, null, position);
		return view;
	}
}
