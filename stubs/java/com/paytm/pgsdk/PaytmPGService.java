// Stand-in for the Paytm PG SDK service. Billing here answers unpaid: startPaymentTransaction opens no
// payment page and answers (on the main thread, as the page would on closing) with a TXN_FAILURE
// response for the initialized order.
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class PaytmPGService {
    private PaytmOrder order;

    public static PaytmPGService getProductionService() {
        return new PaytmPGService();
    }

    // certificate: no client certificate is used by the stand-in (the app passes null).
    public synchronized void initialize(PaytmOrder order, Object certificate) {
        this.order = order;
    }

    public synchronized void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                                     final PaytmPaymentTransactionCallback callback) {
        final Bundle response = new Bundle();
        response.putString("STATUS", "TXN_FAILURE");
        response.putString("RESPMSG", "Payment not made: no payment service here");
        response.putString("ORDERID", order == null ? null : order.params.get("ORDER_ID"));
        Log.i("PaytmPGService", "startPaymentTransaction answers " + response);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onTransactionResponse(response);
            }
        });
    }
}
