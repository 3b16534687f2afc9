/*
 * Shows the terms screen or the privacy policy, chosen by an int type that newInstanceForType
 * stores in the fragment's arguments and onCreate reads back. For PRIVACY, onCreateView hides the
 * terms section and loads an HTML string resource into a WebView added at runtime. For TERMS, the
 * inflated layout is shown unchanged.
 */
package com.brivavik.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.brivavik.R;

/**
 * Shows either the terms layout or the privacy policy, depending on a type fixed at creation
 * through the arguments bundle.
 */
public class TermsFragment extends Fragment {
	private View rootView;
    private static final String TERMS_TYPE = "terms_type";

    private int type;

    public static final int TERMS = 0;
    public static final int PRIVACY = 1;

    /**
     * Storing the type in the arguments bundle, not a field, lets the platform restore it when it
     * recreates the fragment.
     */
    public static TermsFragment newInstanceForType(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt(TERMS_TYPE, type);
        TermsFragment termsFragment = new TermsFragment();
        termsFragment.setArguments(bundle);
        return termsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set by newInstanceForType; getArguments() is null for an instance
        // built with the plain constructor.
        type = getArguments().getInt(TERMS_TYPE);
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.terms, null);

        // Only PRIVACY changes the layout, so TERMS and any other value leave the inflated terms
        // section visible.
        if (type == PRIVACY) {
            rootView.findViewById(R.id.termsLinearLayout).setVisibility(View.GONE);
            WebView webView = new WebView(getActivity());
            webView.setVerticalScrollBarEnabled(false);
            rootView.findViewById(R.id.insetWebView).setVisibility(View.VISIBLE);
            ((LinearLayout) rootView.findViewById(R.id.insetWebView)).addView(webView);
            // The asset base URL lets relative references inside the HTML string resolve against
            // the app's assets folder.
            webView.loadDataWithBaseURL("file:///android_asset/", getString(R.string.privacy_policy), "text/html", "utf-8", null);
            webView.setFocusable(false);

        }

        return rootView;

	}

}
