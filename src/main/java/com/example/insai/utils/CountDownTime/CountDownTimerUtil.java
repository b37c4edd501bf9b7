/*
 * Holds three int codes for a countdown's prepare, running and paused states.
 */
package com.example.insai.utils.CountDownTime;

public class CountDownTimerUtil {

    public final static int PREPARE = 0;//准备计时
    public final static int START = 1;//正在计时
    public final static int PASUSE = 2;//暂停计时
}
