/*
 * Shows an activity order from its intent extras and starts WeChat payment for it. onCreate parses
 * payinfo into a map to fill in the subject and price. The pay button posts /getorderinfo, and
 * orderCallBack hands a successful answer to WXPayManager.sendPayReq, which handles its own
 * failures. The button stays disabled and a LoadingDialog stays up from the click until
 * onFinished, so one order request runs at a time.
 */
package com.example.insai.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.ui.LoadingDialog;
import com.example.insai.utils.StatusBarUtils;
import com.example.insai.utils.T;
import com.example.insai.utils.XUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;

/**
 * 付费活动报名：显示订单（extra payinfo，/GetActivityMoney 的支付串 "key=value&..."），
 * 微信支付时取微信订单（/getorderinfo id = extra id）交给 WXPayManager
 */
public class PayEventActivity extends Activity implements View.OnClickListener {
    /**
     * The activity id from the intent, 0 when absent. It is sent as id in /getorderinfo.
     */
    private int id;
    /**
     * A new dialog is created on each pay click and closed in orderCallBack.onFinished.
     */
    private LoadingDialog dialog;
    private TextView btn_pay_wx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_event);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
        id = getIntent().getIntExtra("id", 0);
        Map<String, String> payinfo = parse(getIntent().getStringExtra("payinfo"));
        TextView tv_pay_subject = (TextView) findViewById(R.id.tv_pay_subject);
        TextView tv_pay_money = (TextView) findViewById(R.id.tv_pay_money);
        // A payinfo without a subject leaves the layout's own text in place.
        if (payinfo.containsKey("subject")) {
            tv_pay_subject.setText(payinfo.get("subject"));
        }
        // A missing money key yields null, and parseInt(null) throws NumberFormatException just as
        // non-numeric text does, so both leave the price blank. money=1990 shows ￥19.90.
        try {
            // 金额是分
            tv_pay_money.setText(String.format("￥%.2f", Integer.parseInt(payinfo.get("money")) / 100f));
        } catch (NumberFormatException e) {
            tv_pay_money.setText("");
        }
        btn_pay_wx = (TextView) findViewById(R.id.btn_pay_wx);
        btn_pay_wx.setOnClickListener(this);
        findViewById(R.id.rl_pay_back).setOnClickListener(this);
    }

    /**
     * Splits on & and then at the first =, so a value may itself contain =, and quotes are
     * stripped from values. Pairs with no key or no = are skipped, a repeated key keeps its last
     * value, and null input gives an empty map. For example, subject="Yoga"&money="1990" gives
     * subject→Yoga and money→1990.
     */
    private static Map<String, String> parse(String payinfo) {
        Map<String, String> map = new HashMap<String, String>();
        if (payinfo != null) {
            for (String pair : payinfo.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), pair.substring(eq + 1).replace("\"", ""));
                }
            }
        }
        return map;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_pay_back:
                finish();
                break;
            case R.id.btn_pay_wx:
                // Stays disabled until onFinished, so a second tap cannot post a second order.
                btn_pay_wx.setEnabled(false);
                dialog = new LoadingDialog(this, "正在提交订单");
                dialog.show();
                // Besides the activity id, the request carries the WeChat app id and type 1;
                // md5Post is also given the device id from T.getIMEI.
                Map<String, Object> map = T.getMap();
                map.put("id", id);
                map.put("appid", WXPayManager.APP_ID);
                map.put("type", 1);
                XUtil.md5Post("/getorderinfo", map, orderCallBack, T.getIMEI());
                break;
        }
    }

    private Callback.CommonCallback<String> orderCallBack = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            WXRequest wxRequest = new Gson().fromJson(result, WXRequest.class);
            // Only code 200 pays. This screen finishes at once, and WXPayManager reports any
            // failure to send. Any other code shows the server's Message and leaves the screen
            // open for another try.
            if (wxRequest.getCode() == 200) {
                WXPayManager.sendPayReq(wxRequest.getData());
                finish();
            } else {
                T.toast(wxRequest.getMessage());
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            // Only a fixed connection message is shown; the throwable is not inspected.
            T.toast("似乎已断开与互联网的连接,请检查网络设置后重试");
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {
        }

        @Override
        public void onFinished() {
            // xUtils calls onFinished after success, error or cancel, so the dialog closes and the
            // button returns in every case.
            dialog.close();
            btn_pay_wx.setEnabled(true);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart("PayEvent");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PayEvent");
    }
}
