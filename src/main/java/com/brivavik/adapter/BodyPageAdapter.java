/*
 * Binds a list of ServiceModel rows to body_page_row views and keeps, beside them, the array of
 * ticks that the caller passes in and reads back. On a tap the screen calls itemclicked, which
 * flips one tick and redraws; getCheckedCount and getCheckArray then report the selection. The
 * array is held by reference, not copied, so the caller and the adapter see the same ticks.
 */
package com.brivavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brivavik.R;
import com.brivavik.model.ServiceModel;

import java.util.ArrayList;

/**
 * Service rows of a category: a tick, the name, the price and the time. checked[i] is the tick
 * of row i; the screen flips it through itemclicked.
 */
public class BodyPageAdapter extends ArrayAdapter<ServiceModel> {

	/**
	 * Must have at least one slot per service, since getView indexes it by row position.
	 */
	private boolean[] mChecked;

	public BodyPageAdapter(Context context, ArrayList<ServiceModel> services, boolean[] checked) {
		super(context, R.layout.body_page_row, services);
		mChecked = checked;
	}

	public int getCheckedCount() {
		int count = 0;
		// Counts the true slots across the whole array, so for ticks {true, false, true} it
		// returns 2.
		for (boolean checked : mChecked) {
			if (checked) {
				count++;
			}
		}
		return count;
	}

	public boolean[] getCheckArray() {
		return mChecked;
	}

	public void itemclicked(int position) {
		mChecked[position] = !mChecked[position];
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.body_page_row, parent, false);
		}
		ServiceModel service = getItem(position);
		((CheckBox) convertView.findViewById(R.id.bookCheckBox)).setChecked(mChecked[position]);
		((TextView) convertView.findViewById(R.id.bodyServiceName)).setText(service.getServiceName());
		((TextView) convertView.findViewById(R.id.bodyServicePrice)).setText(
				getContext().getString(R.string.adapters_price, service.getPrice()));
		((TextView) convertView.findViewById(R.id.bodyServiceTime)).setText(
				getContext().getString(R.string.adapters_minutes, service.getTime()));
		return convertView;
	}
}
