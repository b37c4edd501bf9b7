/*
 * Loads today's tasks once when the page opens and shows them as three-column rows, with the day's
 * points total above. The request is sent in onCreate while the loading dialog shows. taskCallBack
 * fills rows, which the adapter reads directly, and closes the dialog when the request ends.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.adapter.RecordAdapter;
import com.example.insai.bean.TaskJson;
import com.example.insai.ui.LoadingDialog;
import com.example.insai.utils.StatusBarUtils;
import com.example.insai.utils.T;
import com.example.insai.utils.XUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;

/**
 * 今日任务：每个任务的积分和是否完成，今天已得的积分（/GetDateIntegral）
 */
public class TaskActivity extends Activity {
    private TextView tv_task_integral;
    /**
     * Each entry is name, status text and points text, the same three-column shape RankingActivity
     * gives RecordAdapter.
     */
    private List<String[]> rows = new ArrayList<String[]>();
    private RecordAdapter adapter;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
        tv_task_integral = (TextView) findViewById(R.id.tv_task_integral);
        ListView lv_task = (ListView) findViewById(R.id.lv_task);
        adapter = new RecordAdapter(this, rows);
        lv_task.setAdapter(adapter);
        findViewById(R.id.rl_task_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        dialog = new LoadingDialog(this, "加载中...");
        dialog.show();
        XUtil.md5Post("/GetDateIntegral", T.getMap(), taskCallBack, T.getIMEI());
    }

    private Callback.CommonCallback<String> taskCallBack = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            TaskJson json = new Gson().fromJson(result, TaskJson.class);
            // On a non-200 code the server message is shown and the list stays empty.
            if (json.getCode() != 200) {
                T.toast(json.getMessage());
                return;
            }
            tv_task_integral.setText(json.getData().getIntegral() + "");
            rows.clear();
            for (TaskJson.DataBean.ResultBean task : json.getData().getResult()) {
                // A finish value of 1 is shown as done, and any other value as not done. jf gets a
                // plus sign and unit, e.g. 5 becomes "+5积分".
                rows.add(new String[]{task.getName(), task.getFinish() == 1 ? "已完成" : "未完成", "+" + task.getJf() + "积分"});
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
            // Closing in onFinished covers success and error alike, so the dialog does not stay
            // up.
            dialog.close();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Task");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Task");
    }
}
