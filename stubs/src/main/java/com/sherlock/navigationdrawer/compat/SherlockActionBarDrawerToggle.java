package com.sherlock.navigationdrawer.compat;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.actionbarsherlock.view.MenuItem;

/**
 * Stand-in for the navigation drawer toggle of ActionBarSherlock apps (not served by any registry):
 * support-v4's ActionBarDrawerToggle, which also draws the indicator or the back arrow, plus the
 * onOptionsItemSelected that takes ActionBarSherlock's MenuItem.
 */
public class SherlockActionBarDrawerToggle extends android.support.v4.app.ActionBarDrawerToggle {

	private final DrawerLayout drawerLayout;

	public SherlockActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
			int openDrawerContentDescRes, int closeDrawerContentDescRes) {
		super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
		this.drawerLayout = drawerLayout;
	}

	/**
	 * The home item opens or closes the drawer while the drawer indicator shows.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item != null && item.getItemId() == android.R.id.home && isDrawerIndicatorEnabled()) {
			if (drawerLayout.isDrawerVisible(GravityCompat.START))
				drawerLayout.closeDrawer(GravityCompat.START);
			else
				drawerLayout.openDrawer(GravityCompat.START);
			return true;
		}
		return false;
	}
}
