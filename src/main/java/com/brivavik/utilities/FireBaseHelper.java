/*
 * Sends Firebase Analytics events for one Activity. The Activity given to the constructor supplies
 * the analytics instance and, in logPage, the SharedPref that holds the user's email and login ID.
 * Service picks, hourly slots and page runtimes are logged as SELECT_CONTENT events, which differ
 * only in content type; logPage uses the page name itself as the event name.
 */
package com.brivavik.utilities;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.brivavik.constants.SharedPref;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class FireBaseHelper {
    private final FirebaseAnalytics mFirebaseAnalytics;
    private Activity activity;

    private static final String USER_ID = "user_id";
    private static final String USER_NAME = "user_name";
    private static final String SERVICE = "service";
    private static final String LOGIN ="login";
    private static final String PAGE_RUNTIME = "page_runtime";

    public FireBaseHelper(Activity activity){
        this.activity = activity;
        // The instance is fetched once here and reused by every log method.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this.activity);
    }

    public void selectService(String serviceName){

        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.ITEM_ID, serviceName);
        b.putString(FirebaseAnalytics.Param.ITEM_NAME, serviceName);
        b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, SERVICE);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);
    }

    public void logPage(String pageName){
        Bundle params = new Bundle();
        // A null email is stored as an empty string. The login ID is stored as text through
        // String.valueOf, so the user_id parameter is always a string.
        params.putString(USER_NAME, new SharedPref(activity).getUserEmail() == null ? "" : new SharedPref(activity).getUserEmail());
        params.putString(USER_ID, String.valueOf(new SharedPref(activity).getLoginId()));
        mFirebaseAnalytics.logEvent(pageName, params);
    }

    public void logLogin(int slot){
        Bundle b = new Bundle();
        // The slot is an hour of the day: slot 9 gives "9:00 HRS - 10:00 HRS", and the item name
        // is "9".
        b.putString(FirebaseAnalytics.Param.ITEM_ID, String.format("%d:00 HRS - %d:00 HRS", slot, (slot + 1)));
        b.putString(FirebaseAnalytics.Param.ITEM_NAME, String.valueOf(slot));
        b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, LOGIN);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);
    }

    public void logPageRuntime(Calendar inTime, Calendar outTime, String page){
        // Logs one event per whole minute between the two times, numbered from 0. For a stay of
        // 150 seconds, minutesBetween returns 2, so events "0" and "1" are sent; under one minute,
        // nothing is sent.
        for (int i = 0; i < minutesBetween(inTime, outTime); i++) {
            Bundle b = new Bundle();
            b.putString(FirebaseAnalytics.Param.ITEM_ID, page);
            b.putString(FirebaseAnalytics.Param.ITEM_NAME, String.valueOf(i));
            b.putString(FirebaseAnalytics.Param.CONTENT_TYPE, PAGE_RUNTIME);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, b);
        }
    }

    /**
     * The absolute difference makes the argument order irrelevant, and toMinutes truncates, so 119
     * seconds count as 1 minute.
     */
    private static long minutesBetween(final Calendar cal1, final Calendar cal2) {
        long difference = cal2.getTimeInMillis() - cal1.getTimeInMillis();
        return TimeUnit.MILLISECONDS.toMinutes(Math.abs(difference));
    }

}
