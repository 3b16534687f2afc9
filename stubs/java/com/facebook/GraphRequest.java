// Stand-in for the Facebook SDK's Graph API request. The account on this device is the profile JSON
// in the system property stub.facebook.me; "/me" answers the asked "fields" of it (all of it when no
// fields are asked). Without a token, a profile, or for any other path the response holds no JSON.
// Like the SDK, executeAsync answers on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.callback = callback;
    }

    public void executeAsync() {
        final GraphResponse response = new GraphResponse(answer());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private JSONObject answer() {
        String me = System.getProperty("stub.facebook.me");
        if (accessToken == null || me == null || !"/me".equals(graphPath)) {
            return null;
        }
        try {
            JSONObject profile = new JSONObject(me);
            String fields = parameters.getString("fields");
            if (fields == null) {
                return profile;
            }
            JSONObject json = new JSONObject();
            for (String field : fields.split(",")) {
                if (profile.has(field.trim())) {
                    json.put(field.trim(), profile.get(field.trim()));
                }
            }
            return json;
        } catch (JSONException e) {
            Log.e("GraphRequest", "stub.facebook.me is no JSON object: " + e.getMessage());
            return null;
        }
    }
}
