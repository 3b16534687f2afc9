/*
 * Builds each drawer row from a key: the label comes from LABELS at the position of the lowercased
 * key in KEYS, and falls back to the key itself. Every row carries an invite panel whose two
 * buttons open the contact picker or a share chooser holding the store link. The panel shows only
 * on the row whose key is exactly "invitefriends", and only while mInviteVisible is set.
 */
package com.brivavik.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brivavik.R;
import com.brivavik.activities.MobileContactRetriever;
import com.brivavik.settings.ApplicationSettings;

import java.util.Arrays;

/**
 * Rows of the navigation drawer, one per key. The "invitefriends" row also holds the invite
 * choices (contacts, share the store link), shown only after setVisible().
 */
public class LeftDrawerAdapter extends ArrayAdapter<String> {

	private static final String[] KEYS = { "home", "notification", "gallery",
			"activebooking", "history", "invitefriends", "settings", "feedback", "logout" };
	private static final String[] LABELS = { "Home", "Notifications", "Gallery",
			"Active Booking", "Booking History", "Invite Friends", "Settings", "Feedback", "Logout" };

	/**
	 * Read only when a row is bound, so after setVisible or setInVisible the list must be redrawn,
	 * for example by notifyDataSetChanged, before rows already on screen change.
	 */
	private boolean mInviteVisible = false;

	public LeftDrawerAdapter(Context context, String[] items) {
		super(context, R.layout.left_drawer_row, items);
	}

	public void setVisible() {
		mInviteVisible = true;
	}

	public void setInVisible() {
		mInviteVisible = false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.left_drawer_row, parent, false);
			// Listeners are attached once, when a row is first inflated, because they do not
			// depend on the row's position and stay valid when the row is recycled.
			convertView.findViewById(R.id.drawerInviteContacts).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getContext().startActivity(new Intent(getContext(), MobileContactRetriever.class));
				}
			});
			convertView.findViewById(R.id.drawerInviteShare).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent share = new Intent(Intent.ACTION_SEND);
					share.setType("text/plain");
					share.putExtra(Intent.EXTRA_TEXT, ApplicationSettings.MARKET_URL);
					getContext().startActivity(Intent.createChooser(share, getContext().getString(R.string.invite_share)));
				}
			});
		}
		String key = getItem(position);
		int index = Arrays.asList(KEYS).indexOf(key.toLowerCase());
		((TextView) convertView.findViewById(R.id.drawerRowTitle)).setText(index < 0 ? key : LABELS[index]);
		// This test compares the key exactly, so a key of "InviteFriends" still gets its label
		// from LABELS but never shows the panel.
		convertView.findViewById(R.id.drawerInviteLayout).setVisibility(
				mInviteVisible && "invitefriends".equals(key) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
