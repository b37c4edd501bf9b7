/*
 * Shows the user's H-coin balance and a paged coin history, accepts withdrawal requests and
 * reports the latest withdrawal's status. onResume reloads page 1 and the latest withdrawal each
 * time the page shows, so returning from the history page brings fresh data. Paging runs through
 * the field page and ListCallBack, which remembers the page it asked for. The balance label is
 * updated by both list and withdrawal replies, and a successful withdrawal refreshes the list and
 * asks for the new withdrawal's status by its id.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.adapter.CoinAdapter;
import com.example.insai.bean.MyHbInfo;
import com.example.insai.bean.MyHbJson;
import com.example.insai.bean.TxInfoJson;
import com.example.insai.bean.TxJson;
import com.example.insai.bean.WithdrawalInfo;
import com.example.insai.ui.LoadingDialog;
import com.example.insai.utils.StatusBarUtils;
import com.example.insai.utils.T;
import com.example.insai.utils.XUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.xutils.common.Callback;

/**
 * 我的奖励：H币余额和流转记录（/getuserhcoinlist，每页10条，下拉刷新、上拉加载），
 * 提现（/tx）和最近一次提现的审核结果（/gettxinfo），提现记录见 WithdrawalHistoryActivity
 */
public class MyHbActivity extends Activity implements View.OnClickListener, XListView.IXListViewListener {
    private TextView tv_myhb_hcoin, tv_myhb_txinfo;
    private EditText et_myhb_tx;
    private XListView lv_myhb;
    /**
     * Backs the adapter directly. It is changed in place and the adapter notified, never replaced.
     */
    private List<MyHbInfo> hbInfos = new ArrayList<MyHbInfo>();
    private CoinAdapter adapter;
    /**
     * Created anew on each withdrawal submit and closed by txCallBack, so it is only touched after
     * a submit.
     */
    private LoadingDialog dialog;
    /** 最后请求的页（从1开始） */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_hb);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
        tv_myhb_hcoin = (TextView) findViewById(R.id.tv_myhb_hcoin);
        tv_myhb_txinfo = (TextView) findViewById(R.id.tv_myhb_txinfo);
        et_myhb_tx = (EditText) findViewById(R.id.et_myhb_tx);
        lv_myhb = (XListView) findViewById(R.id.lv_myhb);
        adapter = new CoinAdapter(this, hbInfos);
        lv_myhb.setAdapter(adapter);
        lv_myhb.setPullLoadEnable(true);
        lv_myhb.setXListViewListener(this);
        findViewById(R.id.rl_myhb_back).setOnClickListener(this);
        findViewById(R.id.btn_myhb_tx).setOnClickListener(this);
        findViewById(R.id.rl_myhb_history).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyHb");
        // Runs every time the page returns to the front, not just once, so list and status stay
        // current after leaving for another page.
        onRefresh();
        requestTxInfo(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MyHb");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_myhb_back:
                finish();
                break;
            case R.id.rl_myhb_history:
                startActivity(new Intent(this, WithdrawalHistoryActivity.class));
                break;
            case R.id.btn_myhb_tx:
                // hcoin stays 0 when parsing fails, so empty or non-numeric input falls into the
                // same check as zero or negative amounts; e.g. "abc" and "-5" are both rejected,
                // while "30" is sent.
                int hcoin = 0;
                try {
                    hcoin = Integer.parseInt(et_myhb_tx.getText().toString().trim());
                } catch (NumberFormatException e) {
                    // 没填或不是数
                }
                if (hcoin <= 0) {
                    T.toast("请输入要提现的H币数");
                    break;
                }
                dialog = new LoadingDialog(this, "正在提交信息");
                dialog.show();
                Map<String, Object> map = T.getMap();
                map.put("hcoin", hcoin);
                XUtil.md5Post("/tx", map, txCallBack, T.getIMEI());
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Resetting to 1 makes the reply replace the list instead of appending.
        page = 1;
        requestList(page);
    }

    @Override
    public void onLoadMore() {
        // The counter moves forward before the request, so a pull after page 2 asks for page 3.
        page++;
        requestList(page);
    }

    /**
     * The parameter shadows the field. Its value is also handed to ListCallBack so each reply
     * knows which page it answers.
     */
    private void requestList(int page) {
        Map<String, Object> map = T.getMap();
        map.put("pagecurrent", "" + page);
        map.put("pagesize", "10");
        XUtil.md5Post("/getuserhcoinlist", map, new ListCallBack(page), T.getIMEI());
    }

    /**
     * 第1页替换列表，后面的页接在后面
     */
    private class ListCallBack implements Callback.CommonCallback<String> {
        private int page;

        ListCallBack(int page) {
            this.page = page;
        }

        @Override
        public void onSuccess(String result) {
            // On a non-200 code only the message is shown, and the list and balance keep their old
            // values.
            MyHbJson json = new Gson().fromJson(result, MyHbJson.class);
            if (json.getCode() != 200) {
                T.toast(json.getMessage());
                return;
            }
            // Every page reply carries the current balance, so the label is refreshed on each
            // load.
            tv_myhb_hcoin.setText(json.getData().getHcoin() + "");
            // Clearing only for page 1 means a refresh replaces the list while later pages append;
            // e.g. page 1 with 10 rows then page 2 with 4 rows leaves 14.
            if (page == 1) {
                hbInfos.clear();
            }
            hbInfos.addAll(json.getData().getResult());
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
            // Both indicators are stopped whichever action started the request, and the header
            // shows when the last attempt finished, in MM-dd HH:mm:ss.
            lv_myhb.stopRefresh();
            lv_myhb.stopLoadMore();
            lv_myhb.setRefreshTime(new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date()));
        }
    }

    private Callback.CommonCallback<String> txCallBack = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            TxJson json = new Gson().fromJson(result, TxJson.class);
            if (json.getCode() == 200) {
                T.toast("提现申请已提交，请等待审核");
                et_myhb_tx.setText("");
                // The label takes the balance from this reply right away; the list reload that
                // follows also rewrites it when it returns.
                tv_myhb_hcoin.setText(json.getData().getHcoin() + "");
                onRefresh();
                // The new withdrawal's id is used, so the status line shows this request rather
                // than whatever the server counts as latest.
                requestTxInfo(json.getData().getId());
            } else {
                T.toast(json.getMessage());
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
            dialog.close();
        }
    };

    /**
     * id 为 0 时取最近一次提现
     */
    private void requestTxInfo(int id) {
        Map<String, Object> map = T.getMap();
        if (id != 0) {
            map.put("id", id);
        }
        XUtil.md5Post("/gettxinfo", map, txInfoCallBack, T.getIMEI());
    }

    private Callback.CommonCallback<String> txInfoCallBack = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            TxInfoJson json = new Gson().fromJson(result, TxInfoJson.class);
            WithdrawalInfo info = json.getData();
            // A failed reply or missing data clears the status line instead of leaving old text.
            if (json.getCode() != 200 || info == null) {
                tv_myhb_txinfo.setText("");
                return;
            }
            // 金额是分，和提现记录一样只显示整元
            String state = info.getStatus() == 0 ? "审核中" : info.getStatus() == 1 ? "提现成功" : "提现未成功";
            // Status 0 is under review, 1 succeeded, and any other value is shown as not
            // successful. Dividing money by 100 is integer division, so 1999 shows as 19 yuan.
            tv_myhb_txinfo.setText("最近一次提现：" + info.getMoney() / 100 + "元，" + state);
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {
        }

        @Override
        public void onFinished() {
        }
    };
}
