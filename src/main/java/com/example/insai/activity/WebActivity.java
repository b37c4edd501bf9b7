/*
 * Shows the web page whose URL is carried by the ResultInfo extra, with a back button that
 * finishes the activity and a share icon. Sharing opens the ShareSDK one-key share dialog for that
 * same URL. Each share also grants points at most once per calendar day when a token is stored,
 * using a day key kept in the "shareWnTime" preference.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.example.insai.R;
import com.example.insai.bean.ResultInfo;
import com.example.insai.utils.InsertUserIntegralUtil;
import com.example.insai.utils.SPUtil;
import com.example.insai.utils.StatusBarUtils;

import java.util.Calendar;
import java.util.HashMap;

public class WebActivity extends Activity {
	private WebView webView;
	private ImageView share;
	private RelativeLayout back;
	private ResultInfo resultInfo;
	private String token;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		
		webView = (WebView) findViewById(R.id.wv);
		share = (ImageView) findViewById(R.id.iv_fx);
		back = (RelativeLayout) findViewById(R.id.rl_web_back);

		// The extra must be present, because its URL is used right away and again in showShare.
		resultInfo = (ResultInfo) getIntent().getSerializableExtra("resultInfo");
		
		setStatusBar();
		
		Log.i("webviewUrl", resultInfo.getUrl());
		webView.loadUrl(resultInfo.getUrl());

		share.setOnClickListener(ocl);
		
		// Read once here and only used by showShare to decide whether points are granted.
		token = SPUtil.getString(this, "token");
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	private View.OnClickListener ocl = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showShare();
		}
	};
	
	private void setStatusBar() {
		StatusBarUtils.setColor(this,
				getResources().getColor(R.color.header_bg));
	}
	
	/**
	 * All three results are ignored, so the points award in showShare does not depend on how the
	 * share ends.
	 */
	private PlatformActionListener callback = new PlatformActionListener() {


		@Override
		public void onError(Platform platform, int i, Throwable throwable) {

		}

		@Override
		public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

		}

		@Override
		public void onCancel(Platform platform, int i) {

		}
	};

	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle("8H-办公室里的私人微运动助手");
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl(resultInfo.getUrl());
		// text是分享文本，所有平台都需要这个字段
		oks.setText("全城的职场精英都在【8H】做微运动，你呢？");
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(resultInfo.getUrl());
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("全城的职场精英都在【8H】做微运动，你呢？");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(resultInfo.getUrl());

		oks.setCallback(callback);
		// 启动分享GUI
		oks.show(this);
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);// 从0开始计算
		int day = c.get(Calendar.DAY_OF_MONTH);

		// 每天只奖励一次分享积分
		int dayKey = year * 10000 + month * 100 + day;
		Log.i("data",""+SPUtil.getInt(this,"shareWnTime"));
		// Only a null token blocks the award here.
		if (null != token ){
			if ( SPUtil.getInt(this,"shareWnTime") != dayKey){
				Log.i("day",""+dayKey);
				// The key is stored before the award call, so any later share on the same day
				// skips it.
				SPUtil.put(this,"shareWnTime",dayKey);
				InsertUserIntegralUtil.insertUserIntegralUtil(token, 10, 6, 0, 0);
			}
		}
	}
	
	
}
