/*
 * Shows the user's best score and lets them post it to one of six social platforms through
 * ShareSDK. onCreate reads whether the session was a bike ride or a routine, the stored best score
 * and, for a logged-in user, the days since registration. These fields feed setShareText, which
 * every share method calls to pick its message. Each platform tap builds that platform's
 * parameters and starts the share with a listener that closes the screen one second after success.
 * It then calls signIn to award daily points. The shared handler carries that delayed close and is
 * cleared in onDestroy.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import org.xutils.x;

/**
 * 分享成绩界面
 */
public class ShareScoreActivity extends Activity implements
        View.OnClickListener {
    // 分享完成后延迟关闭界面
    private Handler handler = new Handler();
    // 取消按钮
    private ImageButton cancel;
    private RelativeLayout weixin, weixinfriend, tencentweibo, sinaweibo,
            qqshare, qqzone;
    private TextView tv_sharescore;
    //新浪微博分享
    private SinaWeibo.ShareParams sinasp;
    //QQ空间分享
    private QZone.ShareParams qzonesp;
    //qq好友分享
    private QQ.ShareParams qqsp;
    //腾讯微博分享
    private TencentWeibo.ShareParams tenncentweibosp;
    //微信好友分享
    private Wechat.ShareParams weixinsp;
    //判断用户是否登录
    private String token;
    // 卡路里
    private int CALORIES;
    // 判断是套餐分享还是单车
    private boolean isBike = false;
    // 历史最高评分
    private int oneperfectscore;
    private double mileage;
    private Integer dayCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_score);
        // ShareSDK has to be initialized here, before any share method calls getPlatform.
        ShareSDK.initSDK(this);// 初始化
        // initView must run before the isBike branch below, because that branch writes to
        // tv_sharescore, which is null until initView looks it up.
        initView();
        //判断是不是单车互动
        isBike = getIntent().getBooleanExtra("isBike", false);
        //判断用户有没有登录
        token = SPUtil.getString(x.app(), "token");
        //如果是单车，，就显示
        if (isBike) {
            //设置历史最高评分
            tv_sharescore.setText(SPUtil.getInt(x.app(), "bicycledata_perfect", 0) + "");
            // Bike sessions take their best score from the bicycle key and routines from the
            // fperfectscore key; setShareText compares this value against 80 to pick the message.
            oneperfectscore = SPUtil.getInt(x.app(), "bicycledata_perfect");
            //设置卡路里
            CALORIES = getIntent().getIntExtra("CALORIES", 0);
            //设置里程
            mileage = getIntent().getDoubleExtra("mileage", 0);
        } else {
            oneperfectscore = SPUtil.getInt(x.app(), "fperfectscore");
            tv_sharescore.setText(oneperfectscore + "");
        }
        // dayCount is computed only when a non-empty token exists and stays null otherwise;
        // setShareText and shareFriend read it only on their logged-in path.
        if (token != null && !token.equals("")) {
            dayCount = getDate();

        }
    }

    private void initView() {
        //微信分享
        weixin = (RelativeLayout) findViewById(R.id.rlayout_sharescore_weixin);
        // QQ空间分享
        qqzone = (RelativeLayout) findViewById(R.id.rlayout_sharescore_qqzone);
        //微信好友
        weixinfriend = (RelativeLayout) findViewById(R.id.rlayout_sharescore_weixinfriend);
        //新浪微博分享
        sinaweibo = (RelativeLayout) findViewById(R.id.rlayout_sharescore_sinaweibo);
        //腾讯微博分享
        tencentweibo = (RelativeLayout) findViewById(R.id.rlayout_sharescore_tencentweibo);
        //qq好友分享
        qqshare = (RelativeLayout) findViewById(R.id.rlayout_sharescore_tenxunqq);
        //分享取消按钮
        cancel = (ImageButton) findViewById(R.id.imgbtn_sharescore_cancel);
        //历史最高成绩
        tv_sharescore = (TextView) findViewById(R.id.tv_sharescore);

        // All seven views report to onClick, which tells them apart by view id.
        cancel.setOnClickListener(this);
        weixin.setOnClickListener(this);
        qqzone.setOnClickListener(this);
        weixinfriend.setOnClickListener(this);
        sinaweibo.setOnClickListener(this);
        tencentweibo.setOnClickListener(this);
        qqshare.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the delayed finish that onComplete may have posted, so it cannot run after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlayout_sharescore_weixin:
                // 微信分享 成绩
                shareWeixing();
                // signIn runs as soon as the share has been started, before the platform reports a
                // result, so the daily points do not depend on the share succeeding; only the
                // cancel button skips it.
                signIn();
                break;
            case R.id.rlayout_sharescore_weixinfriend:
                shareFriend();
                signIn();
                break;
            case R.id.rlayout_sharescore_tenxunqq:
                // 好友分享
                shareQQ();
                signIn();
                break;
            case R.id.rlayout_sharescore_sinaweibo:
                // 新浪微博
                sharesinaweibo();
                signIn();
                break;
            case R.id.rlayout_sharescore_qqzone:
                // qq空间分享
                shareZone();
                signIn();
                break;
            case R.id.rlayout_sharescore_tencentweibo:
                // 腾讯微博
                shareTencentWeibo();
                signIn();
                break;
            case R.id.imgbtn_sharescore_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    //新浪微博
    private void sharesinaweibo() {
        sinasp = new SinaWeibo.ShareParams();
        // The message text and comment are filled first; the fixed title, links and image are
        // added after.
        setShareText(sinasp);
        //分享的标题
        sinasp.setTitle("8H工间操");
        //标题的链接
        sinasp.setTitleUrl("http://share.example/down.html");
        sinasp.setSite("发布分享的网站名称");
        sinasp.setSiteUrl("发布分享网站的地址");
        sinasp.setImageUrl("http://share.example/icon.png");
        //获取平台
        Platform sinaweiboPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
        //设置监听
        sinaweiboPlatform.setPlatformActionListener(new MyPlatformAction(this));
        //分享
        sinaweiboPlatform.share(sinasp);

    }

    //qq空间
    private void shareZone() {

        // Built locally, unlike the other platforms, whose parameters are kept in fields.
        QZone.ShareParams sp = new QZone.ShareParams();
        setShareText(sp);
        //分享的标题
        sp.setTitle("8H工间操");

        sp.setTitleUrl("http://share.example/down.html");
        //分享自己的网站名称
        sp.setSite("发布分享的网站名称");
        //网站的链接
        sp.setSiteUrl("发布分享网站的地址");
        //分享后的图片
        sp.setImageUrl("http://share.example/icon.png");
        //获取平台
        Platform qzone = ShareSDK.getPlatform(QZone.NAME);
        //绑定监听
        qzone.setPlatformActionListener(new MyPlatformAction(this));
        //分享
        qzone.share(sp);
    }

    //腾讯微博
    private void shareTencentWeibo() {
        tenncentweibosp = new TencentWeibo.ShareParams();
        setShareText(tenncentweibosp);
        //设置分享的标题
        tenncentweibosp.setTitle("8H工间操");
        tenncentweibosp.setTitleUrl("http://share.example/down.html");
        //分享后显示的网站名称
        tenncentweibosp.setSite("发布分享的网站名称");
        //分享后显示的链接
        tenncentweibosp.setSiteUrl("发布分享网站的地址");
        //图片链接
        tenncentweibosp.setImageUrl("http://share.example/icon.png");
        //获取平台
        Platform tencentweibo = ShareSDK.getPlatform(TencentWeibo.NAME);
        //绑定监听
        tencentweibo.setPlatformActionListener(new MyPlatformAction(this));
        //分享
        tencentweibo.share(tenncentweibosp);

    }

    //qq好友分享
    private void shareQQ() {
        qqsp = new QQ.ShareParams();
        setShareText(qqsp);
        //分享的标题
        qqsp.setTitle("8H工间操");
        //分享后的跳转链接
        qqsp.setTitleUrl("http://share.example/down.html");
        qqsp.setSite("发布分享的网站名称");
        qqsp.setSiteUrl("发布分享网站的地址");
        qqsp.setImageUrl("http://share.example/icon.png");
        //获取平台
        Platform qqshare = ShareSDK.getPlatform(QQ.NAME);
        //绑定监听
        qqshare.setPlatformActionListener(new MyPlatformAction(this));
        //分享
        qqshare.share(qqsp);
    }

    //分享到微信朋友圈
    private void shareFriend() {

        // The Moments share uses generic parameters and repeats the setShareText decision for its
        // title, so the message itself becomes the title here, while the other platforms use the
        // fixed app name.
        Platform.ShareParams sp = new Platform.ShareParams();
        setShareText(sp);
        if (token != null && !token.equals("")) {
            // Example: a logged-in routine user with best score 85 gets the score line, with 60
            // gets the day-count line, and a bike rider with 85 gets the calorie line.
            if (oneperfectscore >= 80 && !isBike) {
                sp.setTitle("我做体感工间操得了" + oneperfectscore + "分，你也来试试吧~");
            } else if (oneperfectscore >= 80 && isBike) {
                sp.setTitle("我用8H健身单车运动了5分钟，消耗热量" + CALORIES + "千卡");

            } else {
                sp.setTitle("我已经做了" + dayCount + "天的体感工间操，大家一起来试试吧~");
            }
        } else {
            sp.setTitle("拿着手机玩的体感工间操，有点意思~");
        }
        //分享的图片
        sp.setImageUrl("http://share.example/icon.png");
        //分享的链接
        sp.setUrl("http://share.example/down.html");
        // Alongside the image URL, a bitmap is decoded from the bundled share80 drawable.
        sp.setImageData(BitmapFactory.decodeResource(getResources(),
                R.drawable.share80));
        //必须要设置分享类型
        sp.setShareType(Platform.SHARE_WEBPAGE);

        //获取平台
        Platform moments = ShareSDK.getPlatform(WechatMoments.NAME);
        //绑定监听
        moments.setPlatformActionListener(new MyPlatformAction(this));
        //分享
        moments.share(sp);
    }

    /**
     * Fills text and comment from token, isBike and oneperfectscore; it never sets the title, so
     * callers may set the title before or after. In the day-count branch only the text is set and
     * the comment is left as is.
     */
    private void setShareText(Platform.ShareParams sp) {
        if (token != null && !token.equals("")) {
            if (oneperfectscore >= 80 && !isBike) {
                sp.setText("我做体感工间操得了" + oneperfectscore + "分，你也来试试吧~");
                sp.setComment("我做体感工间操得了" + oneperfectscore + "分，你也来试试吧~");
            } else if (oneperfectscore >= 80 && isBike) {
                sp.setText("我用8H健身单车运动了5分钟，消耗热量" + CALORIES + "千卡");
                sp.setComment("我用8H健身单车运动了5分钟，消耗热量" + CALORIES + "千卡");
            } else {
                sp.setText("我已经做了" + dayCount + "天的体感工间操，大家一起来试试吧~");
            }
        } else {
            sp.setText("拿着手机玩的体感工间操，有点意思~");
            sp.setComment("拿着手机玩的体感工间操，有点意思~");
        }


    }

    private void shareWeixing() {
        Platform.ShareParams sp = new Platform.ShareParams();
        //分享的标题
        sp.setTitle("8H工间操");
        // The title set just above is untouched by setShareText, so this order is not required.
        setShareText(sp);
        sp.setImageUrl("http://share.example/icon.png");
        //跳转的链接
        sp.setUrl("http://share.example/down.html");
        sp.setImageData(BitmapFactory.decodeResource(getResources(),
                R.drawable.share80));
        sp.setShareType(Platform.SHARE_WEBPAGE);
        //获得平台
        Platform weixin = ShareSDK.getPlatform(Wechat.NAME);
        //设置监听
        weixin.setPlatformActionListener(new MyPlatformAction(this));
        //分享
        weixin.share(sp);

    }

    //监听类
    class MyPlatformAction implements PlatformActionListener {
        //上下文
        private Context context;

        /**
         * The context is kept so onComplete can finish the activity; being an inner class, the
         * listener also reaches the activity's handler.
         */
        public MyPlatformAction(Context context) {
            this.context = context;
        }

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            // Failure and cancel only show a message and leave the screen open for another try.
            T.toast("分享失败，请重新分享");
        }

        @Override
        public void onComplete(Platform platform, int action,
                               HashMap<String, Object> arg2) {
            T.toast("分享完成");
            // The one-second delay lets the completion message appear before the screen closes.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    ((Activity) context).finish();

                }
            }, 1000);


        }

        @Override
        public void onCancel(Platform platform, int action) {
            T.toast("退出分享");
        }
    }

    /**
     * 计算注册天数
     */
    private int getDate() {
        //计算注册天数
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd");
        //获取当前时间
        String date = sDateFormat.format(new Date());
        // Assumes the stored registration time starts with a yyyy-MM-dd date; the first ten
        // characters with hyphens removed match the yyyyMMdd pattern used for today.
        String registertime = SPUtil.getString(x.app(), "registertime").substring(0, 10).replace("-", "");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        Date date1 = null;
        try {
            date1 = simpleDateFormat.parse(registertime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Date date2 = null;
        try {
            // Formatting today and parsing it back drops the time of day, so both dates sit at
            // midnight of their day.
            date2 = simpleDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //转换为GregorianCalendar类
        GregorianCalendar cal1 = new GregorianCalendar();
        GregorianCalendar cal2 = new GregorianCalendar();
        cal1.setTime(date1);
        cal2.setTime(date2);

        // The millisecond gap is divided by 86,400,000; example: registered three days ago gives
        // 259,200,000 / 86,400,000 = 3, a same-day registration gives 0, and integer division
        // drops any partial day.
        dayCount = (int) ((cal2.getTimeInMillis() - cal1.getTimeInMillis()) / (1000 * 3600 * 24));
        Log.i("dayCount", dayCount + "");
        // The result is also stored in the dayCount field before being returned.
        return dayCount;
    }

    // 签到接口
    private void signIn() {
        //点分享送十分，并且一天只能送一次
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based; the key is year*10000 + month*100 + day, and since
        // month*100 + day is at most 1131, each calendar day gets its own key. Example: month
        // index 4, day 7 adds 407 to year*10000.
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        // 每天唯一的日期标识
        int dayKey = year * 10000 + month * 100 + day;
        Log.i("data", SPUtil.getInt(x.app(), "shareAppTime") + "");
        // Logged-out users, with a null or empty token, get no points.
        if (token != null && !token.equals("")) {
            // Points are granted only when the stored key differs from today's key. Saving today's
            // key before the insert means any later share on the same day finds a match and is
            // skipped. The call adds 10 points.
            if (SPUtil.getInt(x.app(), "shareAppTime") != dayKey) {
                Log.i("day", dayKey + "");
                SPUtil.put(x.app(), "shareAppTime", dayKey);
                InsertUserIntegralUtil.insertUserIntegralUtil(token, 10, 4, 0, 0);
            }
        }
    }

}
