/*
 * Collects the H coins of a notification as soon as the page opens: the extra "id" is posted to
 * /upnoticestatus, the extra "hCoin" is shown as the amount, and a status line reports progress,
 * success or the server's message. On success the cached notice data is dropped so notice lists
 * reload.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.bean.RegisterRequestJson;
import com.example.insai.utils.ACache;
import com.example.insai.utils.CleanCache;
import com.example.insai.utils.StatusBarUtils;
import com.example.insai.utils.T;
import com.example.insai.utils.XUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.xutils.common.Callback;

/**
 * 领取H币通知里的H币：打开即把通知（extra id）改为已领取（/upnoticestatus），extra hCoin 是数额
 */
public class GetCoinActivity extends Activity {
    private TextView tv_getcoin_state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_coin);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
        ((TextView) findViewById(R.id.tv_getcoin_hcoin)).setText("+" + getIntent().getStringExtra("hCoin") + "H币");
        tv_getcoin_state = (TextView) findViewById(R.id.tv_getcoin_state);
        // One listener serves both the back row and the OK button, so both just close the page
        // without waiting for the request.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.rl_getcoin_back).setOnClickListener(close);
        findViewById(R.id.btn_getcoin_ok).setOnClickListener(close);

        // The request starts without a loading dialog; this line is the only sign of progress
        // until a callback replaces it.
        tv_getcoin_state.setText("正在领取...");
        Map<String, Object> map = T.getMap();
        map.put("id", getIntent().getStringExtra("id"));
        XUtil.md5Post("/upnoticestatus", map, coinCallBack, T.getIMEI());
    }

    private Callback.CommonCallback<String> coinCallBack = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            RegisterRequestJson json = new Gson().fromJson(result, RegisterRequestJson.class);
            // Only code 200 counts as collected; any other code shows the server's message in the
            // same status line.
            if (json.getCode() == 200) {
                tv_getcoin_state.setText("领取成功，可在“我的奖励”中查看");
                // 通知的状态变了，缓存的通知页作废
                ACache.get(GetCoinActivity.this).remove("/getnoticelist");
                CleanCache.deleteNoticeCache();
            } else {
                tv_getcoin_state.setText(json.getMessage());
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            // Network failure also only changes the status text; the page has no retry, so the
            // user must open it again.
            tv_getcoin_state.setText("似乎已断开与互联网的连接,请检查网络设置后重试");
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {
        }

        @Override
        public void onFinished() {
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("GetCoin");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GetCoin");
    }
}
