/*
 * Shows a long toast using the application context, so no Activity is needed.
 */
package com.brivavik.webservices;

import android.widget.Toast;

import com.brivavik.constants.VcApplicationContext;

public class ToastHelper {

    public static void toast(String msg){
        Toast.makeText(VcApplicationContext.getInstance(), msg, Toast.LENGTH_LONG).show();
    }
}
