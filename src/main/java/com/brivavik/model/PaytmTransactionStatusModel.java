package com.brivavik.model;

/**
 * The "data" object of a transaction status reply; TXNID is the gateway's transaction id.
 */
public class PaytmTransactionStatusModel {
    String TXNID;

    public String getTXNID() {
        return TXNID;
    }
}
