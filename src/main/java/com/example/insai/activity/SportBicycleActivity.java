/*
 * Runs a bike-workout screen that swaps fragments inside one container and decides what the back
 * key does from state flags. onCreate adds the Bluetooth search fragment as the first visible page
 * and, on API 23 and later, asks for coarse location permission. Fragments are looked up by the
 * three tag constants, and other code adds the sport and video fragments and switches them with
 * setShowFragment and setHideFragment. Other code also sets the ride flags through the public
 * setters, and onKeyDown reads them to choose between finishing, stopping the ride or opening
 * CloseSportBikeActivity. Results from that screen can finish this activity and are then passed on
 * to whichever fragment implements OnFragmentResultListener.
 */
package com.example.insai.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.example.insai.R;
import com.example.insai.adapter.SportBicycleAdapter;
import com.example.insai.fragment.BikeSportFragment;
import com.example.insai.fragment.BikeVideoFragment;
import com.example.insai.fragment.SearchBlueToothFragment;
import com.example.insai.inteface.OnFragmentResultListener;
import com.example.insai.ui.CloseSportBikeActivity;
import com.example.insai.utils.BackHandlerHelper;
import com.example.insai.utils.BluetoothChatService;
import com.example.insai.utils.BluetoothUtil;
import com.example.insai.utils.StatusBarUtils;
import com.example.insai.utils.T;

import java.util.ArrayList;

public class SportBicycleActivity extends FragmentActivity {

	/**
	 * Request code for the location permission; onRequestPermissionsResult handles only this code.
	 */
	private static final int REQUEST_ACCESS_COARSE_LOCATION = 85;

	private FrameLayout framelayout_fragment_container;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * These tags are both the keys fragments are added under and the keys they are found by;
	 * setShowFragment and setHideFragment recognise only these three.
	 */
	public static final String TAG_SEARCHBLUETOOTHFRAGMENT = "searchBlueToothFragment";
	public static final String TAG_BIKESPORTFRAGMENT = "bikeSportFragment";
	public static final String TAG_BIKEVIDEOFRAGMENT = "bikeVideoFragment";
	public ArrayList<Fragment> listpagers = new ArrayList<>();
	/**
	 * Kept on the activity so that fragments can share one service instance through the getter and
	 * setter below.
	 */
	private BluetoothChatService chatService;// 蓝牙服务类

	public BluetoothChatService getChatService() {
		return chatService;
	}

	public void setChatService(BluetoothChatService chatService) {
		this.chatService = chatService;
	}

	/**
	 * Set by other code; onKeyDown checks it first to tell a ride in progress from an idle screen.
	 */
	private boolean isBicycleSport = false;// 是否开始骑行

	public boolean isBicycleSport() {
		return isBicycleSport;
	}

	public void setBicycleSport(boolean isBicycleSport) {
		this.isBicycleSport = isBicycleSport;
	}

	/**
	 * Only read while isBicycleSport is true; when set, the back key saves points instead of
	 * stopping the ride.
	 */
	private boolean isBicycleSportcomplete = false;// 是否结束骑行

	public boolean isBicycleSportcomplete() {
		return isBicycleSportcomplete;
	}

	public void setBicycleSportcomplete(boolean isBicycleSportcomplete) {
		this.isBicycleSportcomplete = isBicycleSportcomplete;
	}

	/**
	 * Tells onKeyDown whether the back key should close the video fragment rather than stop the
	 * ride.
	 */
	private boolean isVideo = false;

	public boolean isVideo() {
		return isVideo;
	}

	public void setVideo(boolean isVideo) {
		this.isVideo = isVideo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bicycle_sport);
		StatusBarUtils.setColor(this,
				ContextCompat.getColor(SportBicycleActivity.this, R.color.header_bg));
		getSupportFragmentManager();
		framelayout_fragment_container = (FrameLayout) findViewById(R.id.framelayout_fragment_container);
		SearchBlueToothFragment searchBlueToothFragment = new SearchBlueToothFragment();
		new BikeSportFragment();
		mBluetoothAdapter = BluetoothUtil.getInstance();
		// The search fragment is the only fragment added here, so it is the first content the user
		// sees.
		addFragment(searchBlueToothFragment, TAG_SEARCHBLUETOOTHFRAGMENT);
		if (Build.VERSION.SDK_INT >= 23) {
			// 检查权限
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_COARSE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {

				ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_ACCESS_COARSE_LOCATION);
				// Checked straight after the request; it is true only if the user has denied the
				// permission before, which triggers the toast.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.ACCESS_COARSE_LOCATION)) {
					Toast.makeText(this, "shouldShowRequestPermissionRationale", Toast.LENGTH_SHORT)
							.show();
				}

			}
		}

	}

	/**
	 * Adds the fragment to the shared container in its own committed transaction. When the
	 * sport-fragment tag constant itself is passed, the fragment is added hidden so
	 * setShowFragment can reveal it later without adding it again.
	 */
	private void addFragment(Fragment fragment, String tag) {

		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.add(R.id.framelayout_fragment_container, fragment, tag);
		if (tag == TAG_BIKESPORTFRAGMENT) {
			transaction.hide(fragment);

		}
		transaction.commit();
	}

	/**
	 * 开始扫描蓝牙设备
	 */
	private void startScan() {
		// Scanning starts only when BluetoothUtil reports that Bluetooth is on or was turned on.
		if (BluetoothUtil.openBluetooth(this)) {
			BluetoothUtil.scan();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_ACCESS_COARSE_LOCATION:
				// Only one permission is requested under this code, so index 0 is the only entry
				// read; an interrupted request delivers none and counts as a denial. A grant needs
				// no further action.
				if (grantResults.length > 0 && permissions[0].equals(Manifest.permission.ACCESS_COARSE_LOCATION)
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				} else if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.ACCESS_COARSE_LOCATION)) {
					// Reached on denial when no rationale is due, meaning the system will not ask
					// again, so the user is told to grant the permission by hand.
					T.toast("用来扫描附件蓝牙设备的权限，请手动开启！");
				}
				break;
		}
	}

	/**
	 * Read only by onKeyDown when no ride is running; if set, the back key asks for confirmation
	 * instead of finishing.
	 */
	private boolean isgosport = false;

	public boolean isgosport() {
		return isgosport;
	}

	public void setIsgosport(boolean isgosport) {
		this.isgosport = isgosport;
	}

	/**
	 * 捕获返回键处理方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back-key branch returns false without calling super. Not riding: open the
		// confirmation screen if isgosport is set, otherwise finish. Riding and complete: save
		// points. Riding and not complete: close the video if it is showing, otherwise stop the
		// ride and open the confirmation screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//监听到返回按钮点击事件
			if (!isBicycleSport) {//是否正在骑行
				if (isgosport) {
					Intent intent = new Intent(SportBicycleActivity.this, CloseSportBikeActivity.class);
					startActivityForResult(intent, CLOSE_THIS_ACTIVITY);
					return false;
				}
				finish();
				return false;
			} else {
				if (isBicycleSportcomplete) {//是否骑行结束
					// Requires the sport fragment to be added already under its tag; if it is not,
					// the lookup returns null.
					BikeSportFragment bikeSportFragment = (BikeSportFragment) getSupportFragmentManager().findFragmentByTag(TAG_BIKESPORTFRAGMENT);
					bikeSportFragment.insertSportIntegral();
					return false;
				} else {
					if (isVideo()) {
						BikeVideoFragment bikeVideoFragment = (BikeVideoFragment) getSupportFragmentManager().findFragmentByTag(TAG_BIKEVIDEOFRAGMENT);
						bikeVideoFragment.closeVideoFragment();
					} else {
						BikeSportFragment bikeSportFragment = (BikeSportFragment) getSupportFragmentManager().findFragmentByTag(TAG_BIKESPORTFRAGMENT);
						bikeSportFragment.stopBikeSport();
						Intent intent = new Intent(SportBicycleActivity.this, CloseSportBikeActivity.class);
						startActivityForResult(intent, CLOSE_THIS_ACTIVITY);
					}
					return false;
				}
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * CLOSE_THIS_ACTIVITY is the request code used to start the confirmation screen. The other two
	 * are result codes it can send back, and only CLOSE_THIS_ACTIVITY_COLSE is acted on here.
	 */
	public static final int CLOSE_THIS_ACTIVITY = 96;
	public static final int CLOSE_THIS_ACTIVITY_COLSE = 97;
	public static final int CLOSE_THIS_ACTIVITY_GOON = 99;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode, so any started activity that returns 97
		// finishes this one. Forwarding below still runs after finish().
		switch (resultCode) {
			case CLOSE_THIS_ACTIVITY_COLSE:

				finish();
				break;
		}
		Fragment fragmentbike = getSupportFragmentManager().findFragmentByTag(TAG_BIKESPORTFRAGMENT);

		Fragment fragmentvoide = getSupportFragmentManager().findFragmentByTag(TAG_BIKEVIDEOFRAGMENT);

		// The sport fragment takes priority. The video fragment gets the result only when the
		// sport fragment is absent or is not a listener.
		if (fragmentbike instanceof OnFragmentResultListener) {
			OnFragmentResultListener onFragmentResultListener = (OnFragmentResultListener) fragmentbike;
			onFragmentResultListener.OnFragmentResult(requestCode, resultCode, data);
		} else if (fragmentvoide instanceof OnFragmentResultListener) {
			OnFragmentResultListener onFragmentResultListener = (OnFragmentResultListener) fragmentvoide;
			onFragmentResultListener.OnFragmentResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Description:显示某个fragment
	 */
	public void setShowFragment(String tag) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		BikeSportFragment bikeSportFragment = (BikeSportFragment) fm.findFragmentByTag(TAG_BIKESPORTFRAGMENT);
		SearchBlueToothFragment searchBlueToothFragment = (SearchBlueToothFragment) fm.findFragmentByTag(TAG_SEARCHBLUETOOTHFRAGMENT);
		BikeVideoFragment bikeVideoFragment = (BikeVideoFragment) fm.findFragmentByTag(TAG_BIKEVIDEOFRAGMENT);
		if (tag.equals(TAG_BIKESPORTFRAGMENT)) {
			transaction.show(bikeSportFragment).hide(searchBlueToothFragment).commit();
		} else if (tag.equals(TAG_SEARCHBLUETOOTHFRAGMENT)) {
			transaction.show(searchBlueToothFragment).hide(bikeSportFragment).commit();
		} else if (tag.equals(TAG_BIKEVIDEOFRAGMENT)) {
			transaction.show(bikeVideoFragment).hide(bikeSportFragment).commit();
		}

	}

	/**
	 * Description:隐藏某个fragment
	 */
	public void setHideFragment(String tag) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		if (tag.equals(TAG_BIKESPORTFRAGMENT)) {
			BikeSportFragment bikeSportFragment = (BikeSportFragment) fm.findFragmentByTag(TAG_BIKESPORTFRAGMENT);
			transaction.hide(bikeSportFragment).commit();
		} else if (tag.equals(TAG_SEARCHBLUETOOTHFRAGMENT)) {
			SearchBlueToothFragment searchBlueToothFragment = (SearchBlueToothFragment) fm.findFragmentByTag(TAG_SEARCHBLUETOOTHFRAGMENT);
			transaction.hide(searchBlueToothFragment).commit();
		} else if (tag.equals(TAG_BIKEVIDEOFRAGMENT)) {
			BikeVideoFragment bikeVideoFragment = (BikeVideoFragment) fm.findFragmentByTag(TAG_BIKEVIDEOFRAGMENT);
			transaction.hide(bikeVideoFragment).commit();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Once both the sport and search fragments exist, every resume brings the sport fragment
	 * forward and hides search, so returning from another activity lands on the ride view.
	 */
	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
		FragmentManager manager = getSupportFragmentManager();
		manager.beginTransaction();
		BikeSportFragment bikeSportFragment = (BikeSportFragment) manager.findFragmentByTag(TAG_BIKESPORTFRAGMENT);
		SearchBlueToothFragment searchBlueToothFragment = (SearchBlueToothFragment) manager.findFragmentByTag(TAG_SEARCHBLUETOOTHFRAGMENT);
		if (bikeSportFragment != null && searchBlueToothFragment != null) {
			setShowFragment(TAG_BIKESPORTFRAGMENT);
		}
	}

	@Override
	public void onBackPressed() {
		// BackHandlerHelper handles the press first; the default back behaviour runs only if it
		// declines.
		if (BackHandlerHelper.handleBackPress(this)) {
			return;
		}
		super.onBackPressed();
	}

	public SportBicycleAdapter mSportBicycleAdapter;

	private SportBicycleAdapter sportBicycleAdapter;
}
