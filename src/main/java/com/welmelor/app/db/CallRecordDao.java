/*
 * Stores door-call records in a local SQLite table and reads them back as CallRecord lists. Every
 * call opens a new helper and writable database and closes it before returning, so no connection
 * is kept between calls. Booleans are stored as INTEGER 1 or 0 and read back as true only for 1.
 * Queries sort on the autoincrement _id descending, which is insertion order reversed.
 */
package com.welmelor.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brirolor.code.app.AppGlobal;
import com.welmelor.app.entity.CallRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The door-call records on the phone (SQLite database call_record.db), newest first.
 */
public class CallRecordDao {

    private static final String TABLE = "call_record";

    /**
     * The helper creates the table through its onCreate the first time the file is opened.
     */
    private static SQLiteDatabase open() {
        return new DbHelper(AppGlobal.getApplicationContext()).getWritableDatabase();
    }

    public static void insertRecord(CallRecord record) {
        ContentValues values = new ContentValues();
        values.put("startTime", record.getStartTime());
        values.put("endTime", record.getEndTime());
        values.put("duration", record.getDuration());
        values.put("uid", record.getUid());
        values.put("client", record.getClient());
        values.put("name", record.getName());
        // true becomes 1 and false 0, and query maps only 1 back to true.
        values.put("isCallOut", record.isCallOut() ? 1 : 0);
        values.put("isVideo", record.isVideo() ? 1 : 0);
        values.put("isAnswer", record.isAnswer() ? 1 : 0);
        values.put("isUnlock", record.isUnlock() ? 1 : 0);
        SQLiteDatabase db = open();
        try {
            // The finally block closes the database even when insert throws.
            db.insert(TABLE, null, values);
        } finally {
            db.close();
        }
    }

    public static List<CallRecord> queryAll() {
        // A null selection and null args select every row.
        return query(null, null);
    }

    /** The calls nobody answered (missed incoming calls). */
    public static List<CallRecord> queryByIsAnswer() {
        // The two "0" strings bind to the two placeholders in order.
        return query("isAnswer = ? AND isCallOut = ?", new String[]{"0", "0"});
    }

    private static List<CallRecord> query(String selection, String[] args) {
        List<CallRecord> list = new ArrayList<>();
        SQLiteDatabase db = open();
        // "_id DESC" puts the last inserted row first; for example, ids 1, 2, 3 come back as 3, 2,
        // 1.
        Cursor c = db.query(TABLE, null, selection, args, null, null, "_id DESC");
        try {
            while (c.moveToNext()) {
                CallRecord r = new CallRecord();
                // Each column name read here exists in the onCreate schema, so getColumnIndex
                // finds it.
                r.setStartTime(c.getString(c.getColumnIndex("startTime")));
                r.setEndTime(c.getString(c.getColumnIndex("endTime")));
                r.setDuration(c.getString(c.getColumnIndex("duration")));
                r.setUid(c.getString(c.getColumnIndex("uid")));
                r.setClient(c.getString(c.getColumnIndex("client")));
                r.setName(c.getString(c.getColumnIndex("name")));
                r.setIsCallOut(c.getInt(c.getColumnIndex("isCallOut")) == 1);
                r.setIsVideo(c.getInt(c.getColumnIndex("isVideo")) == 1);
                r.setIsAnswer(c.getInt(c.getColumnIndex("isAnswer")) == 1);
                r.setIsUnlock(c.getInt(c.getColumnIndex("isUnlock")) == 1);
                list.add(r);
            }
        } finally {
            // The cursor is closed before its database.
            c.close();
            db.close();
        }
        return list;
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            // Version 1 with an empty onUpgrade, so raising the version leaves the existing table
            // unchanged.
            super(context, "call_record.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // These column names match the keys in insertRecord and query, so renaming one means
            // changing all three places.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, startTime TEXT,"
                    + " endTime TEXT, duration TEXT, uid TEXT, client TEXT, name TEXT, isCallOut INTEGER,"
                    + " isVideo INTEGER, isAnswer INTEGER, isUnlock INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
