/*
 * Keeps one shared countdown whose remaining time, total and listener are static, so each
 * getInstance call replaces the listener and total for every user. startCountDown runs a
 * java.util.Timer that subtracts one second per tick under the instance lock. pauseCountDown
 * cancels the timer and keeps the remaining time. Each tick checks that its timer is still the
 * current one, so a cancelled timer's ticks do nothing. The listener is called outside the lock on
 * the timer thread.
 */
package com.example.insai.utils.CountDownTime;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 单例倒计时：每秒减一次剩余时间并通知监听器（在计时线程上）；
 * 数到0时回到准备状态（PREPARE）并把剩余时间重置为总时长
 */
public class CountDownTimerService {
    private static final long TIMER_UNIT = 1000;

    public static CountDownTimerService countDownTimerService;
    private static long distination_total;
    private static long timer_couting;
    private static CountDownTimerListener mListener;

    private int timerStatus = CountDownTimerUtil.PREPARE;
    private Timer timer;

    private CountDownTimerService() {
    }

    /**
     * 换上监听器和总时长；剩余时间为0（新建或被 setTimer_couting(0) 清零）时从总时长重新开始
     */
    public static CountDownTimerService getInstance(CountDownTimerListener listener, long total) {
        if (countDownTimerService == null) {
            countDownTimerService = new CountDownTimerService();
        }
        mListener = listener;
        distination_total = total;
        // A paused countdown keeps its remaining time here. With 20,000 ms left, a new total of
        // 60,000 is stored but the count stays at 20,000.
        if (timer_couting == 0) {
            timer_couting = distination_total;
        }
        return countDownTimerService;
    }

    public static void setTimer_couting(long couting) {
        timer_couting = couting;
    }

    public synchronized void startCountDown() {
        cancelTimer();
        final Timer t = new Timer();
        timer = t;
        // The first tick comes one second after start. With 3,000 ms remaining, callbacks come at
        // about 1, 2 and 3 seconds, and the last one reaches 0 and resets.
        t.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                synchronized (CountDownTimerService.this) {
                    if (timer != t) {
                        return; // 已暂停或重新开始
                    }
                    timer_couting -= TIMER_UNIT;
                    if (timer_couting <= 0) {
                        // Cancelling the Timer from inside its own task stops any further runs.
                        cancelTimer();
                        timerStatus = CountDownTimerUtil.PREPARE;
                        timer_couting = distination_total;
                    }
                }
                // The listener is also called on the final tick, after the reset, so it sees
                // PREPARE with the full total and not 0.
                if (mListener != null) {
                    mListener.onChange();
                }
            }
        }, TIMER_UNIT, TIMER_UNIT);
        timerStatus = CountDownTimerUtil.START;
    }

    public synchronized void pauseCountDown() {
        cancelTimer();
        timerStatus = CountDownTimerUtil.PASUSE;
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public int getTimerStatus() {
        return timerStatus;
    }

    /** 剩余毫秒数 */
    public long getCountingTime() {
        return timer_couting;
    }
}
