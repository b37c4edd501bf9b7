/*
 * Keeps one WeChat API object and the application context in static fields, set by init or lazily
 * on the first sendPayReq. sendPayReq copies the order data into a PayReq. When nothing was sent,
 * payFail posts /PayFail for the current AID and opens WXPayErrorActivity once that request ends.
 */
package com.example.insai.wxapi;

import android.content.Context;
import android.content.Intent;

import com.example.insai.utils.T;
import com.example.insai.utils.XUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 微信支付：把下单应答（/getorderinfo 的 data）交给微信客户端，结果由微信回调 WXPayEntryActivity。
 * 发不出去（没装微信、没有订单数据或微信拒收）时支付没有进行：和 WXPayEntryActivity 收到失败一样，
 * 向服务器报 /PayFail（aid = AID）并打开支付失败页。
 */
public class WXPayManager {
    /** 和 MainActivity、PointBaseAdapter、WXPayEntryActivity 用的是同一个 app id */
    public static final String APP_ID = "YOUR_WX_APP_ID";
    /** 正在支付的活动 aid（PointBaseAdapter 点报名时设置） */
    public static int AID;
    /**
     * Holds the application context, so it outlives any activity; starting an activity from it
     * needs FLAG_ACTIVITY_NEW_TASK.
     */
    private static Context context;
    private static IWXAPI api;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        api = WXAPIFactory.createWXAPI(context, APP_ID, false);
        // Registers the app id with WeChat before any request is sent.
        api.registerApp(APP_ID);
    }

    public static void sendPayReq(WXRequest.DataBean data) {
        // Lazy init from x.app() covers callers that never called init.
        if (api == null) {
            init(x.app());
        }
        boolean sent = false;
        if (data != null && api.isWXAppInstalled()) {
            PayReq req = new PayReq();
            req.appId = data.getAppid();
            req.partnerId = data.getPartnerid();
            req.prepayId = data.getPrepayid();
            req.packageValue = data.getPackageValue();
            req.nonceStr = data.getNoncestr();
            req.timeStamp = data.getTimestamp();
            req.sign = data.getSign();
            // sendReq reports whether WeChat took the request, and false falls through to payFail
            // below.
            sent = api.sendReq(req);
        }
        if (!sent) {
            // A null data means the order answer had no pay fields. Otherwise WeChat is not
            // installed or refused the request.
            T.toast(data == null ? "获取订单失败" : "未能调起微信支付，请确认已安装微信");
            payFail();
        }
    }

    private static void payFail() {
        Map<String, Object> map = T.getMap();
        // AID is read at this moment, so it must already hold the activity being paid for.
        map.put("aid", AID);
        XUtil.md5Post("/PayFail", map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            // The error page opens from onFinished, so it appears whether the /PayFail report
            // succeeded or failed.
            @Override
            public void onFinished() {
                Intent intent = new Intent(context, WXPayErrorActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }, T.getIMEI());
    }
}
