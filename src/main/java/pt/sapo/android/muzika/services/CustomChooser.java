package pt.sapo.android.muzika.services;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

public class CustomChooser {

	public CustomChooser(Activity activity, List<ResolveInfo> apps, List<Intent> intents, int requestCode) {
	}
}
