package com.brivavik.model.loyalty;

/**
 * Loyalty balance of a user; ReturnMessage is "Success." when the member is known.
 */
public class AbvailablePointsResponse {
    String ReturnMessage;
    int AvailablePoints;

    public String getReturnMessage() {
        return ReturnMessage;
    }

    public int getAvailablePoints() {
        return AvailablePoints;
    }
}
