package com.example.insai.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.utils.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 参加活动成功
 */
public class JionSuccessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_result);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
        ((TextView) findViewById(R.id.tv_result_title)).setText("参加活动");
        ((TextView) findViewById(R.id.tv_result_state)).setText("报名成功");
        ((TextView) findViewById(R.id.tv_result_message)).setText("坚持每天运动，完成活动可获得H币奖励");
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
        MobclickAgent.onPageStart("JionSuccess");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("JionSuccess");
    }
}
