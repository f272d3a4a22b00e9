package pt.sapo.android.muzika.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import pt.sapo.android.muzika.models.Image;

public class PhotoListAdapter extends BaseAdapter {

	public PhotoListAdapter(Context context, List<Image> photos, int itemWidth) {
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
