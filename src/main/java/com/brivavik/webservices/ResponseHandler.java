package com.brivavik.webservices;

import com.brivavik.model.CommonResponse;

/**
 * Runs the caller's code when the backend reports success (1); otherwise shows the backend's
 * message.
 */
public class ResponseHandler {

    public interface ResponseCode {
        void preformCode();
    }

    public static void handleResponse(CommonResponse response, ResponseCode code) {
        if (response != null && response.getSuccess() == 1) {
            code.preformCode();
        } else {
            ToastHelper.toast(response != null && response.getMsg() != null ? response.getMsg() : "Something went wrong.");
        }
    }
}
