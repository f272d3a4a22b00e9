/*
 * Pager adapter over the photos of one article's gallery. Each page inflates the full-screen item
 * layout, gets a position-based tag and the shared click listener, and starts its own image load.
 * The page view doubles as the key the pager tracks.
 */
package pt.sapo.android.muzika.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import pt.sapo.android.muzika.R;
import pt.sapo.android.muzika.models.Article;
import pt.sapo.android.muzika.models.Image;
import pt.sapo.android.muzika.providers.AsyncBitmapProvider;

/**
 * One full-screen page per gallery photo; a tap on a page goes to the given listener.
 */
public class FullScreenImageAdapter extends PagerAdapter {

	private Context context;
	private List<Image> photos;
	private View.OnClickListener onClickListener;

	public FullScreenImageAdapter(Context context, Article article, View.OnClickListener onClickListener) {
		this.context = context;
		// The article must have media with a gallery, or this line throws.
		this.photos = article.media.gallery.photos;
		this.onClickListener = onClickListener;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.fragment_fullscreen_image_item, container, false);
		// FullScreenImageFragment finds a page by this tag to show or hide its gradient
		view.setTag(2131034259 + position);
		view.setOnClickListener(onClickListener);
		// A new provider for each page loads the photo at that page's path into the page's image
		// view.
		new AsyncBitmapProvider((ImageView) view.findViewById(R.id.image), photos.get(position).path).execute();
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Page views are their own keys, so the object is the view to remove.
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
