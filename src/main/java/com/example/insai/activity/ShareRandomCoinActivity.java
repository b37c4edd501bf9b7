/*
 * Shows the coins and score earned after a workout, lets the user share the result to one of six
 * social platforms, and gives a share reward at most once per calendar day. onCreate reads intent
 * extras and stored values into fields, fills the views and plays a coin sound. The share builders
 * later read those fields (score, bike flag, calories, day count) when a platform icon is tapped.
 * Each builder fills a parameter object, attaches a fresh PlatformAction listener and starts the
 * share, after which onClick calls signIn. A completed share finishes the activity after a delay
 * posted on the shared handler, which onDestroy clears.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import org.xutils.x;

public class ShareRandomCoinActivity extends Activity implements View.OnClickListener{
    private TextView tv_sure;
    private TextView tv_getcoin_perfectscore;
    private ImageView img_getcoin_weixin;
    private ImageView img_getcoin_weixinfriend;
    private ImageView img_getcoin_tenxunqq;
    private ImageView img_getcoin_qqzone;
    private ImageView img_getcoin_sinaweibo;
    private ImageView img_getcoin_tencentweibo;
    private TextView tv_getcoin_return;
    private MediaPlayer media;
    private ImageView iv_hcoins;
    private String token;
    /**
     * Whole days since the stored registration time, computed once in onCreate by getDate and used
     * only in the fallback share sentence.
     */
    private Integer dayCount;
    private ImageView iv_sharehcoins_hcoins;
    private String hCoin;
    /**
     * Score compared against 80 to choose the share sentence; it comes from a different stored key
     * depending on isBike.
     */
    private int oneperfectscore;
    private RelativeLayout rl_sharerandomhcoins_bicycle;
    private TextView tv_sharerandomhcoins_calories;
    private TextView tv_sharerandomhcoins_mileage;
    /**
     * Read from the intent only in bike mode, so it stays 0 for the non-bike flow.
     */
    private int CALORIES;
    private boolean isBike =false;
    private double mileage;
    /**
     * Locale.US fixes the decimal separator to '.', which Double.parseDouble needs when the
     * formatted mileage is parsed back in onCreate.
     */
    private DecimalFormat decimalFormat = new DecimalFormat(".#", DecimalFormatSymbols.getInstance(Locale.US));
    /**
     * Single handler shared by the delayed sound release and the delayed finish after a completed
     * share, so onDestroy can cancel both with one call.
     */
    private Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sharerandomscore_activity);
        initView();
        ShareSDK.initSDK(this);
        // 读取传入的数据
        hCoin= getIntent().getStringExtra("hCoin");
        // Bike mode switches the score source, shows the calories and mileage panel, and changes
        // the high-score share text to a calories sentence.
        isBike = getIntent().getBooleanExtra("isBike",false);
        if (isBike){
            // Defaults to 0 when nothing is stored, which keeps the score below the 80 threshold
            // and selects the day-count sentence.
            oneperfectscore=SPUtil.getInt(x.app(),"bicycledata_perfect",0);
            rl_sharerandomhcoins_bicycle.setVisibility(View.VISIBLE);
            CALORIES=getIntent().getIntExtra("CALORIES",0);
            mileage = getIntent().getDoubleExtra("mileage",0);
            String mileagestr = mileage+"";
            tv_sharerandomhcoins_calories.setText(""+CALORIES);
            if(mileagestr!=null){
                // Rounds to one decimal before display; for example 3.46 formats as "3.5" and
                // parses back to 3.5, while 0.04 formats as ".0" and parses to 0.0.
                double roundedMileage=Double.parseDouble(decimalFormat.format(mileage));
                tv_sharerandomhcoins_mileage.setText(""+roundedMileage);
            }else {
                tv_sharerandomhcoins_mileage.setText("0.0");
            }
        }else {
            rl_sharerandomhcoins_bicycle.setVisibility(View.GONE);
            // Non-bike score comes from a separate key, read without an explicit default.
            oneperfectscore=SPUtil.getInt(x.app(),"fperfectscore");
        }
        token = SPUtil.getString(x.app(),"token");
        // getDate needs the stored registration time and both date formats to parse; it assigns
        // dayCount itself and returns the same value.
        dayCount = getDate();
        // Runs two seconds after onCreate, by which time media holds the player created below, so
        // the coin clip gets time to play before the player is freed.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (media != null){
                    media.release();
                }
            }
        },2000);

        tv_sure.setText("+"+hCoin);
        if (isBike){
            // Reads the same key again rather than using oneperfectscore, which already holds that
            // value in bike mode.
            tv_getcoin_perfectscore.setText(""+SPUtil.getInt(x.app(),"bicycledata_perfect",0));
        }else{
            tv_getcoin_perfectscore.setText(""+oneperfectscore);
        }
        // createLocalMp3 returns a stopped player, so prepare must run before start; only the
        // IOException from prepare is caught here.
        media = createLocalMp3();//创建金币音效
        try {
            media.prepare();
            media.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Must run before onCreate touches any view field; every platform icon and the return text
     * route their taps to onClick in this class.
     */
    private void initView() {
        tv_sure = (TextView) findViewById(R.id.tv_sharerandomhcoins_sure);
        tv_getcoin_perfectscore = (TextView) findViewById(R.id.tv_randomrandomhcoins_perfectscore);
        img_getcoin_weixin = (ImageView) findViewById(R.id.img_randomrandomhcoins_weixin);
        img_getcoin_weixinfriend = (ImageView) findViewById(R.id.img_randomrandomhcoins_weixinfriend);
        img_getcoin_tenxunqq = (ImageView) findViewById(R.id.img_randomrandomhcoins_tenxunqq);
        img_getcoin_qqzone = (ImageView) findViewById(R.id.img_randomrandomhcoins_qqzone);
        img_getcoin_sinaweibo = (ImageView) findViewById(R.id.img_randomrandomhcoins_sinaweibo);
        img_getcoin_tencentweibo = (ImageView) findViewById(R.id.img_randomrandomhcoins_tencentweibo);
        tv_getcoin_return = (TextView) findViewById(R.id.tv_randomrandomhcoins_return);

        rl_sharerandomhcoins_bicycle = (RelativeLayout) findViewById(R.id.rl_sharerandomhcoins_bicycle);
        tv_sharerandomhcoins_calories = (TextView) findViewById(R.id.tv_sharerandomhcoins_calories);
        tv_sharerandomhcoins_mileage = (TextView) findViewById(R.id.tv_sharerandomhcoins_mileage);
        img_getcoin_weixin.setOnClickListener(this);
        img_getcoin_weixinfriend.setOnClickListener(this);
        img_getcoin_tenxunqq.setOnClickListener(this);
        img_getcoin_qqzone.setOnClickListener(this);
        img_getcoin_sinaweibo.setOnClickListener(this);
        img_getcoin_tencentweibo.setOnClickListener(this);
        tv_getcoin_return.setOnClickListener(this);
    }

    /**
     * MediaPlayer.create returns an already prepared player; stop moves it to the stopped state,
     * which is why the caller prepares it again before starting.
     */
    public MediaPlayer createLocalMp3() {//创建媒体元素
        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.get_coins);
        mp.stop();
        return mp;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Page timing starts here and ends under the same name in onPause, so each visible period
        // is counted as one page view.
        MobclickAgent.onPageStart("GetCoin");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GetCoin");
    }
    /**朋友圈*/
    private void shareFriend(){
        // Unlike the other builders, this one sets the chosen sentence as the title too, and the
        // fallback branch sets no comment.
        Platform.ShareParams sp = new Platform.ShareParams();

        if (oneperfectscore >= 80&&!isBike) {
            sp.setText("我做体感工间操得了" + oneperfectscore + "分，你也来试试吧~");
            sp.setComment("我做体感工间操得了"+oneperfectscore+"分，你也来试试吧~");
            sp.setTitle("我做体感工间操得了" + oneperfectscore + "分，你也来试试吧~");
        } else if (oneperfectscore >= 80&&isBike){
            sp.setText("我用8H健身单车运动了5分钟，消耗热量"+CALORIES+"千卡");
            sp.setComment("我用8H健身单车运动了5分钟，消耗热量"+CALORIES+"千卡");
            sp.setTitle("我用8H健身单车运动了5分钟，消耗热量"+CALORIES+"千卡");
        } else{
            sp.setText("我已经做了"+dayCount+"天的体感工间操，大家一起来试试吧~");
            sp.setTitle("我已经做了"+dayCount+"天的体感工间操，大家一起来试试吧~");
        }
        sp.setImageUrl("http://app.example/icon.png");// 设置分享图片
        sp.setUrl("http://app.example/down.html");
        // Decoded from resources on every share; it is passed as image data next to the image URL
        // for the webpage-type share.
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.share80);// 这里在drawable文件夹下
        sp.setImageData(bm);//通过drawable资源文件设置分享图片

        sp.setShareType(Platform.SHARE_WEBPAGE);
        //指定分享平台
        Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);//指定平台的名称

        moments.setPlatformActionListener(new PlatformAction());

        moments.share(sp);//调用底层为当前平台指定的的分享功能

    }
    //微信
    private void shareWeixing(){
        // Uses a fixed app title, while the body text comes from setShareText; the order of these
        // two calls does not matter because they set different fields.
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setTitle("8H工间操");
        setShareText(sp);

        sp.setImageUrl("http://app.example/icon.png");// 设置分享图片
        sp.setUrl("http://app.example/down.html");
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.share80);// 这里在drawable文件夹下
        sp.setImageData(bm);//通过drawable资源文件设置分享图片

        sp.setShareType(Platform.SHARE_WEBPAGE);
        //指定分享平台
        Platform weixin = ShareSDK.getPlatform(Wechat.NAME);//指定平台的名称
        weixin.setPlatformActionListener(new PlatformAction());
        weixin.share(sp);//调用底层为当前平台指定的的分享功能

    }
    //新浪微博
    private void shareWeibo(){
        // Only a text and an image URL are set here; no share type or link is given.
        Platform.ShareParams sinasp = new Platform.ShareParams();
        setShareText(sinasp);
        sinasp.setTitle("8H工间操");

        sinasp.setImageUrl("http://app.example/icon.png");

        //指定分享平台
        Platform sinaweibo = ShareSDK.getPlatform(SinaWeibo.NAME);//指定平台的名称

        // Only logs whether the client is installed; sharing goes ahead in both cases.
        if (sinaweibo.isClientValid()) {//判断是否安装了新浪微博
            System.out.println("安装了新浪微博");
        }else {
            System.out.println("没有安装了新浪微博");
        }

        // An existing authorization is dropped along with its cookies, so each share goes through
        // authorization again.
        if (sinaweibo.isAuthValid()) {//已授权时清除授权
            sinaweibo.removeAccount(true);
            ShareSDK.removeCookieOnAuthorize(true);
        }
        sinaweibo.setPlatformActionListener(new PlatformAction());
        sinaweibo.share(sinasp);//调用底层为当前平台指定的的分享功能

    }

    /**
     * Picks one of three sentences: a non-bike score of 85 gives the score sentence, a bike
     * session scored 90 gives the calories sentence, and any score below 80, in either mode, gives
     * the day-count sentence. It never sets a title, so callers set their own.
     */
    private void setShareText(Platform.ShareParams sp) {
       if (oneperfectscore >= 80 && !isBike) {
            sp.setText("我做体感工间操得了"+oneperfectscore+"分，你也来试试吧~");
            sp.setComment("我做体感工间操得了"+oneperfectscore+"分，你也来试试吧~");
        } else if (oneperfectscore >= 80 && isBike){
            sp.setText("我用8H健身单车运动了5分钟，消耗热量"+CALORIES+"千卡");
            sp.setComment("我用8H健身单车运动了5分钟，消耗热量"+CALORIES+"千卡");
        } else {
           sp.setText("我已经做了"+dayCount+"天的体感工间操，大家一起来试试吧~");
       }
    }
    //QQ分享

    private void shareQQ() {
        // Uses the platform's own parameter type; the title link, site fields and image URL are
        // set alongside the shared text.
        QQ.ShareParams qqsp = new QQ.ShareParams();
        setShareText(qqsp);
        qqsp.setTitle("8H工间操");
        qqsp.setTitleUrl("http://app.example/down.html"); // 标题的超链接
        qqsp.setSite("发布分享的网站名称");
        qqsp.setSiteUrl("发布分享网站的地址");
        qqsp.setImageUrl("http://app.example/icon.png");
        Platform qqshre = ShareSDK.getPlatform(QQ.NAME);
        qqshre.setPlatformActionListener(new PlatformAction());
        qqshre.share(qqsp);

    }
    //QQ空间分享

    private void shareQzone() {
        QZone.ShareParams sp = new QZone.ShareParams();
        setShareText(sp);
        sp.setTitle("8H工间操");
        sp.setTitleUrl("http://app.example/down.html"); // 标题的超链接
        sp.setSite("发布分享的网站名称");
        sp.setSiteUrl("发布分享网站的地址");
        sp.setImageUrl("http://app.example/icon.png");
        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
        qzone.setPlatformActionListener(new PlatformAction());
        qzone.share(sp);
    }
    //腾讯微博分享

    private void shareTencentWeibo() {

        // Uses the generic parameter type but the same title link, site fields and image URL as
        // the two builders above.
        Platform.ShareParams sp = new Platform.ShareParams();
        setShareText(sp);
        sp.setTitle("8H工间操");
        sp.setTitleUrl("http://app.example/down.html"); // 标题的超链接

        sp.setSite("发布分享的网站名称");
        sp.setSiteUrl("发布分享网站的地址");
        sp.setImageUrl("http://app.example/icon.png");
        Platform tencentweibo = ShareSDK.getPlatform(TencentWeibo.NAME);
        tencentweibo.setPlatformActionListener(new PlatformAction());
        tencentweibo.share(sp);

    }
    /**
     * Builds both dates as yyyyMMdd strings, parses them to midnight, and divides the millisecond
     * difference by one day.
     */
    private int getDate() {
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
        String date =sDateFormat.format(new java.util.Date());
        // Keeps the first ten characters of the stored registration time and removes dashes, so a
        // value starting in yyyy-MM-dd form becomes yyyyMMdd.
        String registertime = SPUtil.getString(x.app(),"registertime").substring(0,10).replace("-","");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        Date date1 = null;
        try {
            date1 = simpleDateFormat.parse(registertime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Date date2 = null;
        try {
            date2 = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        GregorianCalendar cal1 = new GregorianCalendar();
        GregorianCalendar cal2 = new GregorianCalendar();
        cal1.setTime(date1);
        cal2.setTime(date2);
        // Integer division truncates; two midnights three days apart differ by 259200000 ms, and
        // 259200000 / 86400000 gives 3.
        dayCount=(int) ((cal2.getTimeInMillis()-cal1.getTimeInMillis())/(24*60*60*1000));
        Log.i("dayCount",""+ dayCount);
        return dayCount;
    }
    @Override
    public void onClick(View v) {
        // Each platform tap starts the share and then calls signIn at once, so the reward check
        // runs on the tap, not when the share completes; the return text only finishes the
        // activity.
        switch (v.getId()) {
            case R.id.img_randomrandomhcoins_weixin:
                shareWeixing();
                signIn();
                break;
            case R.id.img_randomrandomhcoins_weixinfriend:
                shareFriend();
                signIn();
                break;
            case R.id.img_randomrandomhcoins_tenxunqq:
                shareQQ();
                signIn();
                break;
            case R.id.img_randomrandomhcoins_qqzone:
                shareQzone();
                signIn();
                break;
            case R.id.img_randomrandomhcoins_sinaweibo:
                shareWeibo();
                signIn();
                break;
            case R.id.img_randomrandomhcoins_tencentweibo:
                shareTencentWeibo();
                signIn();
                break;
            case R.id.tv_randomrandomhcoins_return:
                finish();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending media release and any delayed finish from PlatformAction once the
        // activity is gone, and releases the player here instead.
        handler.removeCallbacksAndMessages(null);
        if (media != null) {
            media.release();
        }
    }

    //分享签到功能，每天只奖励一次
    private void signIn() {
        // Calendar.MONTH is zero-based, so for year Y, January (index 0) and day 15 the key is
        // Y*10000+15; month*100 stays below 10000 and day below 100, so each day gets a distinct
        // key.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        int dayKey =year*10000+month*100+day;
        Log.i("data",""+SPUtil.getInt(x.app(),"shareAppTime"));
        // Rewards only a logged-in user (non-empty token) whose last rewarded day key differs from
        // today's.
        if (token!=null&&!token.equals("")&&SPUtil.getInt(x.app(), "shareAppTime")!=dayKey) {
            Log.i("day",""+dayKey);
            // The key is stored before the reward call, so a second share on the same day skips
            // the reward whatever that call does.
            SPUtil.put(x.app(), "shareAppTime", dayKey);
            InsertUserIntegralUtil.insertUserIntegralUtil(token,10,4,0,0);
        }
    }

    /**
     * A new instance is attached for each share; it uses the enclosing activity's handler and
     * finish, so the delayed finish is bound to this activity.
     */
    class PlatformAction implements PlatformActionListener {

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            // 失败的回调，platform:平台对象，action:表示当前的动作，throwable:异常信息
            T.toast("分享失败，请重新分享");
        }

        @Override
        public void onComplete(Platform platform, int action,
                               HashMap<String, Object> result) {
            // 分享成功的回调

            T.toast("分享完成");

            // Waits one second before closing; because it is posted on the shared handler,
            // onDestroy removes it if the activity has already been destroyed.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            },1000);

        }

        @Override
        public void onCancel(Platform platform, int action) {
            // 取消分享的回调
            T.toast("退出分享");
        }

    }
}
