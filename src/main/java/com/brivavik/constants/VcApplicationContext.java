package com.brivavik.constants;

import android.app.Application;

/**
 * The application object (manifest android:name). Code that needs a context outside an activity
 * takes it from getInstance().
 */
public class VcApplicationContext extends Application {

    private static VcApplicationContext sInstance;

    public static VcApplicationContext getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
