/*
 * Stand-in for ShareSDK's OnekeyShare share panel (served by no registry here). Own code
 * written from the app's calls. show() opens a plain list dialog of the platforms; the one
 * picked gets the share as the app set it up, changed by the customize callback, and the
 * outcome goes to the callback given by setCallback (which the app may set after show()).
 * One OnekeyShare makes one share, as the app uses it.
 */
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

    /** The platforms offered, in the dialog's order, and their labels. */
    private static final String[] PLATFORMS = {"Wechat", "WechatMoments", "WechatFavorite",
            "QQ", "QZone", "SinaWeibo", "TencentWeibo"};
    private static final String[] LABELS = {"微信好友", "微信朋友圈", "微信收藏",
            "QQ", "QQ空间", "新浪微博", "腾讯微博"};

    private final Platform.ShareParams params = new Platform.ShareParams();
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;

    /** Authorisation is never done here, so there is no SSO to turn off. */
    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) { params.setTitle(title); }
    public void setTitleUrl(String titleUrl) { params.setTitleUrl(titleUrl); }
    public void setText(String text) { params.setText(text); }
    public void setComment(String comment) { params.setComment(comment); }
    public void setUrl(String url) { params.setUrl(url); }
    public void setImageUrl(String imageUrl) { params.setImageUrl(imageUrl); }
    public void setSite(String site) { params.setSite(site); }
    public void setSiteUrl(String siteUrl) { params.setSiteUrl(siteUrl); }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        ShareSDK.initSDK(context);
        new AlertDialog.Builder(context)
                .setTitle("分享到")
                .setItems(LABELS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(PLATFORMS[which]);
                    }
                })
                .show();
    }

    private void share(String platformName) {
        Platform platform = ShareSDK.getPlatform(platformName);
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, params);
        }
        platform.setPlatformActionListener(callback);
        platform.share(params);
    }
}
