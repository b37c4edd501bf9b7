package com.example.insai.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.utils.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 参加活动失败，显示服务器的原因（extra message）
 */
public class JionErrActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_result);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
        ((TextView) findViewById(R.id.tv_result_title)).setText("参加活动");
        TextView tv_result_state = (TextView) findViewById(R.id.tv_result_state);
        tv_result_state.setText("报名失败");
        tv_result_state.setTextColor(0xFFE53935);
        ((TextView) findViewById(R.id.tv_result_message)).setText(getIntent().getStringExtra("message"));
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
        MobclickAgent.onPageStart("JionErr");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("JionErr");
    }
}
