/*
 * Runs one exercise test: it plays the exercise's locally stored video and counts repetitions from
 * acceleration samples that come either from the phone's accelerometer or, when the intent carries
 * a bracelet address, from a bracelet reached through Peripheral. Both sources feed
 * getBraceletPerfect, which finds a fall-then-rise in the summed absolute acceleration, scores the
 * interval with getMotorGcore and sends a message to handler so the progress bar and count are
 * redrawn. The same handler handles Bluetooth events: a connection leads to a deep bind one second
 * later, a success code in onDeviceMessage marks the bracelet as bound and starts motion
 * streaming, and a disconnect either offers a reconnect dialog or switches to the phone sensor.
 * The two sport buttons pause and resume the video and the active data source together, and
 * onPause pauses through the same button. When the video completes, it picks an audio level from
 * the average score and resets the counters.
 */
package com.example.insai.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;

import com.example.insai.R;
import com.example.insai.bean.SportInfo;
import com.example.insai.ble.central.CallbackContext;
import com.example.insai.ble.central.L;
import com.example.insai.ble.central.Peripheral;
import com.example.insai.db.info.SportListDBInfo;
import com.example.insai.ui.LoadingDialog;
import com.example.insai.ui.MyVideoView;
import com.example.insai.ui.diyprogressbar.CBProgressBar;
import com.example.insai.utils.SPUtil;
import com.example.insai.utils.T;
import com.example.insai.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xutils.x;

/*
 * 测试运动界面
 */
public class TestSportActivity extends Activity implements View.OnClickListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		CallbackContext {
	private ImageView iv_start_back;
	private ImageView sport_stop_music;
	private ImageView iv_sport_music;
	private ImageView iv_sport_stop_music;
	private TextView tv_group_name;
	private CBProgressBar current_progress;
	private TextView tv_sport_perfect;
	private Button bt_start_sport;
	private TextView tv_sport_content;
	private Button bt_stop_sport;
	private MediaPlayer bgMedia;
	private MediaPlayer startMedia;
	/**
	 * startSport acts only when this equals 1, and nothing in this class changes it.
	 */
	private int type = 1; // 1 有录像，0没录像测试运动

	public static int musicUrl = 1;
	private ImageView iv_sport_List_test;
	private SportInfo sportInfo;
	public MyVideoView videoView;
	public int videoPosition = 0;
	public MediaController mediaController;
	private float oneperfectscore; // 单次满分值
	private int TCYD_conut = 0; // 剔除移动次数
	/**
	 * Goes up on each rise whose summed magnitude is above 41; a second such rise before a
	 * repetition is counted drops the pending repetition and resets both this and shakeState.
	 */
	private int Big_num = 0; // 连续大幅振动次数
	private int partPerfectscore = 0; // 分阶段点
	/**
	 * Sum of getMotorGcore results since the last video completion; onCompletion divides it by max
	 * or perfectcount to get the average it plays back.
	 */
	private int singleActionScore; // 单次动作得分累计
	private float partOnePerfectscore;
	/**
	 * Repetitions counted so far; run and handler write it into tv_sport_content, and onCompletion
	 * resets it.
	 */
	private int perfectcount = 0; // 完成次数
	/**
	 * Score of the latest single repetition, shown by run as the perfection score.
	 */
	private int perfectscore = 0; // 完美值
	private int allperfectscore = 0;
	private int int_oneperfectscore = 0;
	/**
	 * getBraceletPerfect shifts temp1 into temp2 before it computes a new sum, so this pair always
	 * holds the last two magnitudes used to spot a turning point.
	 */
	private float temp2 = 0; // 前值2
	private float temp1 = 0; // 前值1
	/**
	 * 0 while waiting for the magnitude to start falling above medumValue; 1 once a fall has been
	 * seen and time1 stamped, until a qualifying rise closes the repetition.
	 */
	private int shakeState = 0;
	// 音频播放
	private int currentVolume = 0;
	private AudioManager mAudioManager;
	private int counter = 1;
	private int shake_count = 0;
	/**
	 * Target repetition count, loaded from sportInfo.getNum() in initSensorManager; handler and
	 * onCompletion divide by it, so it must be non-zero.
	 */
	public int max = 0;
	private String sportJson;
	private int sporttime;
	private Integer testid;
	private File video;
	List<SportListDBInfo> sportDbInfos = new ArrayList<SportListDBInfo>();
	private Vibrator vibrator;
	private SensorManager sensorManager;
	/**
	 * Phone readings are in m/s², and at rest their absolute sum lies between about 9.8 and 17
	 * (9.8 × √3) depending on tilt, so 19 requires real movement before any fall or rise is
	 * tracked.
	 */
	private float medumValue = 19; // 加速度合值阈值
	private long startTime = 0; // 记录上次完成的单次动作回调，
	/**
	 * time1 stamps the fall and time2 the following rise; their difference in milliseconds is the
	 * measured repetition interval.
	 */
	private long time1;
	private long time2;

	/**
	 * Shortest interval in milliseconds that counts as a repetition; initSensorManager and
	 * setSportValues set it from the movement name.
	 */
	private long sensitivityTime = 400;
	/**
	 * Target repetition interval in milliseconds that getMotorGcore compares against, taken from
	 * sportInfo.getInterval() with 2000 used when that is 0.
	 */
	private float standard_value;
	// 蓝牙服务需用到的全局变量
	private BluetoothDevice mbluetoothDevice;
	/**
	 * Stays null when the intent carries no bracelet address; many branches test it to choose
	 * between the bracelet and the phone sensor.
	 */
	private Peripheral mperipheral;
	private LoadingDialog loadingDialog;

	// 绑定
	public static final byte STATE_PHONE_UPSER_BOUND = 0x04;

	public static final int FITER_TO_STATE = 0x000f;
	// 错误码
	public static final int errorCommand = 0x21; // 错误命令
	/**
	 * Message codes for handler, kept apart from code 1, which getBraceletPerfect uses for
	 * repetition updates.
	 */
	private final static int BLUETOOTH_ONCONNECTED = 16;
	private final static int BLUETOOTH_ONDISCONNECTED = 17;
	private final static int BLUETOOTH_ONBOUND = 18;
	/**
	 * Indexed by the status byte data[4] in onDeviceMessage, so valid codes run from 0 to 16;
	 * index 0 is bind success and 9 triggers a deep bind.
	 */
	public static final String[] RESPONE_STATE = { "绑定成功", // 0
			"版本号不正确，此协议只接受1", // 1
			"长度信息和命令要求不匹配", // 2
			"类型信息和命令要求不匹配", // 3
			"命令不存在", // 4
			"序列号不正常", // 5
			"设备已经被绑定", // 6
			"绑定信息和设备内部不匹配，无法删除绑定", // 7
			"登录信息和设备内部不匹配，无法登录", // 8
			"还没有登录，先登录先", // 9
			"指令不支持，很多指令是设备发出去的，并不能接收，参考具体指令介绍", // A
			"指针移动失败，一般命令格式不对或者是指针已经移动到最末尾位置", // B
			"包数据不完整", // C
			"Data 不正确", // D
			"Param 不正确", // E
			"内存不够", // F
			"指令内部返回，不走标准返回模式" // 10
	};

	private String straddress = "";
	private boolean isHaveBluetoothAddress = false;
	private boolean isFirst = true;
	/**
	 * While this is false, a disconnect after binding switches counting to the phone's
	 * accelerometer.
	 */
	private boolean BraceletSportcomplete = false;

	/**
	 * Created on the main thread while the activity is built, so every message and post below runs
	 * on the UI thread, including Bluetooth callbacks routed here from the peripheral.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Repetition messages carry the video position in arg1; the bar and count are
			// refreshed only while that position is below duration, which run keeps up to date.
			if (msg.arg1 < duration) {
				current_progress.updateProgress(msg.arg1 * 100 / max);
				tv_sport_content.setText("" + perfectcount);
			}
			switch (msg.what) {
			case BLUETOOTH_ONCONNECTED:
				// The deep-bind command goes out one second after the connect callback, not at
				// once.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						superBound();
					}
				}, 1000);
				break;
			case BLUETOOTH_ONBOUND:
				// Only the first bind shows the toast and starts motion streaming; later binds
				// just clear the connecting flag and close the loading dialog.
				if (isFirst) {
					T.toast("手环已连接");
					sportGetData();
					isFirst = false;
				}
				IsConnecting = false;
				if (loadingDialog != null) {
					loadingDialog.close();
				}
				break;
			case BLUETOOTH_ONDISCONNECTED:

				T.toast("蓝牙手环已断开连接");
				// Before binding, the first two disconnects (count 0 and 1) show the reconnect
				// dialog only if the peripheral is still down; a third disconnects, marks the
				// session as bracelet mode and shows the dialog anyway.
				if (!isBraceletsport) {
					if (bluetoothConnectCount <= 1) {
						T.toast("尝试重新连接中");
						if (mperipheral != null && !mperipheral.isConnected()) {
							connectFailDialog();
						}

						bluetoothConnectCount++;
					} else {
						mperipheral.disconnect();
						isBraceletsport = true;
						connectFailDialog();

					}

				} else if (isBraceletsport && !BraceletSportcomplete) {

					T.toast("蓝牙手环已断开连接,正在使用手机传感器");

					registerSensorManager();
				}
				break;
			default:
				break;
			}
		};
	};
	/**
	 * True from the bracelet connect in onCreate until the first bind; while it is true,
	 * closeLoadingDialog also disconnects the peripheral.
	 */
	private boolean IsConnecting = false;
	/**
	 * Counts disconnects before binding; handler compares it with 1, and the wait-for-connection
	 * choice resets it to 0.
	 */
	private int bluetoothConnectCount = 0;
	/**
	 * Written by run every 500 ms from the video view and read by handler to bound repetition
	 * updates.
	 */
	int duration;
	int currentPosition;
	private String token;
	private String TAG = this.getClass().getSimpleName();

	/***
	 * 蓝牙连接失败提示框
	 */
	private void connectFailDialog() {
		// 创建builder对象
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 设置标题
		builder.setTitle("提示");
		builder.setMessage("蓝牙连接失败");
		// 设置按钮是否可以按返回键取消，false，不可以取消，true 可以取消
		builder.setCancelable(false);
		// The dialog cannot be dismissed with back, so the user must choose: the positive button
		// drops the bracelet and moves to the phone sensor, and the negative one reconnects.
		builder.setPositiveButton("拿起手机做操", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// 拿起手机做操
				mperipheral.disconnect();
				// initSensorManager reloads max, standard_value and sensitivityTime before the
				// listener is registered; loadVideo then sets the video path again and calls run.
				initSensorManager();
				getLocaSensorRegisterLinstener();
				loadVideo();

			}
		});

		// Clearing isBraceletsport lets a later successful bind reply in onDeviceMessage take
		// effect again.
		builder.setNegativeButton("继续等待连接", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 继续等待连接
				isBraceletsport = false;
				// If the bracelet has not reconnected and no further disconnect has raised the
				// count within 20 s, the attempt is dropped. The count is reset right after this
				// is posted.
				mperipheral.connect(TestSportActivity.this); // 重新连接
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (bluetoothConnectCount == 0
								&& mperipheral != null && !mperipheral.isConnected()) {
							mperipheral.disconnect();
						}
					}
				}, 20000);

				bluetoothConnectCount = 0;
			}

		});

		// 使用builder创建出对话框对象
		AlertDialog dialog = builder.create();
		// 显示对话框
		dialog.show();
	}

	/***
	 * 注册手机计步模式
	 */
	private void registerSensorManager() {
		// substring(3) drops the first three characters of the name to leave the movement name
		// compared below, so the name must be at least three characters long.
		String movementName = sportInfo.getName().substring(3);
		setSportValues(movementName);
		// Registers the phone listener only when the session was in bracelet mode and the
		// peripheral is now disconnected.
		if (isBraceletsport && !mperipheral.isConnected()) {
			getLocaSensorRegisterLinstener();
		}
	}

	private void getLocaSensorRegisterLinstener() {

		if (sensorManager != null) {
			sensorManager.registerListener(sensorEventListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}

	}

	/**
	 * 设置不同动作下的模式运行时间
	 * 
	 * @param movementName
	 */
	private void setSportValues(String movementName) {

		// compareTo returning 0 is the same test as equals; for example, side bends need 1700 ms
		// between the fall and the rise before a repetition counts.
		if (movementName.compareTo("体侧运动2") == 0 || movementName.compareTo("体侧运动1") == 0) {

			// 测试值
			sensitivityTime = 1700;
		} else if (movementName.equals("斜向后撤箭步蹲") || movementName.equals("背手侧压颈")) {
			sensitivityTime = 1000;
		} else if (movementName.equals("腿肌伸展")) {
			sensitivityTime = 1900;
		} else {
			// 测试值
			sensitivityTime = 600;
		}

	}

	private boolean isBraceletsport = false;

	/**
	 * Reads the exercise, its list, the test id and an optional bracelet address from the intent,
	 * then takes either the bracelet path or the phone-sensor path.
	 */
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_sport);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Log.i(TAG, "oncreate");

		Intent intent = getIntent();
		sportInfo = (SportInfo) intent.getSerializableExtra("sportInfo");
		sportDbInfos = (List<SportListDBInfo>) intent
				.getSerializableExtra("sportDbInfos");
		testid = intent.getIntExtra("testid", 0);
		isHaveBluetoothAddress = intent.getBooleanExtra(
				"isHaveBluetoothAddress", false);
		straddress = intent.getStringExtra("BraceletBluetoothAddress");
		// Bracelet sessions use landscape and phone sessions use portrait, because the phone is in
		// the hand.
		if (isHaveBluetoothAddress) {

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {

			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Both initSensorManager and initViewData dereference sportInfo, so the intent must carry
		// a SportInfo under "sportInfo".
		initSensorManager();
		initViewData();
		videoView = (MyVideoView) findViewById(R.id.videoView_sport_test);
		videoView.setMediaController(mediaController);
		videoView.setOnCompletionListener(this);
		videoView.setOnPreparedListener(this);
		videoView.setOnErrorListener(this);
		if (isHaveBluetoothAddress) {

			// Bracelet path: it connects and loads the video but does not register the phone
			// sensor, so counting starts only after a bind or a fallback.
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter
					.getDefaultAdapter();

			mbluetoothDevice = bluetoothAdapter.getRemoteDevice(straddress);
			mperipheral = Peripheral.getInstance(mbluetoothDevice, false);
			mperipheral.setOnCallbackListent(this);
			mperipheral.connect(this);
			loadVideo();
			startSport();
			IsConnecting = true;

		}

		if (mperipheral != null) {

			if (mperipheral.isConnected()) {

			} else {

			}

		} else {
			// No bracelet: the phone accelerometer is registered at once alongside the video.
			loadVideo();
			startSport();
			getLocaSensorRegisterLinstener();
		}

	}

	/***
	 * 显示蓝牙手环链接等待框
	 */
	private void showLoadingDialog() {
		loadingDialog = new LoadingDialog(this, "正在连接蓝牙手环");
		loadingDialog.show();
	}

	/**
	 * 关闭dialog；
	 */
	private void closeLoadingDialog() {
		// Closing the dialog while a connection is still pending also abandons that connection.
		if (loadingDialog != null && IsConnecting) {
			loadingDialog.close();
			mperipheral.disconnect();
		} else if (loadingDialog != null) {
			loadingDialog.close();
		}
	}

	/**
	 * Besides getting the sensor and vibrator services, loads max and standard_value; for example,
	 * an interval of 1500 gives a standard_value of 1500 and 0 gives 2000. Unlike setSportValues,
	 * it tells only the side-bend movements (1700 ms) apart from all others (400 ms).
	 */
	private void initSensorManager() {
		sensorManager = (SensorManager) this
				.getSystemService(Service.SENSOR_SERVICE);

		max = sportInfo.getNum();

		vibrator = (Vibrator) this.getSystemService(this.VIBRATOR_SERVICE);

		if (sportInfo.getInterval() == 0) {
			standard_value = 2000;
		} else {
			standard_value = sportInfo.getInterval();
		}

		String movementName = sportInfo.getName().substring(3);

		if (movementName.compareTo("体侧运动2") == 0 || movementName.compareTo("体侧运动1") == 0) {

			// 测试值
			sensitivityTime = 1700;
		} else {

			sensitivityTime = 400;
		}
	}

	private void initViewData() {
		iv_start_back = (ImageView) findViewById(R.id.iv_start_back_test);
		tv_group_name = (TextView) findViewById(R.id.tv_group_name_test);
		current_progress = (CBProgressBar) findViewById(R.id.current_progress_test);
		tv_sport_perfect = (TextView) findViewById(R.id.tv_sport_perfect_test);
		bt_start_sport = (Button) findViewById(R.id.bt_start_sport_test);
		bt_stop_sport = (Button) findViewById(R.id.bt_stop_sport_test);
		tv_sport_content = (TextView) findViewById(R.id.tv_sport_cntent_test);
		sport_stop_music = (ImageView) findViewById(R.id.iv_sport_stop_music_test);
		iv_sport_music = (ImageView) findViewById(R.id.iv_sport_music_test);
		iv_sport_stop_music = (ImageView) findViewById(R.id.iv_sport_stop_music_test);
		iv_sport_List_test = (ImageView) findViewById(R.id.iv_sport_List_test);
		iv_sport_List_test.setOnClickListener(this);
		sport_stop_music.setOnClickListener(this);
		iv_sport_music.setOnClickListener(this);
		iv_sport_stop_music.setOnClickListener(this);
		iv_start_back.setOnClickListener(this);
		bt_stop_sport.setOnClickListener(this);
		bt_start_sport.setOnClickListener(this);
		current_progress.setRenderRate(0);
		current_progress.updateProgress(0);

		setView();

	}

	private void setView() {

		tv_group_name.setText(sportInfo.getName().substring(3));

		tv_sport_content.setText("" + perfectcount);
	}

	private void startSport() {

		// Shows bt_start_sport, which pauses the session, and the mute icon as the initial state.
		if (type == 1) {
			bt_start_sport.setVisibility(View.VISIBLE);
			bt_stop_sport.setVisibility(View.GONE);
			iv_sport_music.setVisibility(View.GONE);
			iv_sport_stop_music.setVisibility(View.VISIBLE);

		}

	}

	private void playBgMusic() {
		// The loop flag is set before prepare, and any failure is only printed, leaving bgMedia
		// unstarted.
		bgMedia = createBgMp3();
		try {
			bgMedia.setLooping(true);
			bgMedia.prepare();
			bgMedia.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private MediaPlayer createBgMp3() {
		MediaPlayer mp = MediaPlayer.create(x.app(), R.raw.bg);

		// MediaPlayer.create returns an already prepared player; stop() moves it to the Stopped
		// state, so callers must call prepare() before start(), as playBgMusic does.
		mp.stop();
		return mp;
	}

	private MediaPlayer createLocalMp3() {
		MediaPlayer mp = MediaPlayer.create(x.app(), R.raw.readygo);
		mp.stop();
		return mp;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i(TAG, "onstart");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_start_back_test:
			showDialog();
			break;
		// Unmuting sets the music stream to a fixed level of 7 without system UI, not to the
		// currentVolume saved when muting.
		case R.id.iv_sport_music_test:
			iv_sport_stop_music.setVisibility(View.VISIBLE);
			iv_sport_music.setVisibility(View.GONE);
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					7, 0);
			break;
		// sport_stop_music and iv_sport_stop_music are found by the same id, so this hides the
		// icon that was just tapped before muting the stream with the volume UI shown.
		case R.id.iv_sport_stop_music_test:
			sport_stop_music.setVisibility(View.GONE);
			iv_sport_music.setVisibility(View.VISIBLE);
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			currentVolume = mAudioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);

			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0,
					AudioManager.FLAG_SHOW_UI);
			break;
		case R.id.iv_sport_List_test:

			Intent intent = new Intent(this, SportDetailActivity.class);

			intent.putExtra("resultInfo", sportInfo);
			intent.putExtra("testid", sportInfo.getId());
			startActivity(intent);

			break;
		// Despite its name, bt_start_sport pauses: it swaps to the resume button and, only if the
		// video was playing, stops bracelet streaming or the phone listener.
		case R.id.bt_start_sport_test:

			bt_start_sport.setVisibility(View.GONE);
			bt_stop_sport.setVisibility(View.VISIBLE);

			if (videoView != null && videoView.isPlaying()) {
				videoView.pause();
				if (mperipheral != null) {
					if (mperipheral.isConnected()) {

						stopGetData();

					} else {
						unSensorRegisterListener();

					}

				} else {
					unSensorRegisterListener();

				}
			}

			break;
		// Resumes the video and whichever data source applies: bracelet streaming when connected,
		// otherwise the phone listener.
		case R.id.bt_stop_sport_test:
			bt_start_sport.setVisibility(View.VISIBLE);
			bt_stop_sport.setVisibility(View.GONE);
			if (videoView != null) {
				videoView.start();
			}

			if (mperipheral != null) {
				if (mperipheral.isConnected()) {

					sportGetData();

				} else {
					getLocaSensorRegisterLinstener();

				}

			} else {
				getLocaSensorRegisterLinstener();

			}

			break;
		}
	}

	protected void onResume() {
		super.onResume();

		Log.i(TAG, "onResume");
	}

	protected void onPause() {
		super.onPause();
		Log.i(TAG, "onPause");

		// performClick runs the pause branch of onClick, so leaving the screen pauses both the
		// video and the data source.
		bt_start_sport.performClick();// 离开界面时暂停运动

	}

	protected void onStop() {
		super.onStop();
		Log.i(TAG, "onStop");

	}

	protected void onDestroy() {
		super.onDestroy();
		if (bgMedia != null)
			bgMedia.release();

		if (startMedia != null) {

			startMedia.release();
		}
		// The phone listener is unregistered in every case because a bracelet session may have
		// fallen back to it.
		unSensorRegisterListener();
		if (mperipheral != null && mperipheral.isConnected()) {

			stopGetData();
		}
		// Removing run ends the 500 ms refresh loop, which would otherwise keep reposting itself
		// after the activity is gone.
		handler.removeCallbacks(run);
		Log.i(TAG, "onDestroy");
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * A 500-slot ring of doubles in which each stored value is replaced by the mean of the newest
	 * seven slots, making it a moving-average smoother.
	 */
	public class CircleBuff {
		int NMAX = 500;
		int iput = 0;
		double[] buffer = new double[NMAX];

		/**
		 * i = 0 returns the newest value and larger i go back in time, wrapping at the start; for
		 * example, iput 2 and i 5 read slot 500 + 2 − 5 − 1 = 496.
		 */
		public double getbackindex(int i) {
			if (iput - i - 1 < 0)
				return buffer[NMAX + iput - i - 1];
			else
				return buffer[iput - i - 1];
		}

		public void put(double z) {
			int kk;
			double acc = 0;

			buffer[iput] = z;
			iput++;
			if (iput == NMAX) {
				iput = 0;
			}
			// The seven newest slots include the raw value just written, and unfilled slots are
			// still zero, so the first put of 7 into an empty buffer stores 7 / 7 = 1; after the
			// loop kk is 7, and the mean goes back to the slot just written, which is the last
			// slot when iput wrapped to 0.
			for (kk = 0; kk < 7; kk++) {
				acc += getbackindex(kk);
			}
			// 用最近7个值的平均值替换刚写入的值
			if (iput == 0)
				buffer[NMAX - 1] = acc / kk;
			else
				buffer[iput - 1] = acc / kk;
		}
	}

	private double[] Template_x = { 57.0, 5931.835505, -16.64449,
			-16.577452, -16.845604, -16.893488, -16.366762, -15.102624,
			-13.656527, -12.679692, -12.191275, -11.300632, -10.189722,
			-8.418014, -6.3302693, -4.3957543, -3.4955344, -4.1946416,
			-5.1906295, -4.050989, -2.7868507, -2.135628, -1.7429788,
			-1.4269443, -0.9576807, -0.50757074, -0.32561144, -0.49799395,
			-0.8523358, -1.0821792, -1.0247183, -0.9864111, -1.4748282,
			-2.2218192, -2.8060043, -3.3039982, -4.185065, -5.449203,
			-6.531382, -7.201759, -7.565677, -8.42759, -9.471462, -10.658986,
			-11.33894, -11.951855, -11.980585, -11.731588, -11.779472,
			-12.334928, -13.982138, -16.117765, -16.759413, -17.707516,
			-18.50239, -18.377892, -16.989256 };
	private double[] Template_y = { 57.0, 4388.299704, -1.3024458,
			-3.122039, -4.060566, -4.4244847, -6.291962, -8.561666,
			-10.630256, -12.191275, -13.321339, -13.512875, -13.972561,
			-14.346057, -13.800179, -13.445837, -13.187263, -12.0093155,
			-9.854534, -6.933608, -6.4739213, -6.38773, -5.947197, -5.6886234,
			-5.48751, -5.2002063, -4.510676, -3.7541082, -3.763685, -4.012682,
			-4.261679, -4.6926355, -4.903325, -5.2385135, -6.2823853,
			-7.8625584, -9.184157, -9.825804, -10.793061, -12.095507,
			-13.493721, -14.020445, -13.378799, -12.545617, -11.932701,
			-11.425131, -10.515334, -9.270349, -7.6710224, -6.6079965,
			-5.45878, -2.7389667, 0.35434186, 3.3423057, 5.0182467, 6.6846113,
			7.4986396 };
	private double[] Template_z = { 57.0, 9150.494911, -12.804191,
			-10.812215, -9.097966, -7.422025, -5.085284, -3.1028855,
			-1.4173675, 1.3024458, 5.056554, 7.785944, 9.040505, 10.180145,
			10.342952, 9.911995, 9.165004, 10.486604, 13.934254, 16.22311,
			14.700398, 14.5759, 16.021997, 17.78413, 18.55985, 18.215086,
			17.851168, 18.569427, 19.057846, 19.297266, 19.278112, 19.009962,
			19.086576, 19.306843, 19.249382, 18.157625, 16.721106, 15.50485,
			14.805743, 13.733141, 12.162544, 10.189722, 8.456321, 7.4986396,
			6.215348, 3.5242648, 0.37349546, -1.685518, -2.030283, -2.231396,
			-5.4204726, -9.950302, -11.951855, -12.612655, -13.752295,
			-13.397953, -12.162544 };
	CircleBuff CBx = new CircleBuff();
	CircleBuff CBy = new CircleBuff();
	CircleBuff CBz = new CircleBuff();
	CircleBuff CBp = new CircleBuff();

	private double Threshold = 0.59;
	private int Seq_num = 3;
	private double Total_x = 0;
	private double Total_y = 0;
	private double Total_z = 0;
	private int Count = 0;
	private double PMax = 0;
	private double PMin = 0;
	private double P = 0;
	private int Block = 1;
	/***
	 * android 传感器回调
	 */
	public SensorEventListener sensorEventListener = new SensorEventListener() {

		// Readings are device-axis accelerations in m/s², passed straight into the same detector
		// the bracelet samples use.
		@Override
		public void onSensorChanged(SensorEvent event) {
			float[] values = event.values;
			float x = values[0];
			float y = values[1];
			float z = values[2];

			getBraceletPerfect(x, y, z);

		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

	};
	private int uploadPerfectScore = 0;

	/**
	 * 根据x轴，y轴，z轴的值 判断 手机上下晃动的次数。
	 * 
	 * @param x
	 *            x轴
	 * @param y
	 *            y轴
	 * @param z
	 *            z轴
	 */
	public void getBraceletPerfect(float x, float y, float z) {
		// Shifting first makes temp2 the previous sum when the new sum lands in temp1.
		temp2 = temp1;

		temp1 = (Math.abs(x) + Math.abs(y) + Math.abs(z));

		// Samples at or below medumValue are ignored entirely and leave shakeState unchanged.
		if (temp1 > medumValue) {

			// A falling magnitude while idle marks the start of a repetition.
			if (shakeState == 0 && temp1 < temp2) {
				time1 = System.currentTimeMillis();
				shakeState = 1;
			}
			// A rising magnitude after a recorded fall may close the repetition; the time between
			// the two stamps is the measured interval.
			if (shakeState == 1 && temp1 > temp2) {
				time2 = System.currentTimeMillis();
				Log.i("time2 - time1", (time2 - time1) + " .." + temp1);

				if (temp1 > 41) {
					Big_num++;
					if (Big_num > 1) {
						shakeState = 0;
						Big_num = 0;
						return;
					}
				}
				// Intervals over 4 s are dropped and detection restarts; intervals at or below
				// sensitivityTime leave shakeState at 1, so a later rise can still close the
				// repetition with a longer interval.
				if ((time2 - time1) > 4000) { // 异常点。剔除。
					shakeState = 0;

				}

				else if ((time2 - time1) > sensitivityTime) {
					shakeState = 0;
					shake_count++;
					Big_num = 0;
					if (T.numMedia != null)
						T.numMedia.release();
					// For example, a standard of 2000 ms and a measured 2300 ms give a 15% error
					// and a score of 100 − 15 + 10 = 95.
					perfectscore = getMotorGcore(time2 - time1, standard_value);
					Log.i("testperfectscore", perfectscore + "");

					singleActionScore += perfectscore;

					perfectcount++;

					startTime = System.currentTimeMillis();

					// Code 1 with the video position in arg1 makes handler redraw the progress bar
					// and the repetition count.
					Message msg = new Message();
					msg.what = 1;
					msg.arg1 = videoView.getCurrentPosition();
					Log.i("getCurrentPosition()", videoView.getCurrentPosition()
							+ "");
					handler.sendMessage(msg);

				}

			}
		}
	}

	/**
	 * 评分方法三
	 * 
	 * @param P
	 * @param Threshold
	 */
	private int perfectscore2(double P, double Threshold) {
		int score = 0;
		// P acts as a 0–1 match ratio; for example, P 0.87 gives 87, which is below 90 and so
		// becomes 97, and an error of 13 selects level 3. Exactly 90 and 95 get no bonus because
		// both tests are strict.
		double delt_error = (1 - P) * 100;
		score = (int) (100 * P);
		if (score < 90)
			score += 10;
		if (score > 90 && score < 95)
			score += 5;
		if (delt_error == 0) {
			T.playMp3(getMusicUrl(5));
		} else if (delt_error < 10) {
			T.playMp3(getMusicUrl(4));
		} else if (delt_error < 20) {
			T.playMp3(getMusicUrl(3));
		} else if (delt_error < 40) {
			T.playMp3(getMusicUrl(2));
		} else if (delt_error < 99) {
			T.playMp3(getMusicUrl(1));
		} else {
			T.playMp3(getMusicUrl(1));
		}
		return score;
	}

	private void playmp3(int score) {

		// The ranges overlap, but the first matching branch wins: up to 10 gives level 1, 11–20
		// gives 2, 21–30 gives 3, 31–50 gives 4, 51–150 gives 5, and anything above 150 plays
		// nothing.
		if (score <= 10) {
			T.playMp3(getMusicUrl(1));

		} else if (score <= 20 && score >= 10) {
			T.playMp3(getMusicUrl(2));

		} else if (score <= 30 && score >= 20) {
			T.playMp3(getMusicUrl(3));

		} else if (score <= 50 && score >= 30) {
			T.playMp3(getMusicUrl(4));

		} else if (score <= 150) {
			T.playMp3(getMusicUrl(5));

		}
	}

	/**
	 * 评分方法一
	 * 
	 * @param measured_value
	 * @param standard_value
	 */
	private int getMotorGcore(float measured_value, float standard_value) {

		// Scoring is by percentage deviation from standard_value, with 10 as the starting value.
		int score = 10;// 最低分为10分
		float delt_error = 0f;

		// For example, a standard of 2000 and a measured 2600 give an error of 600 / 2000 × 100 =
		// 30, and the score becomes 110 − 30 = 80.
		delt_error = (Math.abs(measured_value - standard_value) / standard_value)
				* 100;
		if (delt_error <= 10f) // 百分之十内，误差100分。
			score = 100;
		else if (delt_error <= 20f) // 百分之20内
			score = (int) (100 - delt_error + 10);
		else if (delt_error <= 30f) { // 百分之30
			score = (int) (100 - delt_error + 10);
		} else if (delt_error <= 50f) { // 百分之50
			score = (int) (100 - delt_error + 10);
		} else if (delt_error <= 150f) {
			// From 100% up to just under 110% this gives scores below 10 (105% gives 5); at 110%
			// and beyond the score stays at the starting 10.
			if ((100 - delt_error + 10) > 0) // 大于0分有分。
				score = (int) (100 - delt_error + 10);
		}

		return score;
	}

	// 1 的对应的音乐文件
	private int getMusicUrl(int t) {
		// Levels 1 to 5 map to the numbered raw resources, and any other value maps to R.raw.good.
		int resId = 0;
		switch (t) {
		case 1:
			resId = R.raw.one;
			break;
		case 2:
			resId = R.raw.two;
			break;
		case 3:
			resId = R.raw.three;
			break;
		case 4:
			resId = R.raw.four;
			break;
		case 5:
			resId = R.raw.five;
			break;
		default:
			resId = R.raw.good;
			break;
		}

		return resId;
	}

	private void playNextMusic(String name) {

		// Each known movement name maps to its own raw resource; an unknown name plays nothing.
		if (name.equals("L字伸展")) { // L字伸展
			T.playMp3(R.raw.shenzhan);
		} else if (name.equals("后踢腿")) {
			T.playMp3(R.raw.titui);

		} else if (name.equals("颈项争力")) {
			T.playMp3(R.raw.jingxiang);

		} else if (name.equals("扩胸运动")) {
			T.playMp3(R.raw.kuoxiong);

		} else if (name.equals("绕臂")) {
			T.playMp3(R.raw.raobi);

		} else if (name.equals("伸颈回望")) {
			T.playMp3(R.raw.shenjing);

		} else if (name.equals("手背侧压颈")) {
			T.playMp3(R.raw.shoubei);

		} else if (name.equals("手臂环绕")) {

			T.playMp3(R.raw.huanrao);

		} else if (name.equals("体侧运动1")) {

			T.playMp3(R.raw.ticeone);

		} else if (name.equals("体侧运动2")) {
			T.playMp3(R.raw.ticetwo);

		} else if (name.equals("体转运动")) {

			T.playMp3(R.raw.tizhuan);

		} else if (name.equals("徒手深蹲")) {

			T.playMp3(R.raw.tushou);

		} else if (name.equals("腿肌伸展")) {
			T.playMp3(R.raw.tuiji);

		} else if (name.equals("斜向后撤箭步蹲")) {

			T.playMp3(R.raw.jianbudun);

		} else if (name.equals("仰头望掌")) {
			T.playMp3(R.raw.yangtou);

		} else if (name.equals("原地踏步")) {
			T.playMp3(R.raw.tabu);

		} else if (name.equals("展臂扭腰")) {

			T.playMp3(R.raw.niuyao);
		} else if (name.equals("正踢腿")) {
			T.playMp3(R.raw.zhengtitui);

		}
	}

	private void showDialog() {
		// 创建builder对象
		AlertDialog.Builder mInterruptDialog = new AlertDialog.Builder(this);
		// 设置标题
		mInterruptDialog.setTitle("提示");
		mInterruptDialog.setMessage("确定退出运动吗?");
		// 设置按钮是否可以按返回键取消
		mInterruptDialog.setCancelable(true);
		// Confirming finishes the activity; cancelling or pressing back just dismisses the dialog.
		mInterruptDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		mInterruptDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}

		});

		// 使用builder创建出对话框对象
		AlertDialog dialog = mInterruptDialog.create();
		// 显示对话框
		dialog.show();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d("MediaPlayeronCompletion", "Media onCompletion");

		T.toast("播放完成");
		// The average divides by the target while the count has not passed it, otherwise by the
		// count; for example, 8 repetitions totalling 720 with max 10 give 72, which is level 5.
		if (perfectcount <= max) {

			playmp3(singleActionScore / max);
		} else {
			playmp3(singleActionScore / perfectcount);

		}

		if (mperipheral != null && mperipheral.isConnected()) {

			stopGetData();
		}
		// Clearing the counters lets a replay of the video start scoring from zero.
		perfectcount = 0;
		singleActionScore = 0;
		perfectscore = 0;
		shake_count = 0;

		unSensorRegisterListener();
		// With the data sources stopped, the resume button is shown, and tapping it restarts the
		// video and the sources.
		bt_start_sport.setVisibility(View.GONE);
		bt_stop_sport.setVisibility(View.VISIBLE);

		// Posting queues the full-bar update behind any repetition messages already waiting in
		// handler.
		handler.post(new Runnable() {
			@Override
			public void run() {
				current_progress.updateProgress(100);

			}
		});

	}

	/**
	 * 解除动作传感器，结束测试时掉用。
	 */
	public void unSensorRegisterListener() {
		// A bracelet session may have fallen back to the phone's sensor, so any session unregisters.
		if (sensorManager != null) {

			sensorManager.unregisterListener(sensorEventListener);
		}

	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// A non-zero videoPosition resumes at that point but stays paused until the resume button
		// starts the video.
		mp.seekTo(videoPosition);
		if (videoPosition == 0) { // 播放开始
			mp.start();
		} else {
			mp.pause();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.d("newsport", "Media onError");
		String err = "未知错误";
		switch (what) {
		case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
			err = "媒体服务终止";
			break;
		// 其它的错误就不写了
		default:
			break;
		}
		Toast.makeText(this, err, Toast.LENGTH_LONG).show();

		// Returning true marks the error as handled, so Android does not also call onCompletion
		// for it.
		return true;
	}

	/**
	 * Same handling as onError, packaged as a separate listener object.
	 */
	class MyonMediaError implements MediaPlayer.OnErrorListener {

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.d("newsport", "Media onError");
			String err = "未知错误";
			switch (what) {
			case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				err = "媒体服务终止";
				break;
			// 其它的错误就不写了
			default:
				break;
			}
			Toast.makeText(TestSportActivity.this, err, Toast.LENGTH_LONG)
					.show();

			return true;
		}

	}

	private String videoUrl;
	/***
	 * 定时刷新播放进度和得分
	 */
	private Runnable run = new Runnable() {
		@Override
		public void run() {
			// For example, 30000 ms played of 120000 ms gives 25 on the bar; the video view must
			// report a non-zero duration for the division.
			currentPosition = videoView.getCurrentPosition();
			duration = videoView.getDuration();
			int time = currentPosition * 100 / duration;
			current_progress.updateProgress(time);
			tv_sport_perfect.setText("完美度得分: " + perfectscore + "分");
			tv_sport_content.setText("" + perfectcount);
			// Reposting every 500 ms keeps the refresh going until onDestroy removes it.
			handler.postDelayed(run, 500);

		}
	};

	/***
	 * 加载视屏
	 */
	private void loadVideo() {
		Log.d("load video", "load video");

		try {

			// Only the last path segment of the gif URL is used, so a URL ending in /b.mp4 plays
			// game9666/b.mp4 from external storage, which must already be there.
			videoUrl = sportInfo.getGif();
			String fileName = videoUrl.substring(videoUrl.lastIndexOf("/") + 1);

			if (Environment.getExternalStorageDirectory()
					+ "/game9666/" + fileName != null) {
				video = new File(Environment.getExternalStorageDirectory()
						+ "/game9666/" + fileName);

				videoView.setVideoPath(video.getAbsolutePath());
				// Calling run directly refreshes the views at once and starts the 500 ms loop.
				run.run();
			}

		} catch (Exception e) {
			Log.e("Exception", e.getMessage());

		}
	}

	// 全局键盘接听事件
	public boolean onKeyDown(int pKeyCode, KeyEvent pEvent) {
		// Back shows the exit dialog; every key returns false.
		if (pKeyCode == KeyEvent.KEYCODE_BACK) {
			showDialog();
		}
		return false;
	}

	@Override
	public void updateRssi(String address, int rssi) {

	}

	@Override
	public void onConnectedCallBack(String address) {
		Log.i("onConnectedCallBack", "onConnectedCallBack");
		// Routed through handler so the response runs on the main thread.
		Message message = handler.obtainMessage(BLUETOOTH_ONCONNECTED);
		handler.sendMessage(message);

	}

	@Override
	public void onDisConnectedCallBack(String address) {
		// Records in preferences that the bracelet is no longer connected before handler reacts.
		SPUtil.put(x.app(), "IsbluetoothConnect", false);
		Message message = handler.obtainMessage(BLUETOOTH_ONDISCONNECTED);
		handler.sendMessage(message);

	}

	@Override
	public void onNotify(String address, int cmd, byte[] value) {

	}

	@Override
	public void dyk(String address, byte[] value) {
		Log.i("dykk", Arrays.toString(value));
		// value must hold at least 20 bytes: a 2-byte header followed by three 6-byte samples,
		// each decoded by Utils.testtoint into three axis integers.
		byte[] TempData = new byte[18];
		System.arraycopy(value, 2, TempData, 0, 18);
		int[] axisValues;
		for (int i = 0; i < 3; i++) {
			byte[] sampleBytes = new byte[6];
			System.arraycopy(TempData, i * 6, sampleBytes, 0, 6);
			axisValues = Utils.testtoint(sampleBytes);
			L.i("dyk", "开始写入数据." + Arrays.toString(axisValues));

			final float X11 = axisValues[0];
			final float Y11 = axisValues[1];
			final float Z11 = axisValues[2];
			double[] Sample = new double[3];
			double tx = axisValues[0];
			double ty = axisValues[1];
			double tz = axisValues[2];
			Sample[0] = tx / 200;
			Sample[1] = ty / 200;
			Sample[2] = tz / 200;
			L.i("dyk111", "   tx:+++:  " + (float)(tx/113) + "   ty:+++:  " + (float)(ty/113)
					+ "   tz:+++:  " + (float)(tz/113));
			// Each of the three samples in a packet runs through the detector in turn after
			// division by 113.
			getBraceletPerfect((float)(tx/113), (float)(ty/113),
					(float)(tz/113));
		}
	}

	@Override
	public void sendHistory(String address, int cmd, List<byte[]> historyData) {
	}

	/**
	 * 监听蓝牙返回数据
	 */
	@Override
	public void onDeviceMessage(String address, byte[] data) {

		// A first byte equal to errorCommand marks a status reply whose code sits in data[4].
		if (errorCommand == data[0]) {

			final int error = data[4];

			L.i("蓝牙错误",
					"0x" + Integer.toHexString(data[1])
							+ " 错误指令: 0x" + Integer.toHexString(error) + ":"
							+ RESPONE_STATE[error]);

			if (error == 0) {

				// Success is acted on one second later and only while isBraceletsport is false, so
				// a repeated success reply, or one after a phone-sensor fallback, does not bind
				// again.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (error == 0
								&& 
								!isBraceletsport
								) {

							// 绑定成功
							SPUtil.put(x.app(), "BraceletBluetoothAddress", mbluetoothDevice
									.getAddress());
							SPUtil.put(x.app(), "isHaveBluetoothAddress", true);
							mperipheral.initfile();
							isBraceletsport = true;

							Message message = handler
									.obtainMessage(BLUETOOTH_ONBOUND);
							handler.sendMessage(message);
						}

					}
				}, 1000);

				return;
			} else if (error == 9) { // 深度绑定

				// Code 9 (not logged in) sends the deep-bind command again.
				superBound();

			}

		}

	}

	@Override
	public void onSendImageAndFontsResult(int cmd, int progress, int group) {

	}

	// 普通绑定
	public void commonBound() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// Sends the phone adapter's address, with the colons removed, as ASCII bytes under command
		// errorCommand.
		byte[] bluAddr = bluetoothAdapter.getAddress().replace(":", "")
				.getBytes();

		mperipheral.write(16, errorCommand, bluAddr);
	}

	/**
	 * 健康数据采集启动
	 */
	public void sportGetData() {
		// write_setData(0) is sent before the motion command with payload 1, which starts
		// streaming that arrives through dyk; stopGetData sends the same pair in the same order
		// with payload 0.
		mperipheral
				.write_setData(0);
		byte[] payload = { 0x01 };
		mperipheral.write(payload.length, Peripheral.CMD_MOTION, payload);
	}

	/***
	 * 健康数据采集暂停
	 */
	public void stopGetData() {
		byte[] payload = { 0x00 };
		mperipheral
				.write_setData(0);
		mperipheral.write(payload.length, Peripheral.CMD_MOTION, payload);
	}

	// 深度绑定
	public void superBound() {
		// Sends a fixed 16-byte payload under command 36; it is called one second after connection
		// and again when the device replies with code 9.
		byte[] SUPER_BOUND_DATA = new byte[] { 0x01, 0x23, 0x45, 0x67, (byte) 0x89,
				(byte) 0Xab, (byte) 0xcd, (byte) 0xef, (byte) 0Xfe, (byte) 0Xdc,
				(byte) 0xba, (byte) 0X98, 0x76, 0x54, 0x32, 0x10 };

		mperipheral.write(SUPER_BOUND_DATA.length,
				36, SUPER_BOUND_DATA);
	}
}
