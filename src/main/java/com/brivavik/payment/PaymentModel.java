/*
 * Holds six payment values as strings, all set once in the constructor and read back through plain
 * getters. Nothing is checked or converted, so the amount stays text exactly as it was passed in.
 */
package com.brivavik.payment;

/**
 * What the card payment screen needs to know about one payment.
 */
public class PaymentModel {

    /**
     * All six fields are final, so a changed payment needs a new instance.
     */
    private final String txnId, amount, firstname, phone, email, productInfo;

    public PaymentModel(String txnId, String amount, String firstname, String phone, String email, String productInfo) {
        this.txnId = txnId;
        this.amount = amount;
        this.firstname = firstname;
        this.phone = phone;
        this.email = email;
        this.productInfo = productInfo;
    }

    public String getTxnId() { return txnId; }
    public String getAmount() { return amount; }
    public String getFirstname() { return firstname; }
    public String getPhone() { return phone; }
    public String getEmail() { return email; }
    public String getProductInfo() { return productInfo; }
}
