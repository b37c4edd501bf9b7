/*
 * Stand-in for ShareSDK's QZone platform (ShareSDK is served by no registry here).
 * Own code written from the app's calls; sharing goes through the Platform stand-in.
 */
package cn.sharesdk.tencent.qzone;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

    public static final String NAME = "QZone";

    public QZone(Context context) {
        super(context, NAME, "com.tencent.mobileqq");
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
