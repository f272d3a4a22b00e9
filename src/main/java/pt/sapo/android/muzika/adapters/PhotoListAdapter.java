/*
 * Grid adapter for a gallery's photos. It builds or reuses a square ImageView for each cell and
 * hands it, with the photo's path, to AsyncBitmapProviderThumbs, which loads the thumbnail.
 */
package pt.sapo.android.muzika.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import pt.sapo.android.muzika.models.Image;
import pt.sapo.android.muzika.providers.AsyncBitmapProviderThumbs;

/**
 * Square thumbnails of a gallery's photos, itemWidth on each side.
 */
public class PhotoListAdapter extends BaseAdapter {

	private Context context;
	private List<Image> photos;
	private int itemWidth;

	public PhotoListAdapter(Context context, List<Image> photos, int itemWidth) {
		this.context = context;
		this.photos = photos;
		this.itemWidth = itemWidth;
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	@Override
	public Object getItem(int position) {
		return photos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because this adapter only ever hands out ImageViews.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			// Size and scale type are set only on new views, because a recycled one keeps them.
			// With CENTER_CROP, a picture of any shape fills the square.
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemWidth));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// exec cancels an earlier load still running for a reused cell
		AsyncBitmapProviderThumbs.exec(imageView, photos.get(position).path);
		return imageView;
	}
}
