/*
 * Fills a booking_list_row view for each BookingListModel, setting every field on each bind so a
 * recycled row never keeps the text of an earlier booking. An image id of 0 falls back to the
 * booking icon, and a null booking id or price gives an empty text instead of a formatted string.
 * The date and time are merged by the join helper.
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
import com.brivavik.model.BookingListModel;

import java.util.ArrayList;

/**
 * Booking rows: the facility's image and name, the booking id, date and time, and the price.
 * Fields a booking lacks are left blank.
 */
public class BookingListAdapter extends ArrayAdapter<BookingListModel> {

	public BookingListAdapter(Context context, ArrayList<BookingListModel> bookings) {
		super(context, R.layout.booking_list_row, bookings);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.booking_list_row, parent, false);
		}
		BookingListModel booking = getItem(position);
		((ImageView) convertView.findViewById(R.id.bookingRowImage)).setImageResource(
				booking.getImageId() != 0 ? booking.getImageId() : R.drawable.hair_icon_booking);
		((TextView) convertView.findViewById(R.id.bookingRowName)).setText(booking.getFacilityName());
		((TextView) convertView.findViewById(R.id.bookingRowId)).setText(booking.getBookingID() == null
				? "" : getContext().getString(R.string.adapters_booking_id, booking.getBookingID()));
		((TextView) convertView.findViewById(R.id.bookingRowDate)).setText(
				join(booking.getBookedDate(), booking.getBookedTime()));
		((TextView) convertView.findViewById(R.id.bookingRowPrice)).setText(booking.getPrice() == null
				? "" : getContext().getString(R.string.adapters_price, booking.getPrice()));
		return convertView;
	}

	/**
	 * Joins two optional parts with one space and drops any null part: "A" and "B" give "A B", "A"
	 * and null give "A", and two nulls give the empty string.
	 */
	private static String join(String first, String second) {
		if (first == null) {
			return second == null ? "" : second;
		}
		return second == null ? first : first + " " + second;
	}
}
