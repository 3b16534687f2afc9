/*
 * Keeps a private copy of the given areas in mAll and shows mShown, which starts as that same list
 * and is replaced by each filter result. getView sets the name straight on the inflated view, so
 * the root of search_area_row must be a TextView or the cast fails. Item ids are positions in the
 * current filtered list, so they change as the text changes.
 */
package com.brivavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.brivavik.R;
import com.brivavik.model.SearchAreaModel;

import java.util.ArrayList;

/**
 * City or area names, each row a bare TextView (the screen casts the tapped row and reads its
 * text). The filter keeps names containing the typed text, ignoring case.
 */
public class SearchAreaAdapter extends BaseAdapter implements Filterable {

	private Context mContext;
	private ArrayList<SearchAreaModel> mAll;
	private ArrayList<SearchAreaModel> mShown;

	public SearchAreaAdapter(Context context, ArrayList<SearchAreaModel> items) {
		mContext = context;
		// Copied, so later changes to the caller's list do not reach the adapter or its filter.
		mAll = new ArrayList<SearchAreaModel>(items);
		mShown = mAll;
	}

	@Override
	public int getCount() {
		return mShown.size();
	}

	@Override
	public Object getItem(int position) {
		return mShown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.search_area_row, parent, false);
		}
		((TextView) convertView).setText(mShown.get(position).getName());
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				String text = constraint == null ? "" : constraint.toString().trim().toLowerCase();
				ArrayList<SearchAreaModel> found = new ArrayList<SearchAreaModel>();
				for (SearchAreaModel model : mAll) {
					// Empty text keeps every area that has a name, but an area with a null name
					// drops out after the first filter even though it was listed before; typing
					// "north" keeps both "North Park" and "Northgate".
					if (model.getName() != null && model.getName().toLowerCase().contains(text)) {
						found.add(model);
					}
				}
				FilterResults results = new FilterResults();
				results.values = found;
				results.count = found.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				mShown = (ArrayList<SearchAreaModel>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}
