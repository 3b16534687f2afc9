package com.brivavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivavik.R;
import com.brivavik.model.BookingListModel;

import java.util.ArrayList;

/**
 * Booking rows: the facility's image and name, the booking id, date and time, and the price.
 * Fields a booking lacks are left blank.
 */
public class BookingListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<BookingListModel> mBookings;

	public BookingListAdapter(Context context, ArrayList<BookingListModel> bookings) {
		mContext = context;
		mBookings = bookings;
	}

	@Override
	public int getCount() {
		return mBookings.size();
	}

	@Override
	public Object getItem(int position) {
		return mBookings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.booking_list_row, parent, false);
		}
		BookingListModel booking = mBookings.get(position);
		((ImageView) convertView.findViewById(R.id.bookingRowImage)).setImageResource(
				booking.getImageId() != 0 ? booking.getImageId() : R.drawable.hair_icon_booking);
		((TextView) convertView.findViewById(R.id.bookingRowName)).setText(booking.getFacilityName());
		((TextView) convertView.findViewById(R.id.bookingRowId)).setText(booking.getBookingID() == null
				? "" : mContext.getString(R.string.adapters_booking_id, booking.getBookingID()));
		((TextView) convertView.findViewById(R.id.bookingRowDate)).setText(
				join(booking.getBookedDate(), booking.getBookedTime()));
		((TextView) convertView.findViewById(R.id.bookingRowPrice)).setText(booking.getPrice() == null
				? "" : mContext.getString(R.string.adapters_price, booking.getPrice()));
		return convertView;
	}

	private static String join(String first, String second) {
		if (first == null) {
			return second == null ? "" : second;
		}
		return second == null ? first : first + " " + second;
	}
}
