/*
 * Stand-in for ShareSDK OnekeyShare's ShareContentCustomizeCallback (served by no registry
 * here). Own code written from the app's calls: lets the app change a share for the platform
 * picked, just before it is sent.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
