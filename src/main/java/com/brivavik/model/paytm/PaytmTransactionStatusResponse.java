/*
 * Holds a Paytm transaction status reply for Gson: the outer object wraps one Responsedata, which
 * adds the JSON "data" object, read as a PaytmTransactionStatusModel, to the fields inherited from
 * CommonResponse.
 */
package com.brivavik.model.paytm;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.brivavik.model.CommonResponse;
import com.brivavik.model.PaytmTransactionStatusModel;

public class PaytmTransactionStatusResponse {
    private Responsedata responsedata;

    public Responsedata getResponsedata() {
        return responsedata;
    }

    public void setResponsedata(Responsedata responsedata) {
        this.responsedata = responsedata;
    }

    public class Responsedata extends CommonResponse{

        /**
         * The JSON key is "data" but the Java field is named response, so renaming the field does
         * not change the key it is read from.
         */
        @SerializedName("data")
        @Expose
        PaytmTransactionStatusModel response;


        public PaytmTransactionStatusModel getResponse() {
            return response;
        }

        public void setResponse(PaytmTransactionStatusModel response) {
            this.response = response;
        }
    }
}
