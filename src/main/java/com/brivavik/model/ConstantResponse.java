package com.brivavik.model;

/**
 * Response of getConstant: the value stored under the requested key (e.g. the convenience fee).
 */
public class ConstantResponse {
    private Responsedata responsedata;

    public Responsedata getResponsedata() {
        return responsedata;
    }

    public class Responsedata extends CommonResponse {
        String result;

        public String getResult() {
            return result;
        }
    }
}
