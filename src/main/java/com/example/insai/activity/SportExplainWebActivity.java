/*
 * Opens the URL passed in the launching intent in a WebView, with a back area that closes the
 * page. The page is reported to Umeng analytics while it is in the foreground.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.insai.R;
import com.example.insai.utils.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 运动计划的说明页（SportListActivity 的"说明"）：在 WebView 里打开 extra "webViewUrl"（该套运动的 infourl）
 */
public class SportExplainWebActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sport_explain_web);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
        findViewById(R.id.rl_explainweb_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.wv_explain);
        // 页内的链接也在这里打开
        webView.setWebViewClient(new WebViewClient());
        // The URL is loaded once, at creation, and is not reloaded on resume.
        webView.loadUrl(getIntent().getStringExtra("webViewUrl"));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start and end are paired in onResume and onPause under the same name, so each visible
        // stretch is timed once.
        MobclickAgent.onPageStart("SportExplainWeb");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SportExplainWeb");
    }
}
