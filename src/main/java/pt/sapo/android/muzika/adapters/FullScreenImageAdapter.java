package pt.sapo.android.muzika.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import pt.sapo.android.muzika.models.Article;

public class FullScreenImageAdapter extends PagerAdapter {

	public FullScreenImageAdapter(Context context, Article article, View.OnClickListener onClickListener) {
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
