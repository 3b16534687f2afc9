// Stand-in for the Facebook SDK entry point: nothing to set up, the stand-in needs no app id or network.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
