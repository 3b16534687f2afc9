/*
 * Wraps one private preferences file, named by PREF_NAME, behind typed getters and setters, each
 * pair reading and writing a single key. Every write goes through commit, which stores to disk
 * before it returns, so a value read right after a put is the new one. The cart is the only
 * structured value. getCartData parses the stored JSON into ServiceModel objects, updateCartData
 * edits that list, and saveCart writes all of it back, so each cart change is a full read, change
 * and rewrite.
 */
package com.brivavik.constants;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivavik.database.VcDatabaseQuery;
import com.brivavik.model.ServiceModel;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Small settings kept between launches. Ids read "-1" until set (putting null removes a value,
 * so it reads "-1" again); names, tokens and timers read "". The cart is a JSON array of
 * ServiceModel.makeJSON() objects.
 */
public class SharedPref {

    private static final String PREF_NAME = "brivavik_pref";
    private static final String NO_ID = "-1";

    private static final String LOGIN_ID = "login_id";
    private static final String IS_LOGIN = "is_login";
    private static final String AREA_ID = "area_id";
    private static final String AREA_NAME = "area_name";
    private static final String HUB_ID = "hub_id";
    private static final String CITY_ID = "city_id";
    private static final String CITY_NAME = "city_name";
    private static final String FACEBOOK_ID = "facebook_id";
    private static final String GCM_TOKEN = "gcm_token";
    private static final String STAFF_ID = "staff_id";
    private static final String TIMER = "timer";
    private static final String TIME_STAMP = "time_stamp";
    private static final String TXN_ID = "txn_id";
    private static final String CONVIENCE_FEE = "convience_fee";
    private static final String CART_DATA = "cart_data";

    private final SharedPreferences mPref;

    public SharedPref(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each call opens its own editor and commits that single key at once.
     */
    private void put(String key, String value) {
        mPref.edit().putString(key, value).commit();
    }

    private String get(String key, String defValue) {
        return mPref.getString(key, defValue);
    }

    public void putLoginId(String id) { put(LOGIN_ID, id); }
    public String getLoginId() { return get(LOGIN_ID, NO_ID); }

    public void putIsLogin(boolean isLogin) { mPref.edit().putBoolean(IS_LOGIN, isLogin).commit(); }
    public boolean getIsLogin() { return mPref.getBoolean(IS_LOGIN, false); }

    public void putAreaId(String id) { put(AREA_ID, id); }
    public String getAreaId() { return get(AREA_ID, NO_ID); }

    public void putAreaName(String name) { put(AREA_NAME, name); }
    public String getAreaName() { return get(AREA_NAME, ""); }

    public void putHubId(String id) { put(HUB_ID, id); }
    public String getHubId() { return get(HUB_ID, NO_ID); }

    public void putCityId(String id) { put(CITY_ID, id); }
    public String getCityId() { return get(CITY_ID, NO_ID); }

    public void putCityName(String name) { put(CITY_NAME, name); }
    public String getCityName() { return get(CITY_NAME, ""); }

    public void putFacebookID(String id) { put(FACEBOOK_ID, id); }
    public String getFacebookID() { return get(FACEBOOK_ID, ""); }

    public void putGCMToken(String token) { put(GCM_TOKEN, token); }
    public String getGCMToken() { return get(GCM_TOKEN, ""); }

    public void putStaffId(String id) { put(STAFF_ID, id); }
    public String getStaffId() { return get(STAFF_ID, NO_ID); }

    /** Seconds the chosen slot stays held for the user, counted from getTimeStamp(). */
    public void putTimer(String seconds) { put(TIMER, seconds); }
    public String getTimer() { return get(TIMER, ""); }

    public void putTimeStamp(String seconds) { put(TIME_STAMP, seconds); }
    public String getTimeStamp() { return get(TIME_STAMP, ""); }

    public void putTxnId(String id) { put(TXN_ID, id); }
    public String getTxnId() { return get(TXN_ID, NO_ID); }

    public void putConvienceFee(String fee) { put(CONVIENCE_FEE, fee); }
    /**
     * Reads "0" until set, so a caller that parses it as a number gets zero rather than an empty
     * string.
     */
    public String getConvienceFee() { return get(CONVIENCE_FEE, "0"); }

    /** The signed-in user's email, read from the stored user. */
    public String getUserEmail() {
        // Opens the local database on each call and takes the email of the single stored user row.
        return new VcDatabaseQuery().retreiveUser().getEmail();
    }

    /** The saved cart; empty, never null, when nothing is saved. */
    public ArrayList<ServiceModel> getCartData() {
        ArrayList<ServiceModel> cart = new ArrayList<ServiceModel>();
        try {
            // A missing cart reads as an empty array. A parse error is printed and ends the loop,
            // so the list holds only the entries read before the error.
            JSONArray array = new JSONArray(get(CART_DATA, "[]"));
            for (int i = 0; i < array.length(); i++) {
                cart.add(new ServiceModel(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cart;
    }

    private void saveCart(ArrayList<ServiceModel> cart) {
        // Built from the makeJSON of each model, in list order, which is the form getCartData
        // parses back.
        JSONArray array = new JSONArray();
        for (ServiceModel model : cart) {
            array.put(model.makeJSON());
        }
        put(CART_DATA, array.toString());
    }

    /** Adds a service to the cart. */
    public void putCartData(ServiceModel model) {
        updateCartData(model, "Add");
    }

    /**
     * "Add" puts the service in the cart, replacing an entry of the same service type (so a new
     * number of people is saved); "Delete" takes that service type out.
     */
    public void updateCartData(ServiceModel model, String action) {
        ArrayList<ServiceModel> cart = getCartData();
        int index = -1;
        // Stops at the first entry whose service type id matches while ignoring case, so "S1" and
        // "s1" count as the same service.
        for (int i = 0; i < cart.size() && index < 0; i++) {
            if (cart.get(i).getServiceTypeID().equalsIgnoreCase(model.getServiceTypeID())) {
                index = i;
            }
        }
        // Any action other than "Delete" (in any case) adds or replaces. With a cart of [type 3,
        // type 5], "Add" with type 5 gives [type 3, new type 5] in the same place, while "Delete"
        // with type 7 leaves the cart unchanged but still rewrites it.
        if ("Delete".equalsIgnoreCase(action)) {
            if (index >= 0) {
                cart.remove(index);
            }
        } else if (index >= 0) {
            cart.set(index, model);
        } else {
            cart.add(model);
        }
        saveCart(cart);
    }

    public void clearCartData() {
        // Removes the key itself, so getCartData falls back to its empty default.
        mPref.edit().remove(CART_DATA).commit();
    }
}
