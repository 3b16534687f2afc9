package com.brivavik.model.loyalty;

import com.brivavik.model.CommonResponse;

/**
 * Points a user may redeem on the services of the current cart, and the balance.
 */
public class ReedemableLoyaltyPointsResponse {
    private Responsedata responsedata;

    public Responsedata getResponsedata() {
        return responsedata;
    }

    public class Responsedata extends CommonResponse {
        Points result;

        public Points getResult() {
            return result;
        }
    }

    public static class Points {
        int PointsRedeemable;
        int AvailablePoints;

        public int getPointsRedeemable() {
            return PointsRedeemable;
        }

        public int getAvailablePoints() {
            return AvailablePoints;
        }
    }
}
