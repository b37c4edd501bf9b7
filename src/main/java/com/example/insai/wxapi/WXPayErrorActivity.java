package com.example.insai.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.utils.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 微信支付没有完成（失败、取消或调不起微信）
 */
public class WXPayErrorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_result);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
        ((TextView) findViewById(R.id.tv_result_title)).setText("支付结果");
        TextView tv_result_state = (TextView) findViewById(R.id.tv_result_state);
        tv_result_state.setText("支付未完成");
        tv_result_state.setTextColor(0xFFE53935);
        ((TextView) findViewById(R.id.tv_result_message)).setText("支付没有成功，未能报名活动，请稍后再试");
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
        MobclickAgent.onPageStart("WXPayError");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("WXPayError");
    }
}
