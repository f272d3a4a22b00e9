/*
 * Wraps the platform PopupMenu and passes its menu and clicked items on as ActionBarSherlock's
 * Menu and MenuItem.
 */
package com.actionbarsherlock.widget;

import android.content.Context;
import android.view.View;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Stand-in for ActionBarSherlock's PopupMenu, which its served 4.4.0 release lacks: the platform's
 * PopupMenu, with its menu and items seen through ActionBarSherlock's Menu and MenuItem.
 */
public class PopupMenu {

	public interface OnMenuItemClickListener {
		public boolean onMenuItemClick(MenuItem item);
	}

	public interface OnDismissListener {
		public void onDismiss(PopupMenu menu);
	}

	private final android.widget.PopupMenu popup;
	private final MenuWrapper menu;

	public PopupMenu(Context context, View anchor) {
		popup = new android.widget.PopupMenu(context, anchor);
		menu = new MenuWrapper(popup.getMenu());
	}

	public Menu getMenu() {
		return menu;
	}

	public void setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
		popup.setOnMenuItemClickListener(new android.widget.PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(android.view.MenuItem item) {
				return listener.onMenuItemClick(menu.findItem(item));
			}
		});
	}

	public void setOnDismissListener(final OnDismissListener listener) {
		popup.setOnDismissListener(new android.widget.PopupMenu.OnDismissListener() {
			@Override
			public void onDismiss(android.widget.PopupMenu platformMenu) {
				listener.onDismiss(PopupMenu.this);
			}
		});
	}

	public void show() {
		popup.show();
	}
}
