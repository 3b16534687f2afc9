package com.brivavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivavik.R;
import com.brivavik.model.UserAddressModel;

import java.util.ArrayList;

/**
 * The user's saved addresses, one row each: the address and its landmark.
 */
public class BookAddressListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<UserAddressModel> mAddresses;

	public BookAddressListAdapter(Context context, ArrayList<UserAddressModel> addresses) {
		mContext = context;
		mAddresses = addresses;
	}

	@Override
	public int getCount() {
		return mAddresses.size();
	}

	@Override
	public Object getItem(int position) {
		return mAddresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.book_address_row, parent, false);
		}
		UserAddressModel address = mAddresses.get(position);
		((TextView) convertView.findViewById(R.id.addressRowText)).setText(address.getAddress());
		((TextView) convertView.findViewById(R.id.addressRowLandmark)).setText(address.getLandmark());
		return convertView;
	}
}
