/*
 * Stand-in for ShareSDK's SinaWeibo platform (ShareSDK is served by no registry here).
 * Own code written from the app's calls; sharing goes through the Platform stand-in.
 */
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    public SinaWeibo(Context context) {
        super(context, NAME, "com.sina.weibo");
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
