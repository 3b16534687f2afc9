package com.brivavik.database;

/**
 * Table and column names of the local database. The column names are also the keys of the
 * backend's JSON, so parsers read them with these constants.
 */
public class VcTableList {

    public static final String DATABASE_NAME = "brivavik.db";
    public static final int DATABASE_VERSION = 1;

    // The signed-in user (one row)
    public static final String TABLE_USER = "user";
    public static final String USER_ID = "user_id";
    public static final String USER_NAME = "uname";
    public static final String USER_EMAIL = "useremail";
    public static final String USER_NUMBER = "contact";
    public static final String USER_IMAGE = "image";
    public static final String USER_REFERRAL_NAME = "refname";
    public static final String USER_DOB = "dob";
    public static final String USER_GENDER = "gender";

    // Areas: area_id, area_name, city_id, hub_id, min_amount (the order of the INSERTs)
    public static final String TABLE_AREA = "area";
    public static final String AREA_ID = "area_id";
    public static final String AREA_NAME = "area_name";
    public static final String AREA_MIN_AMOUNT = "min_amount";
    public static final String HUB_ID = "hub_id";

    // Cities: city_id, state_id, city_name, state_name
    public static final String TABLE_CITY = "city";
    public static final String CITY_ID = "city_id";
    public static final String CITY_NAME = "city_name";
    public static final String CITY_STATE_NAME = "state_name";

    // States: state_id, state_name, status
    public static final String TABLE_STATE = "state";
    public static final String STATE_ID = "state_id";
    public static final String STATE_NAME = "state_name";
    public static final String STATE_STATUS = "status";

    // Notifications received: _id, message
    public static final String TABLE_NOTIFICATION = "notification";
    public static final String NOTIFICATION_ID = "_id";
    public static final String NOTIFICATION_MESSAGE = "message";
}
