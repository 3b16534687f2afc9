// Stand-in for the Facebook SDK's LoginManager. There is no Facebook app or login screen here, so
// logInWithReadPermissions answers at once as that screen would: it posts (on the main looper, after
// the caller has registered its callback) the result to the activity's onActivityResult, which hands
// it to CallbackManager.onActivityResult. The account on the device is the profile JSON in the system
// property stub.facebook.me: when set the login succeeds (a new current AccessToken with the asked
// permissions), when unset it is cancelled.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    private static final int REQUEST_CODE = 0x4662;
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void logInWithReadPermissions(final Activity activity, Collection<String> permissions) {
        final int resultCode = System.getProperty("stub.facebook.me") == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK;
        final Intent data = new Intent().putStringArrayListExtra("permissions", new ArrayList<String>(permissions));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The public form of Activity.onActivityResult; it calls the activity's own override.
                activity.onActivityResult(REQUEST_CODE, resultCode, data, null);
            }
        });
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode != Activity.RESULT_OK) {
                    callback.onCancel();
                    return;
                }
                AccessToken token = new AccessToken(data.getStringArrayListExtra("permissions"));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
        });
    }
}
