/*
 * Holds the alarm table's name and column names as constants for database code to share. The
 * nested Alarm class also inherits the _ID and _COUNT column names from BaseColumns.
 */
package com.example.insai.utils;

import android.provider.BaseColumns;

/**
 * 数据库表信息
 */
public final class AlarmContract {

    /**
     * 定义表
     */
    public static class Alarm implements BaseColumns {
        /**
         * 表名
         */
        public static final String TABLE_NAME = "alarm";
        /**
         * 表中的属性
         */
        public static final String COLUMN_ALARM_HOUR = "hour";
        public static final String COLUMN_ALARM_MUNUTE = "minute";
        public static final String COLUMN_ALARM_NAME = "name";
        public static final String COLUMN_ALARM_TONE = "tone";
        public static final String COLUMN_ALARM_ENABLE = "enable";
        public static final String COLUMN_ALARM_REPEAT_DAYS = "days";
    }


}
