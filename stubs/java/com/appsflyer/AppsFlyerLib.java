// Stand-in for the AppsFlyer attribution SDK: nothing is sent anywhere; each launch report and event
// is kept in trackedEvents (name and values, in order) for tests to read, and logged.
package com.appsflyer;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    public static final List<Pair<String, Map<String, Object>>> trackedEvents = new ArrayList<Pair<String, Map<String, Object>>>();
    private static String devKey;

    public static void setAppsFlyerKey(String key) {
        devKey = key;
    }

    public static void sendTracking(Context context) {
        track("sendTracking", Collections.<String, Object>singletonMap("devKey", devKey));
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        track(eventName, eventValues);
    }

    private static synchronized void track(String eventName, Map<String, Object> values) {
        trackedEvents.add(new Pair<String, Map<String, Object>>(eventName, values));
        Log.i(TAG, eventName + " " + values);
    }
}
