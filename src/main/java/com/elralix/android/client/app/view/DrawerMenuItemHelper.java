/*
 * Builds one navigation drawer menu row: the constructor inflates the row layout and injects its
 * icon and title views. bind then fills them and sets the click listener, returning the row for
 * the caller to add.
 */
package com.elralix.android.client.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.elralix.xgps.client.app.R;

public class DrawerMenuItemHelper {
	@InjectView(R.id.navigationDrawerItemIcon)
	protected ImageView icon;
	@InjectView(R.id.navigationDrawerItemTitle)
	protected TextView title;

	private final View rootView;
	public DrawerMenuItemHelper(Context ctx, ViewGroup parent) {
		// Inflated with the parent for layout params but not attached; the caller adds the view
		// that bind returns.
		this.rootView = LayoutInflater.from(ctx).inflate(R.layout.drawer_menu_item, parent, false);
		ButterKnife.inject(this, rootView);
	}

	public View bind(final int icon, final int title, View.OnClickListener listener) {
		this.icon.setImageResource(icon);
		this.title.setText(title);
		this.rootView.setOnClickListener(listener);
		return rootView;
	}
}
