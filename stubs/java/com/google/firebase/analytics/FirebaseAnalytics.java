// Stand-in for Firebase Analytics: nothing is sent anywhere; each logged event is kept in
// loggedEvents (name and parameters, in order) for tests to read, and logged.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAnalytics {
    public static final List<Pair<String, Bundle>> loggedEvents = new ArrayList<Pair<String, Bundle>>();
    private static FirebaseAnalytics instance;

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        synchronized (loggedEvents) {
            loggedEvents.add(new Pair<String, Bundle>(name, params == null ? new Bundle() : new Bundle(params)));
        }
        Log.i("FirebaseAnalytics", name + " " + params);
    }
}
