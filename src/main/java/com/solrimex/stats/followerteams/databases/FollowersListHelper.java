/*
 * Keeps a local SQLite table of users, one row each with user id, full name, username, picture
 * address and an owner value, so several owner accounts share one database file. FollowersADD
 * inserts a row only when its user id is absent. FollowersDEL removes one user for an owner, and
 * FollowersDELALL removes all of an owner's rows. Followers_List reads an owner's rows back as
 * DatabaseModel objects. The write methods open and close the database themselves.
 */
package com.solrimex.stats.followerteams.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solrimex.stats.followerteams.models.DatabaseModel;

import java.util.ArrayList;

public class FollowersListHelper extends SQLiteOpenHelper {

    /**
     * Raising this number would run onUpgrade, which leaves the existing table as it is.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "Followers_List";
    private static final String TABLE_NAME = "Table_List";
    private static String USERID = "user_id";
    private static String FULLNAME = "fullname";
    private static String USERNAME = "username";
    private static String PICTURE = "profile_picture";
    private static String OWNER = "owner";

    public FollowersListHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // id is a separate auto-increment key, and user_id has no unique constraint, so only the
        // check in FollowersADD keeps it from repeating. owner is declared INTEGER but written as
        // a String, and SQLite's integer affinity stores numeric text as an integer.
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

    public void FollowersADD(String _userid, String _fullname, String _username, String _profile_picture, String _owner) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Looks up the user id across all owners, so a user already stored under one owner is not
        // added again for another.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " + USERID + "=?",
                new String[]{String.valueOf(_userid)});

        if (!cursor.moveToFirst()) {
            // The single insert runs in its own transaction and is committed only if
            // setTransactionSuccessful is reached.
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

    public void FollowersDEL(String _userid, String _owner) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + TABLE_NAME + " WHERE " + USERID + "=? AND " + OWNER + "=?",
                new Object[]{String.valueOf(_userid), String.valueOf(_owner)});
        db.close();
    }

    public void FollowersDELALL(String _owner) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("delete from " + TABLE_NAME + " WHERE " + OWNER + "=?", new Object[]{String.valueOf(_owner)});
        db.close();
    }

    /**
     * Uses getReadableDatabase and leaves the database open, unlike the write methods. An owner
     * with no rows gives an empty list.
     */
    public ArrayList<DatabaseModel> Followers_List(String _owner) {
        SQLiteDatabase db = this.getReadableDatabase();
        ArrayList<DatabaseModel> List = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * from " + TABLE_NAME + " WHERE " + OWNER + "=?",
                new String[]{String.valueOf(_owner)});

        if (cursor.moveToFirst()) {
            do {
                DatabaseModel data = new DatabaseModel();
                // Only these four columns are copied; the owner and the row id are not put into
                // the model.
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
}
