/*
 * Edits the signed-in user's profile, starting from the locally stored UserModel. Tapping the date
 * opens a picker. Tapping the photo opens an image chooser, whose result is copied into a cache
 * file and previewed, setting mPhotoFile and mPhotoBitmap. Save validates name and email, then
 * UpdateProfileAsyncTask takes a snapshot of those fields. If there is a new photo, it uploads it
 * first and uses the returned file name. It then updates the user on the backend. Only on success
 * does it write the changes into mUser, store them locally and refresh the dashboard drawer.
 */
package com.brivavik.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.brivavik.R;
import com.brivavik.activities.DashboardActivity;
import com.brivavik.constants.AppStatus;
import com.brivavik.constants.VcApplicationContext;
import com.brivavik.database.VcDatabaseQuery;
import com.brivavik.dbmodel.UserModel;
import com.brivavik.settings.ApplicationSettings;
import com.brivavik.webservices.RestWebServices;
import com.brivavik.webservices.ToastHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Name, email, date of birth and photo of the signed-in user. Save uploads a newly picked photo,
 * updates the user on the backend, stores it locally and refreshes the dashboard drawer.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {
    /**
     * Request code matched in onActivityResult for the image chooser.
     */
    private static final int PICK_IMAGE = 1;
    /**
     * One format both parses the shown date and writes the picked one, for example "1995-03-09".
     * Locale.US keeps the digits ASCII.
     */
    private final SimpleDateFormat dobFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private EditText mName, mEmail;
    private TextView mDob;
    private ImageView mPhoto;
    /**
     * Loaded once per view creation. The save task writes confirmed changes into this same object
     * before storing it.
     */
    private UserModel mUser;
    /**
     * Non-null only between a successful pick and the save that uploads it.
     */
    private File mPhotoFile;
    private Bitmap mPhotoBitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, null);
        mName = (EditText) rootView.findViewById(R.id.profileName);
        mEmail = (EditText) rootView.findViewById(R.id.profileEmail);
        mDob = (TextView) rootView.findViewById(R.id.profileDob);
        mPhoto = (ImageView) rootView.findViewById(R.id.profileImage);

        mUser = new VcDatabaseQuery().retreiveUser();
        mName.setText(mUser.getName());
        mEmail.setText(mUser.getEmail());
        mDob.setText(mUser.getDOB());
        // The stored path is the file name the upload gave; with none the layout's placeholder stays.
        String image = mUser.getProfileImagePath();
        // A null or empty stored name leaves the placeholder image from the layout.
        if (image != null && image.length() > 0) {
            // The image URL is the media base path followed directly by the stored file name.
            Picasso.with(getActivity()).load(ApplicationSettings.PROFILE_IMAGE_PATH + image).into(mPhoto);
        }
        mDob.setOnClickListener(this);
        mPhoto.setOnClickListener(this);
        rootView.findViewById(R.id.profileSave).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.profileDob:
                Calendar cal = Calendar.getInstance();
                try {
                    // If the text is empty or not in yyyy-MM-dd form, parsing fails and the picker
                    // opens 25 years before today.
                    cal.setTime(dobFormat.parse(mDob.getText().toString()));
                } catch (Exception e) {
                    cal.add(Calendar.YEAR, -25);
                }
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker picker, int year, int month, int day) {
                        Calendar picked = Calendar.getInstance();
                        // The picker's month is zero-based, like Calendar's, so no shift is
                        // needed. For example, 1995, 2, 9 formats as "1995-03-09".
                        picked.set(year, month, day);
                        mDob.setText(dobFormat.format(picked.getTime()));
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.profileImage:
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, PICK_IMAGE);
                break;
            case R.id.profileSave:
                // The date of birth is not validated. It is sent exactly as shown, even if empty.
                String name = mName.getText().toString().trim();
                String email = mEmail.getText().toString().trim();
                if (name.length() == 0) {
                    ToastHelper.toast("Please enter your name.");
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    ToastHelper.toast("Please enter a valid email address.");
                } else if (!AppStatus.isOnline(VcApplicationContext.getInstance())) {
                    ToastHelper.toast("Check your internet connection.");
                } else {
                    // The values are captured now, so edits made while the request runs are not
                    // sent.
                    new UpdateProfileAsyncTask(name, email, mDob.getText().toString()).execute();
                }
                break;
        }
    }

    /**
     * The picked image is copied to a file, which is what the upload takes, and shown scaled down.
     * It is sent with the next Save.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request or no URI changes nothing, and an earlier pick stays
        // pending.
        if (requestCode != PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            // The user id plus the current time gives each pick its own file name in the cache
            // directory.
            File file = new File(getActivity().getCacheDir(), mUser.getID() + "_" + System.currentTimeMillis() + ".jpg");
            InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            // Copies 8 KB at a time until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            // Example: a 3000×2000 image gives 3000/800 = 3, which the decoder rounds down to the
            // power of two 2, so it decodes at 1500×1000. Images under 800 px give 0, which is
            // raised to 1.
            options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 800);
            options.inJustDecodeBounds = false;
            mPhotoBitmap = BitmapFactory.decodeFile(file.getPath(), options);
            // A file that is not a decodable image goes to the catch below, leaving the previous
            // pick in place.
            if (mPhotoBitmap == null) {
                throw new IOException("not an image");
            }
            mPhoto.setImageBitmap(mPhotoBitmap);
            // The file is set only after decoding succeeded, so Save never uploads an unreadable
            // pick.
            mPhotoFile = file;
        } catch (IOException e) {
            ToastHelper.toast("Could not read that picture.");
        }
    }

    class UpdateProfileAsyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * image starts as the stored name, so saving without a new photo keeps the current one.
         */
        String name, email, dob, image = mUser.getProfileImagePath();
        /**
         * The file and bitmap are snapshotted at construction, so a pick made during the request
         * does not change what this task sends.
         */
        File file = mPhotoFile;
        Bitmap bitmap = mPhotoBitmap;
        ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, "Updating profile");

        UpdateProfileAsyncTask(String name, String email, String dob) {
            this.name = name;
            this.email = email;
            this.dob = dob;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            RestWebServices rest = new RestWebServices(VcApplicationContext.getInstance());
            // The photo is uploaded before the user update so the update can carry the new file
            // name.
            if (file != null) {
                try {
                    // {"1", stored file name} when the upload worked.
                    String[] result = rest.updateProfilePic(file);
                    // Any first element other than "1" fails the whole save and skips the user
                    // update.
                    if (!"1".equals(result[0])) {
                        return false;
                    }
                    image = result[1];
                } catch (IOException e) {
                    return false;
                }
            }
            // Sends name, date, image name and email. The returned flag decides what onPostExecute
            // does.
            return rest.updateUser(name, dob, image, email);
        }

        @Override
        protected void onPostExecute(Boolean updated) {
            progressDialog.dismiss();
            // On failure, mUser and mPhotoFile stay unchanged, so the next Save retries the
            // upload.
            if (!updated) {
                ToastHelper.toast("Profile not updated. Please try again.");
                return;
            }
            // The local copy is changed only after the backend accepted the update.
            mUser.setName(name);
            mUser.setEmail(email);
            mUser.setDOB(dob);
            mUser.setProfileImagePath(image);
            new VcDatabaseQuery().insertUser(mUser);
            // The reference comparison clears the pending photo only if no newer one was picked
            // while this task ran.
            if (file == mPhotoFile) {
                mPhotoFile = null;
            }
            ToastHelper.toast("Profile updated.");
            // This is false when the fragment has no activity or sits in another activity, and
            // then the drawer is not touched.
            if (getActivity() instanceof DashboardActivity) {
                ((DashboardActivity) getActivity()).setNameInDrawer(name);
                // The bitmap is only non-null when this save carried a newly picked photo.
                if (bitmap != null) {
                    ((DashboardActivity) getActivity()).setImageInDrawer(bitmap);
                }
            }
        }
    }
}
