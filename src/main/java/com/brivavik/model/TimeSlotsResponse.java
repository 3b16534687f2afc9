/*
 * Parses a time-slot response, whose Responsedata adds a list of TimeSlotModel to the common
 * response fields.
 */
package com.brivavik.model;

import java.util.ArrayList;

public class TimeSlotsResponse {
    private Responsedata responsedata;

    public Responsedata getResponsedata() {
        return responsedata;
    }

    public void setResponsedata(Responsedata responsedata) {
        this.responsedata = responsedata;
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing TimeSlotsResponse.
     */
    public class Responsedata extends CommonResponse {
        ArrayList<TimeSlotModel> result;

        public ArrayList<TimeSlotModel> getResult() {
            // When result is null, this returns a new empty list without storing it, so items
            // added to that list are lost and each call gets a separate list.
            return result == null ? new ArrayList<TimeSlotModel>() : result;
        }

        public void setResult(ArrayList<TimeSlotModel> result) {
            this.result = result;
        }
    }

}
