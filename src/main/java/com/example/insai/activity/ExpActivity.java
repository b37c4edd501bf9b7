/*
 * Shows the user's total experience and point history: the total first comes from the "exp" extra,
 * then a /getuserintegral reply, taken from ACache or the network, replaces it and fills the list.
 * Each reply entry becomes a three-string row for RecordAdapter, and only replies with code 200
 * are cached.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.adapter.RecordAdapter;
import com.example.insai.bean.ScoreJson;
import com.example.insai.bean.ScroeDetailInfo;
import com.example.insai.utils.ACache;
import com.example.insai.utils.StatusBarUtils;
import com.example.insai.utils.T;
import com.example.insai.utils.XUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;

/**
 * 经验值：总经验（extra exp，取到后用服务器的 integraltotal）和积分记录（/getuserintegral 的 result）。
 * 和首页一样缓存 "/getuserintegral" 60 秒。
 */
public class ExpActivity extends Activity {
    private TextView tv_exp_total, tv_exp_empty;
    /**
     * Each row holds three strings: the type name, the time, and "+" followed by the points.
     */
    private List<String[]> rows = new ArrayList<String[]>();
    private RecordAdapter adapter;
    private ACache mCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exp);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
        mCache = ACache.get(this);
        tv_exp_total = (TextView) findViewById(R.id.tv_exp_total);
        tv_exp_empty = (TextView) findViewById(R.id.tv_exp_empty);
        // Shown at once so the screen is not blank; defaults to 0 when the extra is missing and is
        // overwritten once a reply is parsed.
        tv_exp_total.setText(getIntent().getIntExtra("exp", 0) + "");
        ListView lv_exp = (ListView) findViewById(R.id.lv_exp);
        adapter = new RecordAdapter(this, rows);
        lv_exp.setAdapter(adapter);
        findViewById(R.id.rl_exp_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String cache = mCache.getAsString("/getuserintegral");
        // A cached body that is only whitespace counts as missing, so a request goes out instead.
        if (cache != null && !cache.trim().equals("")) {
            setRecords(cache);
        } else {
            XUtil.md5Post("/getuserintegral", T.getMap(), expCallBack, T.getIMEI());
        }
    }

    private Callback.CommonCallback<String> expCallBack = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            // Caching only after setRecords returns true keeps error replies out of the cache, so
            // the next visit asks the server again.
            if (setRecords(result)) {
                mCache.put("/getuserintegral", result, 60);
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            T.toast("似乎已断开与互联网的连接,请检查网络设置后重试");
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {
        }

        @Override
        public void onFinished() {
        }
    };

    /**
     * Returns false, after a toast with the server message, for any code other than 200; the list
     * is then left as it was.
     */
    private boolean setRecords(String result) {
        ScoreJson json = new Gson().fromJson(result, ScoreJson.class);
        if (json.getCode() != 200) {
            T.toast(json.getMessage());
            return false;
        }
        tv_exp_total.setText(json.getData().getIntegraltotal() + "");
        rows.clear();
        for (ScroeDetailInfo info : json.getData().getResult()) {
            // A missing time shows as empty, and the T separator becomes a space so an ISO
            // timestamp reads as date and time.
            String time = info.getTime() == null ? "" : info.getTime().replace("T", " ");
            rows.add(new String[]{typeName(info.getType()), time, "+" + info.getJf()});
        }
        // The empty label is set on each successful parse, so it hides again once records arrive.
        tv_exp_empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
        return true;
    }

    /**
     * 积分类型：1 运动，2 签到，4 分享，6 阅读文章
     */
    private static String typeName(int type) {
        // Types not listed, e.g. 3 or 5, fall to "其他" rather than showing the raw number.
        switch (type) {
            case 1:
                return "完成运动";
            case 2:
                return "每日签到";
            case 4:
                return "分享";
            case 6:
                return "阅读文章";
            default:
                return "其他";
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Exp");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Exp");
    }
}
