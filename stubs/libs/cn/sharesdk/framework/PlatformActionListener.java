/*
 * Stand-in for ShareSDK's PlatformActionListener (ShareSDK is served by no registry here).
 * Own code written from the app's calls: the outcome of one share, reported on the main thread.
 */
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
