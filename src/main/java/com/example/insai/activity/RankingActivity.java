/*
 * Shows an activity's leaderboard in two chained requests. onCreate asks which measure the
 * activity ranks by. elementCallBack records the selected key and display name in the fields, then
 * sends the rank request from onFinished, which runs after success and error alike; if the first
 * request fails, the default points measure is used. rankCallBack fills the title, the user's own
 * rank and the rows, picking each row's number by the chosen key. One loading dialog spans both
 * requests and is closed only when the rank request ends.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.adapter.RecordAdapter;
import com.example.insai.bean.RankElementJson;
import com.example.insai.bean.RankJson;
import com.example.insai.ui.LoadingDialog;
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
 * 活动排行榜：/getactionelementlist 给出本活动按哪个指标排（积分、运动次数或天数），
 * /getranklistnew 给出名次（orgid 不为 0 时只排该俱乐部的人）
 */
public class RankingActivity extends Activity {
    private TextView tv_ranking_title, tv_ranking_mine, tv_ranking_measure;
    private List<String[]> rows = new ArrayList<String[]>();
    private RecordAdapter adapter;
    private LoadingDialog dialog;
    /**
     * Both default to 0 when the launcher did not pass them, and are sent unchanged with the
     * requests.
     */
    private int aid, orgid;
    /** 排行的指标和它的名字 */
    private String measureKey = "integral", measureName = "积分";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
        aid = getIntent().getIntExtra("activityAid", 0);
        orgid = getIntent().getIntExtra("orgid", 0);
        tv_ranking_title = (TextView) findViewById(R.id.tv_ranking_title);
        tv_ranking_mine = (TextView) findViewById(R.id.tv_ranking_mine);
        tv_ranking_measure = (TextView) findViewById(R.id.tv_ranking_measure);
        ListView lv_ranking = (ListView) findViewById(R.id.lv_ranking);
        adapter = new RecordAdapter(this, rows);
        lv_ranking.setAdapter(adapter);
        findViewById(R.id.rl_ranking_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dialog = new LoadingDialog(this, "加载中...");
        dialog.show();
        Map<String, Object> map = T.getMap();
        map.put("aid", aid);
        XUtil.md5Post("/getactionelementlist", map, elementCallBack, T.getIMEI());
    }

    /**
     * 先取指标，不论成败再取名次（取不到指标时按积分）
     */
    private Callback.CommonCallback<String> elementCallBack = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            RankElementJson json = new Gson().fromJson(result, RankElementJson.class);
            if (json.getCode() == 200) {
                // If more than one element is marked selected, the last one in the list wins; if
                // none is, the defaults stay.
                for (RankElementJson.DataBean.ResultBean element : json.getData().getResult()) {
                    if (element.getSelected() == 1) {
                        measureKey = element.getKey();
                        measureName = element.getName();
                    }
                }
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {
        }

        @Override
        public void onFinished() {
            // Sent from onFinished rather than onSuccess, so it runs after both outcomes. The
            // measure fields are already set by then.
            Map<String, Object> map = T.getMap();
            map.put("aid", aid);
            map.put("orgid", orgid);
            XUtil.md5Post("/getranklistnew", map, rankCallBack, T.getIMEI());
        }
    };

    private Callback.CommonCallback<String> rankCallBack = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            RankJson json = new Gson().fromJson(result, RankJson.class);
            if (json.getCode() != 200) {
                T.toast(json.getMessage());
                return;
            }
            RankJson.DataBean data = json.getData();
            tv_ranking_title.setText(data.getName());
            tv_ranking_measure.setText(measureName);
            // A rank of 0 means the user has no place; e.g. 3 shows as 第3名.
            tv_ranking_mine.setText(data.getMyrank() == 0 ? "我的排名：未上榜" : "我的排名：第" + data.getMyrank() + "名");
            rows.clear();
            for (RankJson.DataBean.ResultBean rank : data.getResult()) {
                // Key "num" picks the exercise count and "day" the day count. Anything else,
                // including the default "integral", picks the points; e.g. with key "day", a user
                // with 12 days and 300 points shows 12.
                int value = "num".equals(measureKey) ? rank.getNum()
                        : "day".equals(measureKey) ? rank.getDay() : rank.getIntegral();
                // The middle column is left empty. The first column joins rank and name with two
                // spaces, e.g. "1  runner".
                rows.add(new String[]{rank.getRank() + "  " + rank.getName(), "", value + ""});
            }
            adapter.notifyDataSetChanged();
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
            // Closes the dialog shown in onCreate, covering both chained requests.
            dialog.close();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Ranking");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Ranking");
    }
}
