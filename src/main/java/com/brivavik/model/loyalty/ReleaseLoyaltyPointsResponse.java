package com.brivavik.model.loyalty;

/**
 * Reply to releasing blocked points.
 */
public class ReleaseLoyaltyPointsResponse {
    String ReturnMessage;

    public String getReturnMessage() {
        return ReturnMessage;
    }
}
