/*
 * Month grid view built entirely in code: a header row of weekday names and six rows of seven
 * TextView cells covering 42 days, starting on the Sunday on or before the 1st. showCalendar fills
 * the parallel dates array with yyyy-MM-dd keys and tags each cell with whether it belongs to the
 * shown month. refresh then restyles every cell from those keys, the marks set and the background
 * map, and every mark or background change calls it. A horizontal fling moves one month and
 * reports the new year and month to the listener; direct showCalendar calls do not report.
 */
package com.example.insai.signdate;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 签到日历：显示一个月（6行7列，周日开头），左右滑动换月并通知监听器；
 * 日期用 "yyyy-MM-dd" 表示，可以打标记（已签到）和设置某天的背景
 */
public class SignCalendar extends LinearLayout {
    /** 今天的文字颜色 */
    public static int COLOR_TX_THIS_DAY = 0xFFFF6C00;
    private static final int COLOR_TX_THIS_MONTH = 0xFF333333;
    private static final int COLOR_TX_OTHER_MONTH = 0xFFBBBBBB;
    private static final int COLOR_TX_WEEK = 0xFF888888;
    private static final int COLOR_MARK = 0xFF19D9BC;
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private int calendarYear;
    private int calendarMonth;
    /**
     * Date key of each cell for the month shown, written by showCalendar and read by refresh to
     * match marks, backgrounds and today.
     */
    private final String[][] dates = new String[6][7];
    private final TextView[][] cells = new TextView[6][7];
    /**
     * Marks and backgrounds persist across month changes, so they show whenever their date is
     * among the visible 42 days, including neighbouring-month days.
     */
    private final Set<String> marks = new HashSet<String>();
    private final Map<String, Integer> dayBgMap = new HashMap<String, Integer>();
    private OnCalendarDateChangedListener listener;
    private final GestureDetector gestureDetector;

    public SignCalendar(Context context) {
        this(context, null);
    }

    public SignCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Each row is 44dp tall; cells share the width equally through zero width and weight 1.
        int rowHeight = (int) (44 * getResources().getDisplayMetrics().density);

        LinearLayout weekRow = new LinearLayout(context);
        for (String w : WEEK) {
            TextView tv = cell(context);
            tv.setText(w);
            tv.setTextColor(COLOR_TX_WEEK);
            weekRow.addView(tv, new LayoutParams(0, rowHeight, 1));
        }
        addView(weekRow);
        for (int i = 0; i < 6; i++) {
            LinearLayout row = new LinearLayout(context);
            for (int j = 0; j < 7; j++) {
                cells[i][j] = cell(context);
                row.addView(cells[i][j], new LayoutParams(0, rowHeight, 1));
            }
            addView(row);
        }

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is needed so the detector receives the rest of the
                // gesture and can report a fling.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only flings more horizontal than vertical change month; a leftward fling
                // (negative x velocity) goes to the next month.
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                changeMonth(velocityX < 0 ? 1 : -1);
                return true;
            }
        });

        Calendar c = Calendar.getInstance();
        showCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
    }

    private TextView cell(Context context) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(15);
        return tv;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    /**
     * Wraps the month into 1-12 and carries the year, e.g. month 12 plus 1 becomes month 1 of the
     * next year; the listener is told after the grid is redrawn.
     */
    private void changeMonth(int delta) {
        int m = calendarMonth + delta;
        int y = calendarYear;
        if (m > 12) {
            m = 1;
            y++;
        } else if (m < 1) {
            m = 12;
            y--;
        }
        showCalendar(y, m);
        if (listener != null) {
            listener.onCalendarDateChanged(y, m);
        }
    }

    public int getCalendarYear() {
        return calendarYear;
    }

    /** 1-12 */
    public int getCalendarMonth() {
        return calendarMonth;
    }

    /**
     * 显示 year 年 month（1-12）月
     */
    public void showCalendar(int year, int month) {
        calendarYear = year;
        calendarMonth = month;
        Calendar c = Calendar.getInstance();
        // clear() drops the current time-of-day fields so only the given date is set before the
        // arithmetic.
        c.clear();
        c.set(year, month - 1, 1);
        // Steps back to the Sunday that starts the first row: if the 1st is a Wednesday,
        // DAY_OF_WEEK is 4 and SUNDAY is 1, so it moves back 3 days; a 1st on Sunday stays put.
        c.add(Calendar.DAY_OF_MONTH, -(c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                dates[i][j] = format(c);
                cells[i][j].setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
                // Calendar months are 0-based, hence month - 1; refresh reads this tag to grey out
                // neighbouring-month days.
                cells[i][j].setTag(c.get(Calendar.MONTH) == month - 1);
                c.add(Calendar.DAY_OF_MONTH, 1);
            }
        }
        refresh();
    }

    /**
     * Locale.US keeps the keys in ASCII digits whatever the device locale, so they compare equal
     * to marks and today.
     */
    private static String format(Calendar c) {
        return String.format(Locale.US, "%04d-%02d-%02d", c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * 给这些日期打标记（一个圆点）；id 不用，调用方都给 0
     */
    public void addMarks(List<String> dates, int id) {
        // Dates are added to the existing set, so repeats have no effect; the id argument is not
        // read.
        marks.addAll(dates);
        refresh();
    }

    public void removeAllMarks() {
        marks.clear();
        refresh();
    }

    /**
     * 设置某天（yyyy-MM-dd）的背景图
     */
    public void setCalendarDayBgColor(String date, int bgRes) {
        dayBgMap.put(date, bgRes);
        refresh();
    }

    public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
        this.listener = listener;
    }

    private void refresh() {
        // Today is recomputed on each refresh, so the highlight moves after midnight only when
        // something triggers a refresh.
        String today = format(Calendar.getInstance());
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 7; j++) {
                TextView tv = cells[i][j];
                String date = dates[i][j];
                // Boolean.TRUE.equals treats a missing tag as false.
                boolean thisMonth = Boolean.TRUE.equals(tv.getTag());
                if (date.equals(today)) {
                    tv.setTextColor(COLOR_TX_THIS_DAY);
                } else {
                    tv.setTextColor(thisMonth ? COLOR_TX_THIS_MONTH : COLOR_TX_OTHER_MONTH);
                }
                Integer bg = dayBgMap.get(date);
                if (bg != null) {
                    tv.setBackgroundResource(bg);
                } else {
                    // Clearing is needed because the same cells show other dates after a month
                    // change.
                    tv.setBackground(null);
                }
                // Compound drawables need explicit bounds, here a 6dp circle; passing null below
                // removes a dot left from a previous date.
                GradientDrawable dot = null;
                if (marks.contains(date)) {
                    dot = new GradientDrawable();
                    dot.setShape(GradientDrawable.OVAL);
                    dot.setColor(COLOR_MARK);
                    dot.setBounds(0, 0, (int) (6 * density), (int) (6 * density));
                }
                tv.setCompoundDrawables(null, null, null, dot);
            }
        }
    }

    public interface OnCalendarDateChangedListener {
        void onCalendarDateChanged(int year, int month);
    }
}
