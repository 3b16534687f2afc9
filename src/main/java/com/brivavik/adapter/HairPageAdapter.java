package com.brivavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivavik.R;
import com.brivavik.model.HairPageModel;

import java.util.ArrayList;

/**
 * One row per HairPageModel, showing its name.
 */
public class HairPageAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<HairPageModel> mItems;

	public HairPageAdapter(Context context, ArrayList<HairPageModel> items) {
		mContext = context;
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.hair_page_row, parent, false);
		}
		((TextView) convertView.findViewById(R.id.hairRowName)).setText(mItems.get(position).getName());
		return convertView;
	}
}
