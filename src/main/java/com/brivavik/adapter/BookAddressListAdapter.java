/*
 * Shows each UserAddressModel of the given list as a book_address_row view with its address and
 * landmark texts. A recycled row is reused as it is, and only its two texts are set again, so the
 * row layout must hold both TextViews.
 */
package com.brivavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivavik.R;
import com.brivavik.model.UserAddressModel;

import java.util.ArrayList;

/**
 * The user's saved addresses, one row each: the address and its landmark.
 */
public class BookAddressListAdapter extends ArrayAdapter<UserAddressModel> {

	public BookAddressListAdapter(Context context, ArrayList<UserAddressModel> addresses) {
		super(context, R.layout.book_address_row, addresses);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.book_address_row, parent, false);
		}
		UserAddressModel address = getItem(position);
		((TextView) convertView.findViewById(R.id.addressRowText)).setText(address.getAddress());
		((TextView) convertView.findViewById(R.id.addressRowLandmark)).setText(address.getLandmark());
		return convertView;
	}
}
