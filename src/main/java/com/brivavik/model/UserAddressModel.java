package com.brivavik.model;

import org.json.JSONObject;

/**
 * One of the user's addresses as the backend sends it: user_address_id, area (the area id),
 * area_name, city_name, state_name, landmark, address.
 */
public class UserAddressModel {

    private String addressId = "", areaId = "", area = "", city = "", state = "", landmark = "", address = "";

    public UserAddressModel() {
    }

    public UserAddressModel(JSONObject json) {
        addressId = json.optString("user_address_id");
        areaId = json.optString("area");
        area = json.optString("area_name");
        city = json.optString("city_name");
        state = json.optString("state_name");
        landmark = json.optString("landmark");
        address = json.optString("address");
    }

    public String getAddressId() { return addressId; }
    public String getAreaId() { return areaId; }
    /** The area's name; getCity() and getState() are names too. */
    public String getArea() { return area; }
    public String getCity() { return city; }
    public String getState() { return state; }
    public String getLandmark() { return landmark; }
    public String getAddress() { return address; }
}
