/*
 * Reuses the join-error screen with payment-failed texts and the page name WXPayError.
 * WXPayManager.payFail opens it.
 */
package com.example.insai.wxapi;

import android.os.Bundle;

import com.example.insai.activity.JionErrActivity;

/**
 * 微信支付没有完成（失败、取消或调不起微信）
 */
public class WXPayErrorActivity extends JionErrActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = "WXPayError";
        showResult("支付结果", "支付未完成", "支付没有成功，未能报名活动，请稍后再试");
    }
}
