/*
 * Shows the coins just earned, plays a coin sound, and lets the user share a result message to one
 * of six social platforms through ShareSDK, then closes after a successful share. onCreate takes
 * the coin amount from the intent, reads the token and score from shared preferences, and works
 * out the days since registration; each share method picks its message from that score or that day
 * count. Every share click also calls signIn, which adds points at most once per stored day key.
 * One Handler carries both the delayed player release and the delayed finish, and onDestroy clears
 * them.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.example.insai.R;
import com.example.insai.utils.InsertUserIntegralUtil;
import com.example.insai.utils.SPUtil;
import com.example.insai.utils.T;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.xutils.x;

/**
 * 体感8H分享得积分
 */


public class ShareCoinActivity extends Activity implements View.OnClickListener {
    private ImageView iv_hcoins;
    private String hCoin;
    private TextView tv_sure;
    private ImageView iv_sharehcoins_hcoins;
    private TextView tv_getcoin_perfectscore;
    private ImageView img_getcoin_weixin;
    private ImageView img_getcoin_weixinfriend;
    private ImageView img_getcoin_tenxunqq;
    private ImageView img_getcoin_qqzone;
    private ImageView img_getcoin_sinaweibo;
    private ImageView img_getcoin_tencentweibo;
    private ImageView img_getcoin_return;
    /**
     * Score read from the "fperfectscore" preference; 80 or more makes every share use the score
     * message, and anything lower uses the day-count message.
     */
    private int oneperfectscore;
    private String token;
    /**
     * Whole days since registration, filled in by getDate during onCreate, so it is set before any
     * share button can be clicked.
     */
    private Integer dayCount;
    /**
     * Coin sound player, released either by the two-second delayed task or in onDestroy.
     */
    private MediaPlayer media;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_hcoins);
        initView();
        ShareSDK.initSDK(this);
        hCoin = getIntent().getStringExtra("hCoin");
        token = SPUtil.getString(x.app(), "token");
        oneperfectscore = SPUtil.getInt(x.app(), "fperfectscore");
        dayCount = getDate();

        // The release task is posted before media is assigned, but it reads the field only when it
        // runs two seconds later, so it sees the player created below and stops playback at that
        // point.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (media != null) {
                    media.release();
                }
            }
        }, 2000);
        // The coin amount comes from the "hCoin" intent extra and is shown with a leading plus
        // sign.
        tv_sure.setText("+" + hCoin);
        tv_getcoin_perfectscore.setText(oneperfectscore + "");

        // createLocalMp3 hands back a stopped player, so prepare() must run before start() or
        // start would fail.
        media = createLocalMp3();
        try {
            media.prepare();
            media.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void initView() {
        iv_hcoins = (ImageView) findViewById(R.id.iv_sharehcoins_hcoins);
        tv_sure = (TextView) findViewById(R.id.tv_sharehcoins_sure);
        tv_getcoin_perfectscore = (TextView) findViewById(R.id.tv_getcoin_perfectscore);
        img_getcoin_weixin = (ImageView) findViewById(R.id.img_getcoin_weixin);
        img_getcoin_weixinfriend = (ImageView) findViewById(R.id.img_getcoin_weixinfriend);
        img_getcoin_tenxunqq = (ImageView) findViewById(R.id.img_getcoin_tenxunqq);
        img_getcoin_qqzone = (ImageView) findViewById(R.id.img_getcoin_qqzone);
        img_getcoin_sinaweibo = (ImageView) findViewById(R.id.img_getcoin_sinaweibo);
        img_getcoin_tencentweibo = (ImageView) findViewById(R.id.img_getcoin_tencentweibo);
        img_getcoin_return = (ImageView) findViewById(R.id.img_getcoin_return);

        img_getcoin_weixin.setOnClickListener(this);
        img_getcoin_weixinfriend.setOnClickListener(this);
        img_getcoin_tenxunqq.setOnClickListener(this);
        img_getcoin_qqzone.setOnClickListener(this);
        img_getcoin_sinaweibo.setOnClickListener(this);
        img_getcoin_tencentweibo.setOnClickListener(this);
        img_getcoin_return.setOnClickListener(this);
    }

    /**
     * MediaPlayer.create returns a player that is already prepared; stop() moves it to the stopped
     * state, so callers have to prepare it again before playing.
     */
    public MediaPlayer createLocalMp3() {
        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.get_coins);
        mp.stop();

        return mp;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the "GetCoin" page for analytics; onPause ends the same page name so each visit
        // is timed as a pair.
        MobclickAgent.onPageStart("GetCoin");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GetCoin");
    }

    /**
     * 彩蛋状态分享 朋友圈
     */

    private void shareFriend() {
        final Platform.ShareParams sp = new Platform.ShareParams();
        // Only the score branch sets a comment; the day-count branch leaves it unset.
        if (oneperfectscore >= 80) {
            sp.setText("我做体感工间操得了" + oneperfectscore + "分，你也来试试吧~");
            sp.setComment("我做体感工间操得了" + oneperfectscore + "分，你也来试试吧~");
        } else {
            sp.setText("我已经做了" + dayCount + "天的体感工间操，大家一起来试试吧~");
        }
        sp.setTitle("8H工间操");

        sp.setImageUrl("http://share.workout-app.example/icon.png");
        sp.setUrl("http://share.workout-app.example/down.html");
        // Both WeChat shares send a bitmap decoded from a drawable alongside the image URL.
        sp.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.share80));

        // The webpage type makes the share a link card built from the URL, title, text and image
        // set above.
        sp.setShareType(Platform.SHARE_WEBPAGE);
        Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
        moments.setPlatformActionListener(new PlatformAction());
        // 执行图文分享
        moments.share(sp);

    }

    /**
     * 微信好友分享
     */
    private void shareWeixing() {
        final Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("8H工间操");
        if (oneperfectscore >= 80) {
            sp.setText("我做体感工间操得了" + oneperfectscore + "分，你也来试试吧~");
            sp.setComment("我做体感工间操得了" + oneperfectscore + "分，你也来试试吧~");
        } else {
            sp.setText("我已经做了" + dayCount + "天的体感工间操，大家一起来试试吧~");
        }
        sp.setImageUrl("http://share.workout-app.example/icon.png");
        sp.setUrl("http://share.workout-app.example/down.html");
        sp.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.share80));

        sp.setShareType(Platform.SHARE_WEBPAGE);
        Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
        weixin.setPlatformActionListener(new PlatformAction());
        // 执行图文分享
        weixin.share(sp);
    }

    /**
     * 新浪微博分享
     */
    private void shareWeibo() {
        Platform.ShareParams sinasp = new Platform.ShareParams();
        if (oneperfectscore >= 80) {
            sinasp.setText("我做体感工间操得了" + oneperfectscore + "分，你也来试试吧~");
            sinasp.setComment("我做体感工间操得了" + oneperfectscore + "分，你也来试试吧~");
        } else {
            sinasp.setText("我已经做了" + dayCount + "天的体感工间操，大家一起来试试吧~");
        }
        sinasp.setTitle("8H工间操");
        sinasp.setImageUrl("http://share.workout-app.example/icon.png");

        Platform sinaweibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        // The client check only logs whether the Weibo app is installed; sharing goes ahead either
        // way.
        if (sinaweibo.isClientValid()) {
            System.out.println("安装了新浪微博");
        } else {
            System.out.println("没有安装了新浪微博");
        }
        // An existing Weibo authorization and its cookies are cleared before sharing, so the
        // stored account is not reused.
        if (sinaweibo.isAuthValid()) {
            sinaweibo.removeAccount(true);
            ShareSDK.removeCookieOnAuthorize(true);
        }
        sinaweibo.setPlatformActionListener(new PlatformAction());
        sinaweibo.share(sinasp);

    }

    /**
     * QQ分享
     */

    private void shareQQ() {
        // The QQ and QZone parameter types carry a title link, site name and site address that the
        // WeChat shares do not set.
        QQ.ShareParams qqsp = new QQ.ShareParams();
        if (oneperfectscore >= 80) {
            qqsp.setText("我做体感工间操得了" + oneperfectscore + "分，你也来试试吧~");
            qqsp.setComment("我做体感工间操得了" + oneperfectscore + "分，你也来试试吧~");
        } else {
            qqsp.setText("我已经做了" + dayCount + "天的体感工间操，大家一起来试试吧~");
        }
        qqsp.setTitle("8H工间操");
        qqsp.setTitleUrl("http://share.workout-app.example/down.html");  // 标题的超链接
        qqsp.setSite("发布分享的网站名称");
        qqsp.setSiteUrl("发布分享网站的地址");
        qqsp.setImageUrl("http://share.workout-app.example/icon.png");

        Platform qqshre = ShareSDK.getPlatform(QQ.NAME);
        qqshre.setPlatformActionListener(new PlatformAction());     // 设置分享事件回调
        qqshre.share(qqsp);
    }

    /**
     * QQ空间分享
     */
    private void shareQzone() {
        QZone.ShareParams sp = new QZone.ShareParams();
        if (oneperfectscore >= 80) {
            sp.setText("我做体感工间操得了" + oneperfectscore + "分，你也来试试吧~");
            sp.setComment("我做体感工间操得了" + oneperfectscore + "分，你也来试试吧~");
        } else {
            sp.setText("我已经做了" + dayCount + "天的体感工间操，大家一起来试试吧~");
        }
        sp.setTitle("8H工间操");
        sp.setTitleUrl("http://share.workout-app.example/down.html");  // 标题的超链接
        sp.setSite("发布分享的网站名称");
        sp.setSiteUrl("发布分享网站的地址");
        sp.setImageUrl("http://share.workout-app.example/icon.png");

        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
        qzone.setPlatformActionListener(new PlatformAction());
        qzone.share(sp);

    }

    /**
     * 腾讯微博分享
     */

    private void shareTencentWeibo() {
        Platform.ShareParams sp = new Platform.ShareParams();
        if (oneperfectscore >= 80) {
            sp.setText("我做体感工间操得了" + oneperfectscore + "分，你也来试试吧~");
            sp.setComment("我做体感工间操得了" + oneperfectscore + "分，你也来试试吧~");
        } else {
            sp.setText("我已经做了" + dayCount + "天的体感工间操，大家一起来试试吧~");
        }
        sp.setTitle("8H工间操");
        sp.setTitleUrl("http://share.workout-app.example/down.html");  // 标题的超链接
        sp.setSite("发布分享的网站名称");
        sp.setSiteUrl("发布分享网站的地址");
        sp.setImageUrl("http://share.workout-app.example/icon.png");

        Platform tencentweibo = ShareSDK.getPlatform(TencentWeibo.NAME);
        tencentweibo.setPlatformActionListener(new PlatformAction());
        tencentweibo.share(sp);
    }

    /**
     * 获取用户坚持第几天
     */
    private int getDate() {
        // Formats today as yyyyMMdd and parses it back, so both dates fall at local midnight and
        // the difference below counts whole calendar days.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
        String date = sDateFormat.format(new Date()); //系统时间

        // Takes the first ten characters of the stored registration time, such as a yyyy-MM-dd
        // prefix, and removes the dashes to match the yyyyMMdd pattern.
        String registertime = SPUtil.getString(x.app(), "registertime").
                substring(0, 10).replace("-", "");

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        Date d1 = null;
        try {
            d1 = simpleDateFormat.parse(registertime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date d2 = null;
        try {
            d2 = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        GregorianCalendar cal1 = new GregorianCalendar();
        GregorianCalendar cal2 = new GregorianCalendar();
        cal1.setTime(d1);
        cal2.setTime(d2);
        // The millisecond difference is divided by 86,400,000 and truncated, so a gap of 1.5 days
        // gives 1 and registering today gives 0.
        dayCount = (int) ((cal2.getTimeInMillis() - cal1.getTimeInMillis()) / (24 * 3600 * 1000));
        Log.i("dayCount", dayCount + "");
        return dayCount;
    }

    /**
     * Created when the activity is constructed and runs its tasks on the main thread; it carries
     * the delayed release from onCreate and the delayed finish from onComplete.
     */
    private Handler handler = new Handler();

    @Override
    public void onClick(View v) {
        // The return button only closes the screen; each platform button starts that share and
        // then calls signIn.
        switch (v.getId()) {
            case R.id.img_getcoin_return:
                finish();
                break;
            case R.id.img_getcoin_weixin:
                shareWeixing();
                // signIn runs as soon as the share call returns, before the listener reports
                // success, failure or cancel, so points do not depend on the share outcome.
                signIn();
                break;
            case R.id.img_getcoin_weixinfriend:
                shareFriend();
                signIn();
                break;
            case R.id.img_getcoin_tenxunqq:
                shareQQ();
                signIn();
                break;
            case R.id.img_getcoin_qqzone:
                shareQzone();
                signIn();
                break;
            case R.id.img_getcoin_sinaweibo:
                shareWeibo();
                signIn();
                break;
            case R.id.img_getcoin_tencentweibo:
                shareTencentWeibo();
                signIn();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending release and any pending finish() posted from onComplete, so neither
        // one runs after the activity is destroyed; the player is released here instead.
        handler.removeCallbacksAndMessages(null);
        if (media != null) {
            media.release();
        }
    }

    /**
     * 分享后，当天尚未领取时自动签到加积分
     */

    private void signIn() {
        // Builds a per-day key from the current local date to compare with the last day points
        // were given.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DATE);
        // Calendar.MONTH is zero-based, so year Y, March the 5th gives Y*10000 + 2*100 + 5 =
        // Y*10000 + 205; the key only has to be unique per day, not readable as a date.
        int dayKey = year * 10000 + month * 100 + day;
        Log.i("data",SPUtil.getInt(x.app(),"shareAppTime")+"");
        // Without a non-empty login token, no key is stored and no points are requested.
        if (token != null && !token.equals("")) {
            // The day key is saved before the points call, so a second share on the same day skips
            // the award even if that call did not succeed.
            if (SPUtil.getInt(x.app(), "shareAppTime") != dayKey) {
                Log.i("day", dayKey + "");
                SPUtil.put(x.app(),"shareAppTime", dayKey);
                InsertUserIntegralUtil.insertUserIntegralUtil(token,10, 4, 0, 0);
            }
        }

    }

    /**
     * One new listener per share turns the platform callback into a toast; only success also
     * closes the screen.
     */
    class PlatformAction implements PlatformActionListener {
        @Override
        public void onError(Platform arg0, int arg1, Throwable arg2) {
            T.toast("分享失败，请重新分享");
        }

        @Override
        public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
            T.toast("分享完成");
            // Finishing one second later leaves the toast visible; if the activity is destroyed
            // first, onDestroy removes this task.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);

        }

        @Override
        public void onCancel(Platform arg0, int arg1) {
            // A cancelled share only shows a toast and leaves the screen open.
            T.toast("退出分享");
        }
    }
}
