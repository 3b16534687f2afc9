package com.brivavik.dbmodel;

import com.brivavik.database.VcTableList;

import org.json.JSONObject;

/**
 * The signed-in user. The JSON constructor reads the user object the backend sends on sign in
 * and OTP check ("data"): user_id, uname, useremail, contact, image, refname, dob, gender and,
 * when the user has chosen one, area_id, hub_id, area_name, city_id, city_name. The area fields
 * stay null when missing.
 */
public class UserModel {

    private String ID, name, email, number, profileImagePath, referralName, dob, gender;
    private String area_id, hub_id, area_name, city_id, city_name;

    public UserModel() {
    }

    public UserModel(JSONObject json) {
        ID = json.optString(VcTableList.USER_ID);
        name = json.optString(VcTableList.USER_NAME);
        email = json.optString(VcTableList.USER_EMAIL);
        number = json.optString(VcTableList.USER_NUMBER);
        profileImagePath = json.optString(VcTableList.USER_IMAGE);
        referralName = json.optString(VcTableList.USER_REFERRAL_NAME);
        dob = json.optString(VcTableList.USER_DOB);
        gender = json.optString(VcTableList.USER_GENDER);
        area_id = optOrNull(json, VcTableList.AREA_ID);
        hub_id = optOrNull(json, VcTableList.HUB_ID);
        area_name = optOrNull(json, VcTableList.AREA_NAME);
        city_id = optOrNull(json, VcTableList.CITY_ID);
        city_name = optOrNull(json, VcTableList.CITY_NAME);
    }

    private static String optOrNull(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    public String getID() { return ID; }
    public void setID(String ID) { this.ID = ID; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }

    public String getNumber() { return number; }
    public void setNumber(String number) { this.number = number; }

    /** File name of the profile photo on the media host. */
    public String getProfileImagePath() { return profileImagePath; }
    public void setProfileImagePath(String profileImagePath) { this.profileImagePath = profileImagePath; }

    public String getReferralName() { return referralName; }
    public void setReferralName(String referralName) { this.referralName = referralName; }

    public String getDOB() { return dob; }
    public void setDOB(String dob) { this.dob = dob; }

    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }

    public String getArea_id() { return area_id; }
    public String getHub_id() { return hub_id; }
    public String getArea_name() { return area_name; }
    public String getCity_id() { return city_id; }
    public String getCity_name() { return city_name; }
}
