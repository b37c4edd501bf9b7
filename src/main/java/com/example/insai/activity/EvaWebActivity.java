/*
 * Shows an evaluation web page for the current user and reports the page's visible time to the
 * Umeng analytics agent.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.example.insai.R;
import com.example.insai.bean.EvaList;
import com.example.insai.utils.SPUtil;
import com.umeng.analytics.MobclickAgent;

public class EvaWebActivity extends Activity {
    private WebView webView;
    private EvaList evalist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eva_web);
        webView = (WebView) findViewById(R.id.wv_eva);
        String userId=SPUtil.getString(getApplicationContext(), "userId");
        // The starter must put a Serializable EvaList under "evaList"; the user id from SPUtil is
        // appended directly to its URL, with no separator added here.
        evalist= (EvaList) getIntent().getSerializableExtra("evaList");
        Log.i("evaurl",evalist.getUrl()+userId);
        webView.loadUrl(evalist.getUrl()+userId);
    }
    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause must stay paired under the same page name so
        // the agent can measure how long the page was on screen.
        MobclickAgent.onPageStart("EvaWeb"); //统计页面("EvaWeb"为页面名称)
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("EvaWeb");
    }
}
