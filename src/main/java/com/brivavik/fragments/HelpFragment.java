/*
 * Shows the static help layout and nothing else.
 */
package com.brivavik.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivavik.R;

/**
 * Static help text with the customer care number.
 */
public class HelpFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root parameters are not applied against the
        // container.
        return inflater.inflate(R.layout.fragment_help, null);
    }
}
