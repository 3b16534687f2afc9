/*
 * Holds the parsed reply of the service categories request. responsedata carries the success flag
 * and message from CommonResponse plus a list of categories, each an id and a name.
 */
package com.brivavik.model;

import java.util.ArrayList;

/**
 * Response of getServicesByHubId: the service categories the hub offers, in grid order.
 */
public class CategoryResponse {
    private Responsedata responsedata;

    public Responsedata getResponsedata() {
        return responsedata;
    }

    public class Responsedata extends CommonResponse {
        ArrayList<CategoryData> result;

        public ArrayList<CategoryData> getResult() {
            // A missing list yields a fresh empty list, so callers can loop without a null check.
            // Items added to that list are not kept.
            return result == null ? new ArrayList<CategoryData>() : result;
        }
    }

    public static class CategoryData {
        String service_id;
        String service_name;

        public String getServiceId() {
            return service_id;
        }

        public String getServiceName() {
            return service_name;
        }
    }
}
