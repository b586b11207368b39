/*
 * Keeps a second local SQLite table of users per owner account, in its own database file, with the
 * same columns as the followers table except that the picture column is named picture. RecentlyADD
 * inserts only when the username is not already stored. RecentlyDEL clears an owner's rows, and
 * RecentlyDELSING removes a user id under every owner. Recently_List returns an owner's rows as
 * DatabaseModel objects. Recently_ListSING tells whether one username is recorded for an owner.
 */
package com.solrimex.stats.followerteams.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrimex.stats.followerteams.models.DatabaseModel;

import java.util.ArrayList;

public class RecentlyUnfollowersHelper extends SQLiteOpenHelper {

    /**
     * Raising this number would run onUpgrade, which leaves the existing table as it is.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "DB_Recently";
    private static final String TABLE_NAME = "TB_Recently";
    private static String USERID = "user_id";
    private static String FULLNAME = "fullname";
    private static String USERNAME = "username";
    private static String PICTURE = "picture";
    private static String OWNER = "owner";

    public RecentlyUnfollowersHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        // user_id and username carry no unique constraint, so RecentlyADD's lookup is what keeps
        // usernames from repeating. owner is INTEGER but written from a String.
        String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + USERID + " TEXT,"
                + FULLNAME + " TEXT,"
                + USERNAME + " TEXT,"
                + PICTURE + " TEXT,"
                + OWNER + " INTEGER)";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void RecentlyADD(String _userid, String _fullname, String _username, String _profile_picture, String _owner) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Duplicates are found by username rather than user id, and across all owners. A username
        // already stored for any owner is not added again, even under a different id.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + USERNAME + "=?",
                new String[]{String.valueOf(_username)});

        if (!cursor.moveToFirst()) {
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put(USERID, _userid);
                values.put(FULLNAME, _fullname);
                values.put(USERNAME, _username);
                values.put(PICTURE, _profile_picture);
                values.put(OWNER, _owner);
                db.insert(TABLE_NAME, null, values);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
        cursor.close();
        db.close();
    }

    /**
     * Removes every row of the given owner and leaves other owners' rows in place.
     */
    public void RecentlyDEL(String _owner) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + TABLE_NAME + " WHERE " + OWNER + "=?", new Object[]{String.valueOf(_owner)});
        db.close();
    }

    /**
     * Deletes by user id with no owner filter, so that user's rows under every owner are removed.
     */
    public void RecentlyDELSING(String _userId) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + TABLE_NAME + " WHERE " + USERID + "=?", new Object[]{String.valueOf(_userId)});
        db.close();
    }

    public ArrayList<DatabaseModel> Recently_List(String _owner) {
        // Leaves the readable database open, unlike the write methods. An owner with no rows gives
        // an empty list.
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<DatabaseModel> List = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * from " + TABLE_NAME + " WHERE " + OWNER + "=?",
                new String[]{String.valueOf(_owner)});

        if (cursor.moveToFirst()) {
            do {
                DatabaseModel data = new DatabaseModel();
                data.Userid = cursor.getString(cursor.getColumnIndex(USERID));
                data.Fullname = cursor.getString(cursor.getColumnIndex(FULLNAME));
                data.Username = cursor.getString(cursor.getColumnIndex(USERNAME));
                data.ProfilePicture = cursor.getString(cursor.getColumnIndex(PICTURE));
                List.add(data);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return List;
    }

    /**
     * Returns the stored username once for each row that matches both the owner and the username.
     * An empty list means that pair is not recorded, so callers can test isEmpty.
     */
    public ArrayList<String> Recently_ListSING(String _owner, String _userName) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<String> List = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * from " + TABLE_NAME + " WHERE " + OWNER + "=? AND " + USERNAME + "=?",
                new String[]{String.valueOf(_owner), String.valueOf(_userName)});

        if (cursor.moveToFirst()) {
            do {
                List.add(cursor.getString(cursor.getColumnIndex(USERNAME)));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return List;
    }
}
