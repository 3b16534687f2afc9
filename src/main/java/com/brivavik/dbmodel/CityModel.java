/*
 * Holds one city read from a backend JSON object and lets it travel between Android components as
 * a Parcelable. The parcel constructor reads the four strings back in the exact order
 * writeToParcel writes them.
 */
package com.brivavik.dbmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivavik.database.VcTableList;

import org.json.JSONObject;

/**
 * A city from the backend: city_id, city_name, state_id, state_name.
 */
public class CityModel implements Parcelable {

    private String cityId, name, stateId, stateName;

    public CityModel(JSONObject json) {
        // optString returns "" for a missing key, so a model built from JSON never holds null
        // fields. Note that the state name is read from the CITY_STATE_NAME key, not STATE_NAME.
        cityId = json.optString(VcTableList.CITY_ID);
        name = json.optString(VcTableList.CITY_NAME);
        stateId = json.optString(VcTableList.STATE_ID);
        stateName = json.optString(VcTableList.CITY_STATE_NAME);
    }

    /**
     * Reads in the same order writeToParcel writes: id, name, state id, state name. Reordering
     * either side swaps fields after a round trip.
     */
    protected CityModel(Parcel in) {
        cityId = in.readString();
        name = in.readString();
        stateId = in.readString();
        stateName = in.readString();
    }

    /**
     * Android calls this creator to rebuild CityModel objects and arrays from a parcel.
     */
    public static final Creator<CityModel> CREATOR = new Creator<CityModel>() {
        @Override
        public CityModel createFromParcel(Parcel in) {
            return new CityModel(in);
        }

        @Override
        public CityModel[] newArray(int size) {
            return new CityModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cityId);
        dest.writeString(name);
        dest.writeString(stateId);
        dest.writeString(stateName);
    }

    public String getCityId() { return cityId; }
    public String getName() { return name; }
    public String getStateId() { return stateId; }
    public String getStateName() { return stateName; }
}
