/*
 * Failure variant of the join result page: it reuses the parent's layout and wiring, then replaces
 * the texts with the server's message and turns the state red.
 */
package com.example.insai.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.example.insai.R;

/**
 * 参加活动失败，显示服务器的原因（extra message）
 */
public class JionErrActivity extends JionSuccessActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = "JionErr";
        showResult("参加活动", "报名失败", getIntent().getStringExtra("message"));
        ((TextView) findViewById(R.id.tv_result_state)).setTextColor(0xFFE53935);
    }
}
