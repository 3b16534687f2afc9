package com.brivavik.model.staff;

import com.brivavik.model.CommonResponse;

/**
 * Response of getAvailableStaffId: the staff member held for the slot and how many seconds the
 * hold lasts.
 */
public class StaffAvailabilityReponse {
    private Responsedata responsedata;

    public Responsedata getResponsedata() {
        return responsedata;
    }

    public class Responsedata extends CommonResponse {
        StaffData result;

        public StaffData getResult() {
            return result;
        }
    }

    public static class StaffData {
        String staffId;
        String staffTime;

        public String getStaffId() {
            return staffId;
        }

        public String getStaffTime() {
            return staffTime;
        }
    }
}
