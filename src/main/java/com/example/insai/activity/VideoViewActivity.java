/*
 * Plays the exercise videos for each SportListDBInfo row, in list order, from external storage,
 * then reports the finished session. The rows come from the local database in onCreate. Each
 * completed video advances currentPage and calls loadVideo again, and the end of the last one
 * calls insertSportIntegral. That method builds the upload JSON and, depending on token, test mode
 * and hour, either uploads it through mCallBack or opens a result screen directly. The callback
 * clears cached lists, updates the stored time-frame counters and picks the coin or score screen,
 * while a failed upload offers a retry dialog.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.example.insai.R;
import com.example.insai.XutilsApplication;
import com.example.insai.bean.GetHCoinRequestJson;
import com.example.insai.bean.InsertUserInfo;
import com.example.insai.bean.InsertUserJson;
import com.example.insai.db.info.SportListDBInfo;
import com.example.insai.utils.ACache;
import com.example.insai.utils.CleanCache;
import com.example.insai.utils.SPUtil;
import com.example.insai.utils.T;
import com.example.insai.utils.XUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.x;

public class VideoViewActivity extends Activity implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private final String TAG = VideoViewActivity.class.getName();
	/**
	 * onPrepared seeks to this offset, starting playback only when it is 0 and otherwise leaving
	 * the player paused.
	 */
	public int videoPosition = 0;
	public MediaController mediaController;
	public VideoView videoView;
	public ProgressDialog dialog;
	/**
	 * Comes from the "sportId" extra; a missing or 0 extra falls back to the stored "sportId"
	 * preference, and the value is sent as the upload's id.
	 */
	private int sportId;
	/**
	 * Set when the "test" extra equals "test"; then completion opens PerfactCoinActivity instead
	 * of uploading, and exiting resets the saved page to 0.
	 */
	private boolean isTest = false;//是否为测试模式

	/**
	 * Index into sportDbInfos of the video playing; onCompletion advances it, and the exit dialog
	 * saves it under "currentPage".
	 */
	private int currentPage = 0;

	/**
	 * Stays null if the query throws, in which case loadVideo's lookup fails inside its try and
	 * only the dialog is dismissed.
	 */
	private List<SportListDBInfo> sportDbInfos;
	private DbManager db;
	/**
	 * Built once in insertSportIntegral and sent unchanged by every call to
	 * insertUserIntegralUtil, including retries from showDialog3.
	 */
	private String json;
	private String token;
	private RelativeLayout rl_xiao_back;
	private ACache mACache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videoview);
		mACache = ACache.get(this);
		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// A null or empty token later skips the upload and goes straight to the score screen.
		token = SPUtil.getString(x.app(), "token");

		Intent intent = getIntent();
		sportId = intent.getIntExtra("sportId", 0);
		if (sportId == 0) {
			sportId = SPUtil.getInt(x.app(), "sportId");
		}
		String teststr = intent.getStringExtra("test");
		if (teststr != null && teststr.equals("test")) {
			isTest = true;
		}

		db = ((XutilsApplication)x.app()).getDbManager();
		try {
			// Rows are used in the order findAll returns them, and that order sets the play
			// sequence.
			sportDbInfos = db.findAll(SportListDBInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// 初始化一个ProgressDialog
		dialog = new ProgressDialog(VideoViewActivity.this);
		dialog.setTitle("视屏播放器");
		dialog.setMessage("正在加载...");
		// This dialog cannot be dismissed by the user; onPrepared, onError or a failed load closes
		// it.
		dialog.setCancelable(false);
		mediaController = new MediaController(this);
		videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setMediaController(mediaController);
		videoView.setOnCompletionListener(this);
		videoView.setOnPreparedListener(this);
		videoView.setOnErrorListener(this);
		loadVideo();
	}

	private void loadVideo() {
		Log.d(TAG, "load video");
		dialog.show();
		try {
			// Keeps only the last path segment of getGif, so "clips/squat.mp4" gives "squat.mp4";
			// with no slash, lastIndexOf gives -1 and the whole string is kept. An index past the
			// list end throws and lands in the catch.
			String fileName = sportDbInfos.get(currentPage).getGif().substring(sportDbInfos.get(currentPage).getGif().lastIndexOf("/") + 1);
			File video = null;
			if (Environment.getExternalStorageDirectory() + "/game9666/" + fileName != null) {
				video = new File(Environment.getExternalStorageDirectory() + "/game9666/" + fileName);
				// Preparation is asynchronous; onPrepared or onError closes the loading dialog
				// once the player reports back.
				videoView.setVideoPath(video.getAbsolutePath());
			}
		} catch (Exception e) {
			// The dialog is not cancelable, so it has to be closed here when no video path could
			// be set.
			dialog.dismiss();
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pauses playback whenever the screen is no longer visible.
		stopVideo();
	}

	private void stopVideo() {
		videoView.pause();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d(TAG, "Media onCompletion");
		// Example: with three rows, completion at index 2 ends the session, while completion at 0
		// or 1 moves to the next row.
		if (currentPage == sportDbInfos.size() - 1) {
			T.toast("运动完成");
			mp.stop();
			SPUtil.put(x.app(),"oneperfectscore",80);
			insertSportIntegral();
		} else {
			T.toast("开始下一个动作");
			currentPage++;
			loadVideo();
		}
	}

	/**
	 * Loads one fixed file from the same directory instead of a list entry, without touching
	 * currentPage.
	 */
	private void loadVideot() {
		Log.d(TAG, "load video");
		dialog.show();
		try {
			File video = new File(Environment.getExternalStorageDirectory() + "/game9666/baotouyajing.mp4");
			videoView.setVideoPath(video.getAbsolutePath());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d(TAG, "Media onPrepared");
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		mp.seekTo(videoPosition);
		if (videoPosition == 0) {
			mp.start();
		} else {
			// 如果已经播放了一段，则暂时不播放
			mp.pause();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d(TAG, "Media onError");
		String err = "未知错误";
		// The loading dialog is closed so that back can leave the screen.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		// Only the server-died code gets its own message; every other code keeps the generic one.
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			err = "媒体服务终止";
			break;
		}
		Toast.makeText(this, err, Toast.LENGTH_LONG).show();
		// Returning true marks the error as handled, so MediaPlayer does not go on to call
		// onCompletion and the session does not advance.
		return true;
	}

	private void insertSportIntegral() {
		if (null != token && !"".equals(token)) {
			List<InsertUserInfo> infos = new ArrayList<>();

			// Each row becomes one record with a fixed score of 80 and a duration of 4000.
			for (SportListDBInfo sportDbInfo : sportDbInfos) {
				InsertUserInfo info = new InsertUserInfo();
				info.setMid(sportDbInfo.getId());
				info.setPerfect(80);
				info.setLongtime(4000);
				infos.add(info);
			}
			InsertUserJson insertUserJson = new InsertUserJson();
			insertUserJson.setToken(token);
			insertUserJson.setType(1);
			insertUserJson.setIntegral(32);
			insertUserJson.setList(infos);
			insertUserJson.setId(sportId);
			insertUserJson.setPerfect(80);
			json = new Gson().toJson(insertUserJson);
		SPUtil.put(getApplicationContext(), "oneperfectscore", 80);
		SPUtil.put(x.app(), "fperfectscore", 80);

			Log.i("json", json);
			Calendar c = Calendar.getInstance();
			int month = c.get(Calendar.MONTH);// 从0开始计算
			int day = c.get(Calendar.DAY_OF_MONTH);
			String s = "" + month + "/" + day;
			int hour = c.get(Calendar.HOUR_OF_DAY);
			// The hour picks the frame: 8–11 gives 1 and 12–17 gives 2. For example, 14:30 has
			// hour 14, so the frame is 2 and the upload runs, while 20:00 gives 0 and skips it.
			int timeFrame = 0;
			if (hour >= 8 && hour < 12) {
				timeFrame = 1;
			} else if (hour >= 12 && hour < 18) {
				timeFrame = 2;
			}
			if (timeFrame != 0) {
				insertUserIntegralUtil();

			} else {
				// With no upload outside the two frames, the saved page is cleared and the score
				// screen opens.
				SPUtil.put(x.app(), "currentPage", 0);

				Intent intent = new Intent(VideoViewActivity.this,
						ShareScoreActivity.class);
				startActivity(intent);
				finish();

			}
		} else {
			Intent intent = new Intent(VideoViewActivity.this,
					ShareScoreActivity.class);
			startActivity(intent);
			finish();
		}
	}

	private void insertUserIntegralUtil() {
		// Test mode never uploads; isTest is cleared before the activity finishes.
		if (isTest) {
			Intent intent = new Intent(this, PerfactCoinActivity.class);
			intent.putExtra("perfectscore", 80);
			startActivity(intent);
			isTest = false;
			finish();
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			// Sends the prepared json with an empty parameter map; mCallBack receives the reply.
			XUtil.md5IntegralPost("/insertuserintegral", map, mCallBack,
					T.getIMEI(), json);
		}
	}

	/**
	 * Handles the upload reply; success routes to a result screen, and failure shows the retry
	 * dialog from showDialog3.
	 */
	private Callback.CommonCallback<String> mCallBack = new Callback.CommonCallback<String>() {

		@Override
		public void onSuccess(String result) {
			Gson gson = new Gson();
			Log.i("jfstring", result);
			CleanCache.cleanSportCache();
			GetHCoinRequestJson reply = gson.fromJson(result,
					GetHCoinRequestJson.class);

			// Any code other than 200 skips the cache and counter updates and opens the score
			// screen.
			if (reply.getCode() == 200) {
				CleanCache.cleanSportCache();
				mACache.remove("/GetSportList");
				mACache.remove("/getuseractivitylist");
				mACache.remove("/getnoticelist");
				mACache.remove("/getuserintegral");
				mACache.remove("/getnoticelist");
				mACache.remove("/getuserintegral");
				mACache.remove("/getnoticelist");
				// The stored page count decides how many numbered notice keys are removed. For
				// example, a count of 3 removes "/getnoticelist1" to "/getnoticelist3", while the
				// log labels show 0 to 2.
				int oldpage = SPUtil.getInt(x.app(), "/getnoticelistpagesize", 0);
				for (int i = 0; i < oldpage; i++) {
					String strpage = "/getnoticelist" + (i + 1);
					if (mACache.remove(strpage)) {
						Log.i("/getnoticelist" + i, "delete---ok");
					} else {
						Log.i("/getnoticelist" + i, "delete---fail");
					}
				}
				Log.i("RequestId", reply.getRequestId());

				int hCoin = reply.getData().getHcoin();
				Calendar c = Calendar.getInstance();
				int month = c.get(Calendar.MONTH);// 从0开始计算
				int day = c.get(Calendar.DAY_OF_MONTH);
				// The month is zero-based, so the fifth of March becomes "2/5"; this string is
				// compared with "stopAppDate" below.
				String date = "" + month + "/" + day;
				int hour = c.get(Calendar.HOUR_OF_DAY);
				int timeFrame = 0;
				// total_jd counts the time frames uploaded today. A morning upload sets 1, and a
				// later afternoon upload raises it to 2 when the last record is that morning's. An
				// afternoon-only upload sets 1, and any other hour resets it to 0.
				if (hour >= 8 && hour < 12) {
					timeFrame = 1;
					SPUtil.put(x.app(), "total_jd", 1);
				} else if (hour >= 12 && hour < 18) {
					timeFrame = 2;
					if (SPUtil.getInt(x.app(), "total_jd") == 0 || SPUtil.getInt(x.app(), "stopAppSign") != 1
							|| !date.equals(SPUtil.getString(x.app(), "stopAppDate"))) {
						SPUtil.put(x.app(), "total_jd", 1);
					} else {
						SPUtil.put(x.app(), "total_jd", 2);
					}
				} else {
					SPUtil.put(x.app(), "total_jd", 0);
				}
				// Both values are written after total_jd is computed, so the next upload compares
				// against this one.
				SPUtil.put(x.app(), "stopAppDate", date);
				SPUtil.put(x.app(), "stopAppSign", timeFrame);

				Log.i("insert", "insert");

				// A nonzero coin amount opens the coin screen, and zero opens the score screen.
				if (hCoin != 0) {
					openShareHcoin("" + hCoin);
				} else {
					Intent intent = new Intent(VideoViewActivity.this,
							ShareScoreActivity.class);
					startActivity(intent);
					finish();
				}

			} else {
				Intent intent = new Intent(VideoViewActivity.this,
						ShareScoreActivity.class);
				startActivity(intent);
				finish();
			}
		}

		@Override
		public void onError(Throwable throwable, boolean isOnCallback) {
			// Any request failure asks the user whether to upload again.
			showDialog3();
		}

		@Override
		public void onCancelled(Callback.CancelledException cex) {

		}

		@Override
		public void onFinished() {

		}
	};

	private void openShareHcoin(String hCoin) {
		Intent intent = new Intent(getApplicationContext(), ShareRandomCoinActivity.class);
		Log.i("hCoin", "" + hCoin);
		intent.putExtra("hCoin", "" + hCoin);
		startActivity(intent);
		finish();
	}

	/**
	 * Retry calls insertUserIntegralUtil again with the same json; cancel finishes the activity
	 * without opening a result screen.
	 */
	private void showDialog3() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);// 创建AlertDialog的构造器对象
		builder.setTitle("提示");// 设置对话框的标题
		builder.setMessage("积分未上传成功，需要重新上传吗？");// 设置对话框内容
		builder.setCancelable(false);

		builder.setPositiveButton("重新上传", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				insertUserIntegralUtil();
			}
		});// 设置积极的按钮，确定按钮

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});// 设置消极的按钮
		AlertDialog alertDialog = builder.create();// 使用构造器应用所有设置，并返回一个AlertDialog对象
		alertDialog.show();// 调用AlertDialog对象中的show()方法显示AlertDialog
	}

	/**
	 * Back shows the exit confirmation instead of leaving at once; other keys are not handled
	 * here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 捕获back键
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			showDialog();
		}
		return false;
	}

	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);// 创建AlertDialog的构造器对象
		builder.setTitle("提示");// 设置对话框的标题
		builder.setMessage("确定退出运动吗?");// 设置对话框内容
		builder.setCancelable(false);

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The page is saved first, and test mode then overwrites it with 0.
				SPUtil.put(x.app(), "currentPage", currentPage);
				if (isTest) {
					SPUtil.put(x.app(), "currentPage", 0);
				}
				finish();
			}
		});// 设置积极的按钮，确定按钮

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});// 设置消极的按钮
		AlertDialog alertDialog = builder.create();// 使用构造器应用所有设置，并返回一个AlertDialog对象
		alertDialog.show();// 调用AlertDialog对象中的show()方法显示AlertDialog
	}

}
