/*
 * Stand-in for ShareSDK's ShareSDK entry class (ShareSDK is served by no registry here).
 * Own code written from the app's calls. It hands out the platforms by name and keeps the last
 * share made, where a test reads it back.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

    /** The name of the platform of the last share, and what it carried (null before any). */
    public static volatile String lastPlatform;
    public static volatile Platform.ShareParams lastShare;

    private static Context appContext;

    public static void initSDK(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Platform getPlatform(String name) {
        if (appContext == null) {
            throw new IllegalStateException("ShareSDK.initSDK was not called");
        }
        if (Wechat.NAME.equals(name)) {
            return new Wechat(appContext);
        } else if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments(appContext);
        } else if ("WechatFavorite".equals(name)) {
            return new Platform(appContext, name, Wechat.CLIENT);
        } else if (QQ.NAME.equals(name)) {
            return new QQ(appContext);
        } else if (QZone.NAME.equals(name)) {
            return new QZone(appContext);
        } else if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo(appContext);
        } else if (TencentWeibo.NAME.equals(name)) {
            return new TencentWeibo(appContext);
        }
        return null;
    }

    /** No web authorisation runs in this stand-in, so there is no cookie to remove. */
    public static void removeCookieOnAuthorize(boolean remove) {
    }
}
