/*
 * Wraps a server response whose only content is the common fields that Responsedata inherits from
 * CommonResponse.
 */
package com.brivavik.model;

/**
 * Base Model
 */
public class BaseModel {

    Responsedata responsedata;

    public Responsedata getResponsedata() {
        return responsedata;
    }

    public void setResponsedata(Responsedata responsedata) {
        this.responsedata = responsedata;
    }

    /**
     * Non-static inner class, so each instance is tied to an enclosing BaseModel.
     */
    public class Responsedata extends CommonResponse {
    }

}
