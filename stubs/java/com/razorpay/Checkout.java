// Stand-in for the Razorpay Checkout. Billing here answers unpaid: open shows no checkout and answers
// (on the main thread, as the checkout would on closing) through the activity's public
// onPaymentError(int code, String description), the result method the app's activity declares.
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

public class Checkout {
    public static final int PAYMENT_CANCELED = 0;
    private String publicKey;

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void open(final Activity activity, JSONObject options) {
        Log.i("Checkout", "open (key " + publicKey + "): " + options);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    activity.getClass().getMethod("onPaymentError", int.class, String.class)
                            .invoke(activity, PAYMENT_CANCELED, "Payment not made: no payment service here");
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
