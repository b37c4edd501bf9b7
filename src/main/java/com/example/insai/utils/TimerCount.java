/*
 * A CountDownTimer bound to one Button: each tick blocks clicks and shows the whole seconds left,
 * and the finish restores the label and clicks. The owner still has to call start().
 */
package com.example.insai.utils;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 验证码重发倒计时：计时中按钮不可点并显示剩余秒数，结束后恢复
 */
public class TimerCount extends CountDownTimer {
    private Button button;

    public TimerCount(int millisInFuture, int countDownInterval, Button button) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setClickable(false);
        // Integer division truncates, so 59400 ms left shows as 59秒后重发.
        button.setText(millisUntilFinished / 1000 + "秒后重发");
    }

    @Override
    public void onFinish() {
        button.setText("重新获取");
        button.setClickable(true);
    }
}
