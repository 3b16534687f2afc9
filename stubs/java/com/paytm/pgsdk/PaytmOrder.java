// Stand-in for the Paytm PG SDK order: the request parameters (ORDER_ID, TXN_AMOUNT, CHECKSUMHASH...).
package com.paytm.pgsdk;

import java.util.HashMap;
import java.util.Map;

public class PaytmOrder {
    final Map<String, String> params;

    public PaytmOrder(Map<String, String> params) {
        this.params = new HashMap<String, String>(params);
    }
}
