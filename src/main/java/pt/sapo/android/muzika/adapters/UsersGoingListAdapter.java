/*
 * Adapter over Facebook user ids: each item is the id string, and each view is a
 * ProfilePictureView showing that user.
 */
package pt.sapo.android.muzika.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.facebook.widget.ProfilePictureView;

import java.util.List;

/**
 * The Facebook profile picture of each user going, for the users-going row.
 */
public class UsersGoingListAdapter extends BaseAdapter {

	private Context context;
	private List<String> userIds;

	public UsersGoingListAdapter(Context context, List<String> userIds) {
		this.context = context;
		this.userIds = userIds;
	}

	@Override
	public int getCount() {
		return userIds.size();
	}

	@Override
	public Object getItem(int position) {
		return userIds.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is; only its profile id changes for each row.
		ProfilePictureView view = convertView != null ? (ProfilePictureView) convertView : new ProfilePictureView(context);
		view.setProfileId(userIds.get(position));
		return view;
	}
}
