/*
 * Turns each category key of the grid into a label and an icon by looking up the lowercased key in
 * three parallel arrays. The position found in KEYS picks the entry at the same position in LABELS
 * and ICONS, so the three arrays must keep the same length and order. A key not in KEYS is shown
 * unchanged with the launcher icon.
 */
package com.brivavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivavik.R;

import java.util.Arrays;

/**
 * Cells of the dashboard's category grid: the category's icon and its display name. Keys the
 * adapter does not know (categories sent by the server) show their name and the app icon.
 */
public class DashboardAdapter extends ArrayAdapter<String> {

	private static final String[] KEYS = { "packages", "hair", "face", "waxing", "handandfeet",
			"makeup", "bleach", "threading", "bridal", "massage", "serviceformen", "yoga",
			"mehendi", "prepostnatal" };
	private static final String[] LABELS = { "Packages", "Hair", "Face", "Waxing", "Hand and Feet",
			"Makeup", "Bleach", "Threading", "Bridal", "Massage", "Services for Men", "Yoga",
			"Mehendi", "Hair & Chemical Treatment" };
	private static final int[] ICONS = { R.drawable.giftbox, R.drawable.hair, R.drawable.mirror,
			R.drawable.ic_wax, R.drawable.hand_and_feet, R.drawable.makeup1, R.drawable.ic_bleach,
			R.drawable.ic_threading, R.drawable.ic_bridal, R.drawable.massage,
			R.drawable.ic_services_men, R.drawable.ic_yoga, R.drawable.ic_mehendi, R.drawable.ic_natal };

	public DashboardAdapter(Context context, String[] items) {
		super(context, R.layout.dashboard_grid_item, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.dashboard_grid_item, parent, false);
		}
		String key = getItem(position);
		// Lowercasing makes "Hair" and "hair" both match position 1; a null key would throw here,
		// so every item must be non-null.
		int index = Arrays.asList(KEYS).indexOf(key.toLowerCase());
		((TextView) convertView.findViewById(R.id.dashGridText)).setText(index < 0 ? key : LABELS[index]);
		((ImageView) convertView.findViewById(R.id.dashGridImage)).setImageResource(
				index < 0 ? R.drawable.ic_launcher : ICONS[index]);
		return convertView;
	}
}
