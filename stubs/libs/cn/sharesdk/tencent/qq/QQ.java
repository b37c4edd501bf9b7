/*
 * Stand-in for ShareSDK's QQ platform (ShareSDK is served by no registry here).
 * Own code written from the app's calls; sharing goes through the Platform stand-in.
 */
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    public QQ(Context context) {
        super(context, NAME, "com.tencent.mobileqq");
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
