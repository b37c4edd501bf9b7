/*
 * Shows the join result page. onCreate inflates the shared layout, fills the title, state and
 * message through showResult, and makes both the back area and the OK button close the page.
 * Subclasses call super.onCreate first so the views exist, then call showResult again with their
 * own text.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.utils.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 参加活动成功；参加失败和微信支付的结果页用同一个界面，换上自己的文字
 */
public class JionSuccessActivity extends Activity {
    /** 友盟统计的页面名 */
    protected String page = "JionSuccess";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_result);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
        showResult("参加活动", "报名成功", "坚持每天运动，完成活动可获得H币奖励");
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.rl_result_back).setOnClickListener(close);
        findViewById(R.id.btn_result_ok).setOnClickListener(close);
    }

    protected void showResult(String title, String state, String message) {
        ((TextView) findViewById(R.id.tv_result_title)).setText(title);
        ((TextView) findViewById(R.id.tv_result_state)).setText(state);
        ((TextView) findViewById(R.id.tv_result_message)).setText(message);
    }

    /**
     * page is read here rather than in onCreate, so a subclass that changes it after
     * super.onCreate still reports under its own name. onPause must end the same name.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(page);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(page);
    }
}
