/*
 * Activity detail page that chains two requests: /getuseractivity loads my state for the activity
 * id from the "activityAid" extra, and only when it returns data does /getuseractivitylist load
 * the per-day rows. One loading dialog covers both steps and is closed at whichever step ends the
 * chain. The state button stays disabled until the first step succeeds, so MyStateActivity is only
 * opened with a loaded ActivityInfo.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.adapter.RecordAdapter;
import com.example.insai.bean.ActivityDayJson;
import com.example.insai.bean.ActivityInfo;
import com.example.insai.bean.ActivityJson;
import com.example.insai.ui.LoadingDialog;
import com.example.insai.utils.ACache;
import com.example.insai.utils.StatusBarUtils;
import com.example.insai.utils.T;
import com.example.insai.utils.XUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;

/**
 * 活动详情：我在活动里每天的运动次数和积分（/getuseractivitylist），我的状态（/getuseractivity，
 * 天数、次数、H币）由 MyStateActivity 显示。activityAid 为 0 时是我正在参加的活动。
 */
public class InfoActivity extends Activity implements View.OnClickListener {
    private TextView tv_info_title, tv_info_state, tv_info_empty;
    private ListView lv_info_days;
    private List<String[]> rows = new ArrayList<String[]>();
    private RecordAdapter adapter;
    private ActivityInfo activityInfo;
    private LoadingDialog dialog;
    private ACache mCache;
    /**
     * Activity id from the intent; 0, also the default, is the only value whose day list is read
     * from and written to the cache.
     */
    private int aid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
        mCache = ACache.get(this);
        aid = getIntent().getIntExtra("activityAid", 0);
        tv_info_title = (TextView) findViewById(R.id.tv_info_title);
        tv_info_state = (TextView) findViewById(R.id.tv_info_state);
        tv_info_empty = (TextView) findViewById(R.id.tv_info_empty);
        lv_info_days = (ListView) findViewById(R.id.lv_info_days);
        adapter = new RecordAdapter(this, rows);
        lv_info_days.setAdapter(adapter);
        findViewById(R.id.rl_info_back).setOnClickListener(this);
        tv_info_state.setOnClickListener(this);
        // Disabled until stateCallBack stores activityInfo, so a tap can't open the state page
        // without data.
        tv_info_state.setEnabled(false);

        dialog = new LoadingDialog(this, "加载中...");
        dialog.show();
        Map<String, Object> map = T.getMap();
        map.put("aid", aid);
        XUtil.md5Post("/getuseractivity", map, stateCallBack, T.getIMEI());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_info_back:
                finish();
                break;
            case R.id.tv_info_state:
                Intent intent = new Intent(this, MyStateActivity.class);
                intent.putExtra("activityInfo", activityInfo);
                startActivity(intent);
                break;
        }
    }

    /**
     * 我的状态；没有参加的活动时 data 为空
     */
    private Callback.CommonCallback<String> stateCallBack = new Callback.CommonCallback<String>() {
        // Code 200 with null data means no joined activity, shown as "您当前没有参加的活动"; any other code
        // shows the server message instead.
        @Override
        public void onSuccess(String result) {
            ActivityJson json = new Gson().fromJson(result, ActivityJson.class);
            if (json.getCode() == 200 && json.getData() != null) {
                activityInfo = json.getData();
                tv_info_state.setEnabled(true);
                // The dialog is left open here on purpose; getDays or daysCallBack closes it once
                // the second step ends.
                getDays();
            } else {
                dialog.close();
                tv_info_empty.setVisibility(View.VISIBLE);
                tv_info_empty.setText(json.getCode() == 200 ? "您当前没有参加的活动" : json.getMessage());
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            dialog.close();
            T.toast("似乎已断开与互联网的连接,请检查网络设置后重试");
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {
            dialog.close();
        }

        // Left empty because closing the dialog here would end it before the day list request that
        // getDays starts.
        @Override
        public void onFinished() {
        }
    };

    /**
     * 当前活动的记录缓存 1 小时（运动、报名后 CleanCache 清掉 "/getuseractivitylist"）
     */
    private void getDays() {
        // Other activity ids skip the cache, so their days are always fetched fresh.
        String cache = aid == 0 ? mCache.getAsString("/getuseractivitylist") : null;
        if (cache != null && !cache.trim().equals("")) {
            // On a cache hit no second request runs, so the dialog opened in onCreate must be
            // closed here.
            dialog.close();
            setDays(cache);
        } else {
            Map<String, Object> map = T.getMap();
            map.put("aid", aid);
            XUtil.md5Post("/getuseractivitylist", map, daysCallBack, T.getIMEI());
        }
    }

    private Callback.CommonCallback<String> daysCallBack = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            // Stores the raw body for one hour, but only for a good reply and only when aid is 0,
            // matching the key getDays reads.
            if (setDays(result) && aid == 0) {
                mCache.put("/getuseractivitylist", result, 60 * 60);
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            T.toast("似乎已断开与互联网的连接,请检查网络设置后重试");
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {
        }

        // Closes the dialog after success, error or cancel of the second request, ending the
        // chain.
        @Override
        public void onFinished() {
            dialog.close();
        }
    };

    /**
     * Returns false after a toast when the code is not 200, leaving title and rows unchanged; on
     * success each day becomes {date, "运动N次", "+M积分"}.
     */
    private boolean setDays(String result) {
        ActivityDayJson json = new Gson().fromJson(result, ActivityDayJson.class);
        if (json.getCode() != 200) {
            T.toast(json.getMessage());
            return false;
        }
        tv_info_title.setText(json.getData().getName());
        rows.clear();
        for (ActivityDayJson.DataBean.ResultBean day : json.getData().getResult()) {
            rows.add(new String[]{day.getDate(), "运动" + day.getNum() + "次", "+" + day.getIntegral() + "积分"});
        }
        tv_info_empty.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        // The text is reset each time because stateCallBack may already have put a different
        // message in this label.
        tv_info_empty.setText("还没有运动记录，快去运动吧");
        adapter.notifyDataSetChanged();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Info");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Info");
    }
}
