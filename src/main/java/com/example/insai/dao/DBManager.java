/*
 * Keeps sign-in records in the sign table of sign.db. The constructor opens one writable handle,
 * and add and query reuse that same handle. add writes a whole batch inside one transaction, and
 * query reads every row back in insertion order. closeDB releases the handle, so it must be the
 * last call on an instance.
 */
package com.example.insai.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地签到日期（SignDateActivity）
 */
public class DBManager {

    private static final String TABLE = "sign";

    private SQLiteDatabase db;

    public DBManager(Context context) {
        // The anonymous helper only creates the table and returns the handle, and no reference to
        // the helper itself is kept.
        db = new SQLiteOpenHelper(context, "sign.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT, sign TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    public void add(List<sqlit> signs) {
        // If anything in the loop throws, setTransactionSuccessful is skipped and endTransaction
        // rolls back every insert made so far in this batch. An empty list commits nothing.
        db.beginTransaction();
        try {
            for (sqlit s : signs) {
                ContentValues values = new ContentValues();
                values.put("date", s.date);
                values.put("sign", s.sign);
                db.insert(TABLE, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<sqlit> query() {
        List<sqlit> signs = new ArrayList<sqlit>();
        Cursor c = db.query(TABLE, new String[]{"date", "sign"}, null, null, null, null, "_id");
        try {
            while (c.moveToNext()) {
                // Indexes 0 and 1 follow the projection order above: date first, then sign.
                signs.add(new sqlit(c.getString(0), c.getString(1)));
            }
        } finally {
            c.close();
        }
        return signs;
    }

    public void closeDB() {
        db.close();
    }
}
