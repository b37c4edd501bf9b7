/*
 * Static explanation page for points, H coins and activities: it colours the status bar, wires the
 * back row to finish(), and reports page start and end to Umeng analytics.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.example.insai.R;
import com.example.insai.utils.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 活动圈横幅：积分、H币和活动的说明
 */
public class AboutPointActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_point);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
        // The back row only closes this page; nothing is returned to the caller.
        findViewById(R.id.rl_about_point_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name passed here must match the one in onPageEnd so Umeng pairs the two calls
        // into one visit.
        MobclickAgent.onPageStart("AboutPoint");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AboutPoint");
    }
}
