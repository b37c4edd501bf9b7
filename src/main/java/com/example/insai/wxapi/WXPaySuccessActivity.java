/*
 * Reuses the join-success screen with payment-succeeded texts and the page name WXPaySuccess, then
 * clears the cached club-id data through CleanCache.
 */
package com.example.insai.wxapi;

import android.os.Bundle;

import com.example.insai.activity.JionSuccessActivity;
import com.example.insai.utils.CleanCache;

/**
 * 微信支付成功
 */
public class WXPaySuccessActivity extends JionSuccessActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = "WXPaySuccess";
        showResult("支付结果", "支付成功", "已成功报名活动，可在活动圈查看");
        // 报名了活动：活动列表等要重新取
        CleanCache.CleanAddClubIdCache();
    }
}
