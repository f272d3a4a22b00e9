/*
 * Stores scheduled ids as one comma-joined string in the app's private preferences. It adds each
 * id only once and can check whether an id is present.
 */
package pt.sapo.android.muzika.providers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pt.sapo.android.muzika.MainActivity;
import pt.sapo.android.muzika.R;
import pt.sapo.android.muzika.utils.Helper;

public class SharedStorage 
{
	private static SharedPreferences _preferences;
	
	private static String SCHEDULE_IDS = "ids";
	
	/**
	 * Created lazily from MainActivity.instance and cached, so that activity must exist before the
	 * first call.
	 */
	private static SharedPreferences Preferences()
	{
		if(_preferences != null)
		{
			return _preferences;
		}
		
		_preferences = MainActivity.instance.getSharedPreferences(MainActivity.instance.getString(R.string.app_name), Context.MODE_PRIVATE);
		
		return _preferences;
	}
	
	public static void AddScheduledId(String id)
	{
		List<String> list = new ArrayList<String>();
		// With nothing stored, splitting the empty default gives one empty entry, and that entry
		// stays in the list passed to Helper.implode.
		list.addAll(Arrays.asList(Preferences().getString(SCHEDULE_IDS, "").split(",")));
		
		if(!list.contains(id))
		{
			list.add(id);
			Preferences().edit().putString(SCHEDULE_IDS, Helper.implode(list)).commit();
		}
	}

	public static boolean ScheduledIdExists(String id)
	{
		List<String> list = Arrays.asList(Preferences().getString(SCHEDULE_IDS, "").split(","));				
		return list.contains(id);
	}
}
