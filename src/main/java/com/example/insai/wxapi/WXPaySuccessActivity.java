package com.example.insai.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.utils.CleanCache;
import com.example.insai.utils.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 微信支付成功
 */
public class WXPaySuccessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_result);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
        ((TextView) findViewById(R.id.tv_result_title)).setText("支付结果");
        ((TextView) findViewById(R.id.tv_result_state)).setText("支付成功");
        ((TextView) findViewById(R.id.tv_result_message)).setText("已成功报名活动，可在活动圈查看");
        // 报名了活动：活动列表等要重新取
        CleanCache.CleanAddClubIdCache();
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.rl_result_back).setOnClickListener(close);
        findViewById(R.id.btn_result_ok).setOnClickListener(close);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("WXPaySuccess");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WXPaySuccess");
    }
}
