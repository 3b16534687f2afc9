/*
 * Builds an area from a backend JSON object, using the VcTableList column names as keys, and
 * carries it between components as a Parcelable. The parcel constructor reads the six strings in
 * the same order that writeToParcel writes them, so the two must change together.
 */
package com.brivavik.dbmodel;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivavik.database.VcTableList;

import org.json.JSONObject;

/**
 * A service area from the backend: area_id, area_name, city_id, city_name, hub_id and
 * min_amount (the order total below which the convenience fee is charged).
 */
public class AreaModel implements Parcelable {

    private String area_id, name, cityId, city, hub_id, min_amount;

    public AreaModel(JSONObject json) {
        // optString gives "" for an absent key, except for min_amount, which falls back to "0" so
        // it can still be read as a number.
        area_id = json.optString(VcTableList.AREA_ID);
        name = json.optString(VcTableList.AREA_NAME);
        cityId = json.optString(VcTableList.CITY_ID);
        city = json.optString(VcTableList.CITY_NAME);
        hub_id = json.optString(VcTableList.HUB_ID);
        min_amount = json.optString(VcTableList.AREA_MIN_AMOUNT, "0");
    }

    protected AreaModel(Parcel in) {
        area_id = in.readString();
        name = in.readString();
        cityId = in.readString();
        city = in.readString();
        hub_id = in.readString();
        min_amount = in.readString();
    }

    /**
     * Required by Parcelable; the system calls it to rebuild areas, and arrays of them, from a
     * parcel.
     */
    public static final Creator<AreaModel> CREATOR = new Creator<AreaModel>() {
        @Override
        public AreaModel createFromParcel(Parcel in) {
            return new AreaModel(in);
        }

        @Override
        public AreaModel[] newArray(int size) {
            return new AreaModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(area_id);
        dest.writeString(name);
        dest.writeString(cityId);
        dest.writeString(city);
        dest.writeString(hub_id);
        dest.writeString(min_amount);
    }

    public String getArea_id() { return area_id; }
    public String getName() { return name; }
    public String getCityId() { return cityId; }
    /** The city's name. */
    public String getCity() { return city; }
    public String getHub_id() { return hub_id; }
    public String getMin_amount() { return min_amount; }
}
