/*
 * Stores exercise reminders in one SQLite table through SQLiteOpenHelper, which runs onCreate to
 * build the table the first time alarm.db is opened. Each public method opens its own database
 * handle, does a single query, insert, update or delete, and closes the handle in a finally block.
 * getAlarms turns every row into an AlarmInfo, in _id order, and decodes the seven-character days
 * string into a boolean array. addAlarm always stores a new reminder as enabled, and setEnable and
 * deleteAlarm find rows by the _id that addAlarm returned.
 */
package com.example.insai.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.insai.bean.AlarmInfo;
import com.example.insai.utils.AlarmContract.Alarm;

import java.util.ArrayList;
import java.util.List;

/**
 * 运动提醒数据库：alarm 表（列名见 utils.AlarmContract）。
 * enable 存 0/1；days 存 7 个字符的 "0"/"1"，第 0 个是星期日，如 "0111110" 为周一到周五。
 */
public class AlarmDBManager extends SQLiteOpenHelper {

    private static final String DB_NAME = "alarm.db";
    private static final int DB_VERSION = 1;

    public AlarmDBManager(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when alarm.db does not exist yet. getAlarms reads these columns back with
        // getInt, getLong and getString, so a column type changed here must also be changed there.
        db.execSQL("CREATE TABLE " + Alarm.TABLE_NAME + " ("
                + Alarm._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Alarm.COLUMN_ALARM_HOUR + " INTEGER, "
                + Alarm.COLUMN_ALARM_MUNUTE + " INTEGER, "
                + Alarm.COLUMN_ALARM_NAME + " TEXT, "
                + Alarm.COLUMN_ALARM_TONE + " TEXT, "
                + Alarm.COLUMN_ALARM_ENABLE + " INTEGER, "
                + Alarm.COLUMN_ALARM_REPEAT_DAYS + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 取得全部闹铃
     */
    public List<AlarmInfo> getAlarms() {
        List<AlarmInfo> alarms = new ArrayList<AlarmInfo>();
        SQLiteDatabase db = getReadableDatabase();
        // A null projection returns every column. Ordering by the AUTOINCREMENT _id returns the
        // alarms in the order they were added.
        Cursor c = db.query(Alarm.TABLE_NAME, null, null, null, null, null, Alarm._ID);
        try {
            while (c.moveToNext()) {
                String days = c.getString(c.getColumnIndex(Alarm.COLUMN_ALARM_REPEAT_DAYS));
                // Any missing position counts as off, and so does any character other than '1'.
                // For example, "011" gives Monday and Tuesday on and the other five days off. A
                // null days string turns all seven off.
                boolean[] repeat = new boolean[7];
                for (int i = 0; i < 7; i++) {
                    repeat[i] = days != null && days.length() > i && days.charAt(i) == '1';
                }
                alarms.add(new AlarmInfo(c.getLong(c.getColumnIndex(Alarm._ID)),
                        c.getInt(c.getColumnIndex(Alarm.COLUMN_ALARM_HOUR)),
                        c.getInt(c.getColumnIndex(Alarm.COLUMN_ALARM_MUNUTE)),
                        c.getString(c.getColumnIndex(Alarm.COLUMN_ALARM_NAME)),
                        c.getString(c.getColumnIndex(Alarm.COLUMN_ALARM_TONE)),
                        c.getInt(c.getColumnIndex(Alarm.COLUMN_ALARM_ENABLE)) != 0,
                        repeat));
            }
        } finally {
            // The cursor and the handle are closed even when reading a row throws.
            c.close();
            db.close();
        }
        return alarms;
    }

    /**
     * 新增一条打开的闹铃（days 见类注释），返回 _id
     */
    public long addAlarm(int hour, int minute, String name, String tone, String days) {
        ContentValues values = new ContentValues();
        values.put(Alarm.COLUMN_ALARM_HOUR, hour);
        values.put(Alarm.COLUMN_ALARM_MUNUTE, minute);
        values.put(Alarm.COLUMN_ALARM_NAME, name);
        values.put(Alarm.COLUMN_ALARM_TONE, tone);
        values.put(Alarm.COLUMN_ALARM_ENABLE, 1);
        values.put(Alarm.COLUMN_ALARM_REPEAT_DAYS, days);
        SQLiteDatabase db = getWritableDatabase();
        try {
            // SQLiteDatabase.insert returns the new row's _id, or -1 when the insert fails.
            return db.insert(Alarm.TABLE_NAME, null, values);
        } finally {
            db.close();
        }
    }

    /**
     * 打开或关闭一条闹铃
     */
    public void setEnable(long id, boolean enable) {
        ContentValues values = new ContentValues();
        values.put(Alarm.COLUMN_ALARM_ENABLE, enable ? 1 : 0);
        SQLiteDatabase db = getWritableDatabase();
        try {
            // The id is passed as a bound argument. An id that matches no row updates nothing and
            // raises no error.
            db.update(Alarm.TABLE_NAME, values, Alarm._ID + " = ?", new String[]{String.valueOf(id)});
        } finally {
            db.close();
        }
    }

    /**
     * 删除一条闹铃
     */
    public void deleteAlarm(long id) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Deleting an id that is not in the table does nothing.
            db.delete(Alarm.TABLE_NAME, Alarm._ID + " = ?", new String[]{String.valueOf(id)});
        } finally {
            db.close();
        }
    }
}
