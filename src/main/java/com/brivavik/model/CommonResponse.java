package com.brivavik.model;

/**
 * Fields every "responsedata" object of the backend carries: success is 1 when the call
 * worked, msg says why when it did not.
 */
public class CommonResponse {
    int success;
    String msg;

    public int getSuccess() {
        return success;
    }

    public int isSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
