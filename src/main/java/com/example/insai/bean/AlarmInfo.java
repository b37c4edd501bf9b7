/*
 * Immutable snapshot of one saved alarm, holding an id, a time of day, a name, a tone, an enabled
 * flag and a per-weekday repeat array. All values are set once in the constructor and read back
 * through getters.
 */
package com.example.insai.bean;

/**
 * alarm 表中的一行（见 utils.AlarmContract），repeating_day 下标 0 为星期日
 */
public class AlarmInfo {

    private long id;
    private int hour;
    private int minute;
    private String name;
    private String tone;
    private boolean enable;
    /**
     * The array is stored as passed, not copied, so a caller that later changes it also changes
     * this alarm.
     */
    private boolean[] repeating_day;

    public AlarmInfo(long id, int hour, int minute, String name, String tone, boolean enable,
                     boolean[] repeating_day) {
        this.id = id;
        this.hour = hour;
        this.minute = minute;
        this.name = name;
        this.tone = tone;
        this.enable = enable;
        this.repeating_day = repeating_day;
    }

    public long getId() {
        return id;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public String getName() {
        return name;
    }

    public String getTone() {
        return tone;
    }

    public boolean isEnable() {
        return enable;
    }

    /**
     * day indexes the array directly; a value outside 0 to length-1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public boolean getRepeating_day(int day) {
        return repeating_day[day];
    }
}
