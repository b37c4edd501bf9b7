/*
 * Receives WeChat SDK results: onCreate and onNewIntent pass each intent to IWXAPI.handleIntent,
 * which calls onReq or onResp. A successful payment opens WXPaySuccessActivity. A failed one posts
 * a signed /PayFail report for WXPayManager.AID, and mCallBack then shows the error screen or a
 * toast and closes this activity.
 */
package com.example.insai.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.example.insai.utils.T;
import com.example.insai.utils.XUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.xutils.common.Callback;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	
    /**
     * Set in onCreate and reused by onNewIntent, so both launch and reused intents reach the same
     * handler.
     */
    private IWXAPI api;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false); 		
		// An exception while handling the launch intent is only printed, and the activity stays
		// open.
		try {  
			api.handleIntent(getIntent(), this);  

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
    @Override  
	protected void onNewIntent(Intent intent) {  
		super.onNewIntent(intent);  
		// setIntent keeps getIntent in step with the newest intent when the activity is reused.
		setIntent(intent);
		api.handleIntent(intent, this);  
	}  
    
   // 微信发送请求到第三方应用时， 会回调到该方法 
	@Override
	public void onReq(BaseReq req) { 
		switch (req.getType()) { 
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			// 从微信获取消息 
			T.toast("正在调起微信COMMAND_GETMESSAGE_FROM_WX");
			break; 
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			// 微信请求展示消息 
			T.toast("正在调起微信COMMAND_SHOWMESSAGE_FROM_WX");	
			break; 
		default: 
			break; 
		} 
	} 
	
	@Override
	public void onResp(BaseResp resp) {
	       // 5: 微信支付结果
	       if(resp.getType()==ConstantsAPI.COMMAND_PAY_BY_WX){
		            // Any code other than ERR_OK, a user cancel included, is handled as a failure.
		            if(resp.errCode == BaseResp.ErrCode.ERR_OK){
					Intent myIntent = new Intent(WXPayEntryActivity.this, WXPaySuccessActivity.class);
		            startActivity(myIntent);
		            WXPayEntryActivity.this.finish();
		              }
		            else{
			        // The failure is reported to /PayFail through md5Post; the activity stays open
			        // until mCallBack closes it.
			        Map<String, Object> map = T.getMap();
					map.put("aid", WXPayManager.AID);
			        XUtil.md5Post("/PayFail", map, mCallBack,T.getIMEI());
					Log.i("resp.errCode",resp.errStr+"");
		                 }
	                }  
	}

	/**
	 * Every handler closes the activity. onFinished calls finish too, so the screen closes even
	 * when another handler does not.
	 */
	private Callback.CommonCallback<String> mCallBack = new Callback.CommonCallback<String>() {

		@Override
		public void onCancelled(Callback.CancelledException cex) {
			T.toast("网络请求失败");
			WXPayEntryActivity.this.finish();
			
		}

		@Override
		public void onError(Throwable ex, boolean isOnCallback) {
			T.toast("网络请求失败");
			WXPayEntryActivity.this.finish();
		}

		@Override
		public void onFinished() {
			WXPayEntryActivity.this.finish();
			
		}

		@Override
		public void onSuccess(String result) {
			Log.i("resp.arg0",result);
			// A successful report still opens the error screen, because this request is sent only
			// after a failed payment.
			Intent errIntent = new Intent(WXPayEntryActivity.this,WXPayErrorActivity.class);
	        startActivity(errIntent);
	        WXPayEntryActivity.this.finish();
		}
		
	};
	
}
