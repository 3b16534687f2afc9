/*
 * Gives short query methods over one SQLite database reached through a single static DbHelper,
 * which getDb creates on the application context and reuses. The first open creates five tables
 * from the VcTableList names: the signed-in user, areas, cities, states and notifications.
 * Instances hold no state of their own, so callers create one wherever they need it. Every method
 * opens the database through getDb, so VcApplicationContext.getInstance must already return the
 * application.
 */
package com.brivavik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivavik.constants.VcApplicationContext;
import com.brivavik.dbmodel.UserModel;

import java.util.ArrayList;

import static com.brivavik.database.VcTableList.*;

/**
 * Queries of the local SQLite database, opened on the application context.
 */
public class VcDatabaseQuery {

    /**
     * Shared by every instance and guarded by the class lock in getDb, so concurrent first calls
     * make only one helper.
     */
    private static DbHelper sHelper;

    private static class DbHelper extends SQLiteOpenHelper {
        final Context context;

        DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Every column is TEXT except the notification id, which autoincrements and gives
            // getNotifications its newest-first order.
            db.execSQL("CREATE TABLE " + TABLE_USER + " (" + USER_ID + " TEXT, " + USER_NAME + " TEXT, "
                    + USER_EMAIL + " TEXT, " + USER_NUMBER + " TEXT, " + USER_IMAGE + " TEXT, "
                    + USER_REFERRAL_NAME + " TEXT, " + USER_DOB + " TEXT, " + USER_GENDER + " TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_AREA + " (" + AREA_ID + " TEXT, " + AREA_NAME + " TEXT, "
                    + CITY_ID + " TEXT, " + HUB_ID + " TEXT, " + AREA_MIN_AMOUNT + " TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_CITY + " (" + CITY_ID + " TEXT, " + STATE_ID + " TEXT, "
                    + CITY_NAME + " TEXT, " + CITY_STATE_NAME + " TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_STATE + " (" + STATE_ID + " TEXT, " + STATE_NAME + " TEXT, "
                    + STATE_STATUS + " TEXT)");
            db.execSQL("CREATE TABLE " + TABLE_NOTIFICATION + " (" + NOTIFICATION_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + NOTIFICATION_MESSAGE + " TEXT)");
        }

        /**
         * Left empty; it runs only when DATABASE_VERSION rises above the version stored with the
         * database.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private SQLiteDatabase getDb() {
        Context app = VcApplicationContext.getInstance();
        synchronized (VcDatabaseQuery.class) {
            // Rebuilt when the application instance differs from the one the helper was made with,
            // so the helper does not keep an old context.
            if (sHelper == null || sHelper.context != app) {
                sHelper = new DbHelper(app);
            }
            return sHelper.getWritableDatabase();
        }
    }

    /** Stores the signed-in user, replacing any stored before. */
    public void insertUser(UserModel user) {
        ContentValues values = new ContentValues();
        values.put(USER_ID, user.getID());
        values.put(USER_NAME, user.getName());
        values.put(USER_EMAIL, user.getEmail());
        values.put(USER_NUMBER, user.getNumber());
        values.put(USER_IMAGE, user.getProfileImagePath());
        values.put(USER_REFERRAL_NAME, user.getReferralName());
        values.put(USER_DOB, user.getDOB());
        values.put(USER_GENDER, user.getGender());
        SQLiteDatabase db = getDb();
        // Delete and insert share one transaction, so readers see either the old user or the new
        // one, and the table keeps one row.
        db.beginTransaction();
        try {
            db.delete(TABLE_USER, null, null);
            db.insert(TABLE_USER, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The stored user, or an empty UserModel when nobody is signed in. */
    public UserModel retreiveUser() {
        UserModel user = new UserModel();
        // The limit "1" reads only the first row; when there is no row, moveToFirst fails and the
        // empty UserModel is returned.
        Cursor c = getDb().query(TABLE_USER, null, null, null, null, null, null, "1");
        try {
            if (c.moveToFirst()) {
                user.setID(c.getString(c.getColumnIndex(USER_ID)));
                user.setName(c.getString(c.getColumnIndex(USER_NAME)));
                user.setEmail(c.getString(c.getColumnIndex(USER_EMAIL)));
                user.setNumber(c.getString(c.getColumnIndex(USER_NUMBER)));
                user.setProfileImagePath(c.getString(c.getColumnIndex(USER_IMAGE)));
                user.setReferralName(c.getString(c.getColumnIndex(USER_REFERRAL_NAME)));
                user.setDOB(c.getString(c.getColumnIndex(USER_DOB)));
                user.setGender(c.getString(c.getColumnIndex(USER_GENDER)));
            }
        } finally {
            c.close();
        }
        return user;
    }

    public void removeUser() {
        clearTable(TABLE_USER);
    }

    /** Empties one of the VcTableList tables. */
    public void clearTable(String tableName) {
        getDb().delete(tableName, null, null);
    }

    public void clearAreaTable() {
        clearTable(TABLE_AREA);
    }

    /** Runs the given statement that empties the area table. */
    public void truncateAreaTable(String query) {
        // The SQL runs as given; the caller builds it, values included.
        getDb().execSQL(query);
    }

    /** Runs the given INSERT into the area, city or state table. */
    public void insertIntoAreaTable(String query) {
        getDb().execSQL(query);
    }

    public void insertNotification(String message) {
        ContentValues values = new ContentValues();
        values.put(NOTIFICATION_MESSAGE, message);
        getDb().insert(TABLE_NOTIFICATION, null, values);
    }

    /** The stored notification messages, newest first. */
    public ArrayList<String> getNotifications() {
        ArrayList<String> rows = new ArrayList<String>();
        // Only the message column is requested, so getString(0) is that message.
        Cursor c = getDb().query(TABLE_NOTIFICATION, new String[]{NOTIFICATION_MESSAGE},
                null, null, null, null, NOTIFICATION_ID + " DESC");
        try {
            while (c.moveToNext()) {
                rows.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return rows;
    }
}
