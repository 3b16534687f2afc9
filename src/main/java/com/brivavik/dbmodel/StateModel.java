/*
 * Holds one state read from a backend JSON object as three plain strings.
 */
package com.brivavik.dbmodel;

import com.brivavik.database.VcTableList;

import org.json.JSONObject;

/**
 * A state from the backend: state_id, state_name, status.
 */
public class StateModel {

    private String stateId, name, status;

    public StateModel(JSONObject json) {
        // A missing key gives "", never null.
        stateId = json.optString(VcTableList.STATE_ID);
        name = json.optString(VcTableList.STATE_NAME);
        status = json.optString(VcTableList.STATE_STATUS);
    }

    public String getStateId() { return stateId; }
    public String getName() { return name; }
    public String getStatus() { return status; }
}
