/*
 * Builds the settings menu inside the dashboard and swaps the dashboard's content area to the
 * screen for whichever entry is tapped. onCreateView inflates the layout, checks the stored
 * Facebook ID to decide whether password change is offered, and registers this fragment as the
 * click listener. onClick then sets the host activity's title and replaces the content frame with
 * a new profile, password, terms, help or privacy fragment. The host must be a DashboardActivity
 * with a view whose id is dash_content_frame.
 */
package com.brivavik.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.brivavik.R;
import com.brivavik.activities.DashboardActivity;
import com.brivavik.constants.SharedPref;
import com.brivavik.constants.VcApplicationContext;

public class SettingsFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    TextView mEditProfile, mChangePwd, mTerms, mHelp;
    /**
     * True when a Facebook ID is stored; set only in onCreateView and never reset to false.
     */
    boolean isFacebook = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout parameters from any container are not applied to
        // the root view.
        View rootView = inflater.inflate(R.layout.activity_settings, null);
        mEditProfile = (TextView) rootView.findViewById(R.id.textProfile);

        SharedPref pref = new SharedPref(VcApplicationContext.getInstance());

        // A non-null, non-empty Facebook ID marks the user as signed in through Facebook;
        // getFacebookID is read twice, once for the null check and once for the emptiness check.
        if (pref.getFacebookID() != null && !pref.getFacebookID().equalsIgnoreCase("")) {
            isFacebook = true;
        }
        mChangePwd = (TextView) rootView.findViewById(R.id.textChangePassword);
        mTerms = (TextView) rootView.findViewById(R.id.textTerms);
        mHelp = (TextView) rootView.findViewById(R.id.textHelp);
        mEditProfile.setOnClickListener(this);

        // Facebook users get no listener on the change-password entry, so tapping it does nothing;
        // the entry is recolored with the background color resource instead.
        if (!isFacebook) {
            mChangePwd.setOnClickListener(this);
        } else {
            mChangePwd.setTextColor(getResources().getColor(R.color.background));

        }
        mTerms.setOnClickListener(this);
        mHelp.setOnClickListener(this);
        TextView privacyPolicyTextView = (TextView) rootView.findViewById(R.id.privacyPolicyTextView);
        privacyPolicyTextView.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }


    @Override
    public void onClick(View view) {
        // One transaction is begun before the switch, and each matched case commits it after
        // replacing dash_content_frame. No case adds it to the back stack. The cast to
        // DashboardActivity throws ClassCastException if the host is any other activity.
        FragmentTransaction trans=getActivity().getSupportFragmentManager().beginTransaction();
        switch (view.getId()) {
            case R.id.textProfile:
                    ((DashboardActivity) getActivity()).setTitle("Profile");
                    ProfileFragment profileFrag = new ProfileFragment();
                    trans.replace(R.id.dash_content_frame, profileFrag);
                    trans.commit();
                break;
            case R.id.textChangePassword:
                    ((DashboardActivity) getActivity()).setTitle("Change Password");
                    ChangePasswordFragment changePwdFrag = new ChangePasswordFragment();
                    trans.replace(R.id.dash_content_frame, changePwdFrag);
                    trans.commit();
                break;
            case R.id.textTerms:
                    ((DashboardActivity) getActivity()).setTitle("Terms & Conditions");
                    // Terms and privacy share TermsFragment, and the type constant passed here
                    // picks what it shows.
                    TermsFragment termsfrag = TermsFragment.newInstanceForType(TermsFragment.TERMS);
                    trans.replace(R.id.dash_content_frame, termsfrag);
                    trans.commit();
                break;
            case R.id.textHelp:
                    ((DashboardActivity) getActivity()).setTitle("Help & Support");
                    HelpFragment helpfrag = new HelpFragment();
                    trans.replace(R.id.dash_content_frame, helpfrag);
                    trans.commit();
                break;
            case R.id.privacyPolicyTextView:
                ((DashboardActivity) getActivity()).setTitle("Privacy Policy");
                TermsFragment privacyFrag = TermsFragment.newInstanceForType(TermsFragment.PRIVACY);
                trans.replace(R.id.dash_content_frame, privacyFrag);
                trans.commit();
            default:
                break;
        }

    }
}
