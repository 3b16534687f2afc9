/*
 * Binds each HairPageModel to a hair_page_row view and sets only the row's name text from getName
 * on every bind, recycled rows included. Nothing else in the row is changed, so any other views in
 * the layout keep whatever they were inflated with.
 */
package com.brivavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivavik.R;
import com.brivavik.model.HairPageModel;

import java.util.ArrayList;

/**
 * One row per HairPageModel, showing its name.
 */
public class HairPageAdapter extends ArrayAdapter<HairPageModel> {

	public HairPageAdapter(Context context, ArrayList<HairPageModel> items) {
		super(context, R.layout.hair_page_row, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.hair_page_row, parent, false);
		}
		((TextView) convertView.findViewById(R.id.hairRowName)).setText(getItem(position).getName());
		return convertView;
	}
}
