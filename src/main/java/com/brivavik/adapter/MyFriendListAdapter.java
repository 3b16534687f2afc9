/*
 * Lists contacts through mShown, a list of positions into the full contact list, so filtering only
 * swaps that index list and never touches the contacts. Ticks live in the static itemChecked,
 * indexed by full-list position. Each row's checkbox carries that position as its tag, so a click
 * writes the right slot after filtering or recycling. getFilter rebuilds mShown from the typed
 * text and redraws.
 */
package com.brivavik.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivavik.R;
import com.brivavik.model.ContactsModel;

import java.util.ArrayList;

/**
 * Contact rows (photo, name, number, tick) for the invite screen. itemChecked[i] is the tick of
 * contact i of the full list, whatever the filter shows. The filter keeps contacts whose name or
 * number contains the typed text, ignoring case.
 */
public class MyFriendListAdapter extends BaseAdapter implements Filterable {

	/**
	 * Static, so other code can read the ticks without holding the adapter; each new adapter
	 * replaces it with an all-false array sized to its own contacts.
	 */
	public static boolean[] itemChecked = new boolean[0];

	private Context mContext;
	private ArrayList<ContactsModel> mContacts;
	/** Indexes into mContacts of the rows shown. */
	private ArrayList<Integer> mShown = new ArrayList<Integer>();

	public MyFriendListAdapter(Context context, ArrayList<ContactsModel> contacts) {
		mContext = context;
		mContacts = contacts;
		itemChecked = new boolean[contacts.size()];
		for (int i = 0; i < contacts.size(); i++) {
			mShown.add(i);
		}
	}

	@Override
	public int getCount() {
		return mShown.size();
	}

	@Override
	public Object getItem(int position) {
		return mContacts.get(mShown.get(position));
	}

	@Override
	public long getItemId(int position) {
		// Returns the full-list position, so a contact keeps its id however the filter moves it on
		// screen.
		return mShown.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.my_friend_row, parent, false);
			// Added once per inflated row; it takes the slot from the tag set on each bind, so a
			// recycled checkbox writes the contact it now shows.
			convertView.findViewById(R.id.friendCheckBox).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemChecked[(Integer) v.getTag()] = ((CheckBox) v).isChecked();
				}
			});
		}
		final int index = mShown.get(position);
		ContactsModel contact = mContacts.get(index);
		((TextView) convertView.findViewById(R.id.friendName)).setText(
				contact.getFname() != null ? contact.getFname() : contact.getPhoneNumber());
		((TextView) convertView.findViewById(R.id.friendNumber)).setText(contact.getPhoneNumber());
		// The photo file is decoded on every bind; a null path or a file that cannot be decoded
		// leaves the default user image.
		Bitmap photo = contact.getPhotoPath() == null ? null : BitmapFactory.decodeFile(contact.getPhotoPath());
		ImageView photoView = (ImageView) convertView.findViewById(R.id.friendPhoto);
		if (photo != null) {
			photoView.setImageBitmap(photo);
		} else {
			photoView.setImageResource(R.drawable.user);
		}
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.friendCheckBox);
		checkBox.setTag(index);
		// Set after the tag, so the checkbox shows the stored tick; setChecked from code does not
		// fire the click listener, so it cannot overwrite the slot.
		checkBox.setChecked(itemChecked[index]);
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				String text = constraint == null ? "" : constraint.toString().trim().toLowerCase();
				ArrayList<Integer> found = new ArrayList<Integer>();
				for (int i = 0; i < mContacts.size(); i++) {
					ContactsModel contact = mContacts.get(i);
					// Empty text keeps every contact. Otherwise a contact with a null name can
					// still match on its number, so typing "98" keeps any contact whose name or
					// number contains 98.
					if (text.length() == 0 || contains(contact.getFname(), text) || contains(contact.getPhoneNumber(), text)) {
						found.add(i);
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
				// Runs on the UI thread after filtering, so mShown is replaced there before the
				// redraw.
				mShown = (ArrayList<Integer>) results.values;
				notifyDataSetChanged();
			}
		};
	}

	private static boolean contains(String value, String text) {
		return value != null && value.toLowerCase().contains(text);
	}
}
