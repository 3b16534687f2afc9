package com.brivavik.model.paytm;

import com.google.gson.annotations.SerializedName;
import com.brivavik.model.CommonResponse;

/**
 * Response of getpaytmchecksum: the checksum hash comes under the JSON key "data".
 */
public class PaytmChecksumResponse {
    private Responsedata responsedata;

    public Responsedata getResponsedata() {
        return responsedata;
    }

    public class Responsedata extends CommonResponse {
        @SerializedName("data")
        String checksum;

        public String getChecksum() {
            return checksum;
        }
    }
}
