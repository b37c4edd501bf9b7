/*
 * Stand-in for ShareSDK's Wechat platform (ShareSDK is served by no registry here).
 * Own code written from the app's calls; sharing goes through the Platform stand-in.
 */
package cn.sharesdk.wechat.friends;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    /** The package of the WeChat app. */
    public static final String CLIENT = "com.tencent.mm";

    public Wechat(Context context) {
        super(context, NAME, CLIENT);
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
