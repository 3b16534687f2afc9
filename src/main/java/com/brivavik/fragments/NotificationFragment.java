/*
 * Reads all stored notification messages from the local database when the view is created and
 * lists them as plain text rows.
 */
package com.brivavik.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brivavik.R;
import com.brivavik.database.VcDatabaseQuery;

/**
 * Lists the messages stored in the notification table, one row each.
 */
public class NotificationFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notification, null);
        ListView list = (ListView) rootView.findViewById(R.id.notificationList);
        // The empty view appears when the database returns no messages.
        list.setEmptyView(rootView.findViewById(R.id.notificationEmpty));
        // The query runs on the main thread once per view creation. Notifications stored
        // afterwards appear only after the view is recreated.
        list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1,
                new VcDatabaseQuery().getNotifications()));
        return rootView;
    }
}
