/*
 * Shows the about screen: it fills the version label from ConfigConstant.VERSION and wires each
 * row or label to an action. Those actions close the screen, call the number shown in the phone
 * label, or open the clause, introduction, FAQ or web activities. Taps on the icon feed a counter
 * shared with the static nested HideClick thread class, and ten taps within three seconds clear
 * all caches and open CheckUrlActivity. onResume and onPause bracket the screen as the analytics
 * page "about".
 */
package com.example.insai.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.constant.ConfigConstant;
import com.example.insai.utils.CleanCache;
import com.example.insai.utils.T;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends Activity {

	private TextView telphone;
	private TextView url;
	private RelativeLayout back;
	private TextView tv_tiaokuan;
	private TextView tv_version;
	private TextView tv_jianjie;
	private RelativeLayout rl_jianjie;
	private RelativeLayout rl_problem;
	private ImageView iv_icon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		back = (RelativeLayout) findViewById(R.id.rl_back);
		telphone = (TextView) findViewById(R.id.tv_telphone);
		url = (TextView) findViewById(R.id.tv_url);
		tv_tiaokuan = (TextView) findViewById(R.id.tv_tiaokuan);
		tv_version = (TextView) findViewById(R.id.tv_version);
		tv_version.setText("Version " + ConfigConstant.VERSION);
		tv_jianjie = (TextView) findViewById(R.id.tv_jianjie);
		rl_jianjie = (RelativeLayout) findViewById(R.id.rl_jianjie);
		rl_problem = (RelativeLayout) findViewById(R.id.rl_problem);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);

		// 返回监听
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 关闭当前activity
				finish();
			}
		});

		// 打电话
		telphone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number dialled is whatever text the label shows, so editing that layout text
				// changes the number called; ACTION_CALL places the call directly instead of
				// opening the dialer.
				String Telphone = telphone.getText().toString();
				Uri uri = Uri.parse("tel:" + Telphone);
				// 创建意图 intent
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(uri);
				startActivity(intent);
			}
		});

		// 条款
		tv_tiaokuan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						ClauseActivity.class);
				startActivity(intent);
			}
		});

		// 产品介绍
		rl_jianjie.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
				IntroduceActivity.class);
				startActivity(intent);
			}
		});

		// 常见问题
		rl_problem.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						FaqActivity.class);
				startActivity(intent);
			}
		});

		// 官网
		url.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						AboutWebActivity.class);
				startActivity(intent);
			}
		});

		iv_icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap raises the shared count at once (before the check below) and starts a
				// HideClick thread that lowers it three seconds later, so the count tracks taps
				// made within the last three seconds.
				HideClick.sIsAlive++;
				new HideClick().start();
				// Equality rather than >= makes the action fire once, when the tenth recent tap
				// lands. Example: ten taps spread from 0.0 s to 2.7 s bring the count to 10 before
				// any thread lowers it. An eleventh tap inside the window pushes it to 11 and does
				// nothing.
				if (HideClick.sIsAlive == 10) {
					CleanCache.cleanAllCache();
					T.toast("缓存已清空");
					changeUrl();
				}
			}
		});

	}

	private void changeUrl() {
		Intent intent = new Intent(this, CheckUrlActivity.class);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so the page "about" is timed only while the screen is
		// in the foreground.
		MobclickAgent.onPageStart("about");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("about");
	}

	/**
	 * Each instance sleeps three seconds and then takes back one tap from the counter that every
	 * instance and the icon handler share.
	 */
	static class HideClick extends Thread {
		/**
		 * volatile so decrements made on these threads are seen by the check on the UI thread.
		 */
		public static volatile int sIsAlive = 0;

		public void run() {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The guard keeps the count from going below zero.
			if (sIsAlive > 0) {
				sIsAlive--;
			}
			super.run();
		}
	}

}
