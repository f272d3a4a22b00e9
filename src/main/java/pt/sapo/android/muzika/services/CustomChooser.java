/*
 * Builds and shows the share dialog as soon as it is constructed. An ArrayAdapter over the
 * resolved apps draws each row, and a pick records the app's package on MainActivity and starts
 * the intent at the same index. apps and intents must line up index by index, because the clicked
 * position picks from both.
 */
package pt.sapo.android.muzika.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import pt.sapo.android.muzika.MainActivity;
import pt.sapo.android.muzika.R;

/**
 * Share dialog: one row per app, with its icon and label, in the order of the intents; a pick
 * starts that app's own intent for a result.
 */
public class CustomChooser {

	public CustomChooser(final Activity activity, final List<ResolveInfo> apps, final List<Intent> intents, final int requestCode) {
		final PackageManager pm = activity.getPackageManager();
		// Dimensions come back in pixels as floats; the cast drops the fraction.
		final int iconSize = (int) activity.getResources().getDimension(R.dimen.chooserIconSize);
		final int padding = (int) activity.getResources().getDimension(R.dimen.paddingNormal);

		ArrayAdapter<ResolveInfo> adapter = new ArrayAdapter<ResolveInfo>(activity, android.R.layout.select_dialog_item, android.R.id.text1, apps) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The base adapter inflates or reuses the row and sets its text from the item's
				// toString. Both the icon and the text are replaced below, so a recycled row shows
				// nothing of its last app.
				TextView row = (TextView) super.getView(position, convertView, parent);
				ResolveInfo app = getItem(position);

				Drawable icon = app.loadIcon(pm);
				icon.setBounds(0, 0, iconSize, iconSize);
				row.setCompoundDrawables(icon, null, null, null);
				row.setCompoundDrawablePadding(padding);
				row.setText(app.loadLabel(pm));
				return row;
			}
		};

		new AlertDialog.Builder(activity)
				.setTitle(R.string.share)
				.setAdapter(adapter, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Kept for onActivityResult, which reports the channel the user chose.
						MainActivity.instance.sharePickedPackageName = apps.get(which).activityInfo.packageName;
						activity.startActivityForResult(intents.get(which), requestCode);
					}
				})
				.show();
	}
}
