/*
 * Lets the signed-in user change their password. onClick checks its conditions in order: both old
 * and new entered, new matches confirm, and device online. It then starts ChangePasswordAsyncTask
 * with the old password as params[0] and the new one as params[1]. The task reads the login id
 * from SharedPref on the background thread and sends all three to the backend. The result is shown
 * as a toast, and the fields are cleared only on success.
 */
package com.brivavik.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brivavik.R;
import com.brivavik.constants.AppStatus;
import com.brivavik.constants.SharedPref;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.webservices.RestWebServices;
import com.brivavik.webservices.ToastHelper;

/**
 * Old, new and confirmed password; the change is made on the backend for the signed-in user.
 */
public class ChangePasswordFragment extends Fragment implements View.OnClickListener {
    private EditText mOldPassword, mNewPassword, mConfirmPassword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_password, null);
        mOldPassword = (EditText) rootView.findViewById(R.id.changeOldPassword);
        mNewPassword = (EditText) rootView.findViewById(R.id.changeNewPassword);
        mConfirmPassword = (EditText) rootView.findViewById(R.id.changeConfirmPassword);
        rootView.findViewById(R.id.changePasswordButton).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        String oldPass = mOldPassword.getText().toString();
        String newPass = mNewPassword.getText().toString();
        // The confirm field needs no own emptiness check. With the new password non-empty, an
        // empty confirm fails the match test below.
        if (oldPass.length() == 0 || newPass.length() == 0) {
            ToastHelper.toast("Please enter your old and new password.");
        } else if (!newPass.equals(mConfirmPassword.getText().toString())) {
            ToastHelper.toast("New password and confirm password do not match.");
        } else if (!AppStatus.isOnline(VcApplicationContext.getInstance())) {
            ToastHelper.toast("Check your internet connection.");
        } else {
            // Argument order matters: doInBackground treats params[0] as the old password and
            // params[1] as the new one.
            new ChangePasswordAsyncTask().execute(oldPass, newPass);
        }
    }

    class ChangePasswordAsyncTask extends AsyncTask<String, Void, Boolean> {
        /**
         * The dialog is shown when the task is constructed, before execute.
         */
        ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, "Changing password");

        @Override
        protected Boolean doInBackground(String... params) {
            // The user id comes from the stored login at the time of the request.
            String userId = new SharedPref(VcApplicationContext.getInstance()).getLoginId();
            return new RestWebServices(VcApplicationContext.getInstance()).changePassword(userId, params[0], params[1]);
        }

        @Override
        protected void onPostExecute(Boolean changed) {
            progressDialog.dismiss();
            // A failed change keeps what was typed so the user can correct the old password and
            // retry.
            if (changed) {
                mOldPassword.setText("");
                mNewPassword.setText("");
                mConfirmPassword.setText("");
                ToastHelper.toast("Your password has been changed.");
            } else {
                ToastHelper.toast("Password not changed. Please check your old password.");
            }
        }
    }
}
