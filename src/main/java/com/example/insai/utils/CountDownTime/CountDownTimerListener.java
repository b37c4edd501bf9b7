/*
 * Declares a single no-argument change callback for countdown timer listeners.
 */
package com.example.insai.utils.CountDownTime;

/**
 * 监听器
 */

public interface CountDownTimerListener {
    public void onChange();
}
