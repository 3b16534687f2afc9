package com.brivavik.model;

/**
 * One bookable slot of a day: slotId is sent back as the timeId of the staff re-check, slotName
 * is its label ("02:30 PM") and status is true when the slot is free.
 */
public class TimeSlotModel {
    String slotId;
    String slotName;
    boolean status;

    public String getSlotId() {
        return slotId;
    }

    public String getSlotName() {
        return slotName;
    }

    public boolean isStatus() {
        return status;
    }
}
