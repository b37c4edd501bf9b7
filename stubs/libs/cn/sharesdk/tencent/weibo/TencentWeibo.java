/*
 * Stand-in for ShareSDK's TencentWeibo platform (ShareSDK is served by no registry here).
 * Own code written from the app's calls; sharing goes through the Platform stand-in.
 */
package cn.sharesdk.tencent.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class TencentWeibo extends Platform {

    public static final String NAME = "TencentWeibo";

    public TencentWeibo(Context context) {
        super(context, NAME, "com.tencent.WBlog");
    }

    public static class ShareParams extends Platform.ShareParams {
    }
}
