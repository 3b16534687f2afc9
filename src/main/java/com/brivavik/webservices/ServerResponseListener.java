/*
 * Callback for a server call: success with text or an object, or failure with a reason.
 */
package com.brivavik.webservices;

public interface ServerResponseListener {

    void positiveResponse(String function, String response);

    void positiveResponse(String function, Object response);

    /**
     * The argument order is reason then function, the reverse of positiveResponse.
     */
    void negativeResponse(String reason, String function);
}
