/*
 * Shows the official website layout under a coloured status bar; its only logic is the back row,
 * which finishes the activity.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.example.insai.R;
import com.example.insai.utils.StatusBarUtils;

/**
 * 官方网站
 */
public class AboutWebActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_web);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
        RelativeLayout back = (RelativeLayout) findViewById(R.id.rl_about_web_back);
        // The view is cast to RelativeLayout only to keep a typed reference; any View would accept
        // the click listener.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
