/*
 * Stand-in for ShareSDK's PlatformDb (ShareSDK is served by no registry here).
 * Own code written from the app's calls: the signed-in user of one platform, kept in
 * SharedPreferences; Platform.isAuthValid() reads it and Platform.removeAccount() clears it.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {

    private final SharedPreferences prefs;

    PlatformDb(Context context, String platformName) {
        prefs = context.getSharedPreferences("sharesdk_" + platformName, Context.MODE_PRIVATE);
    }

    public void putUserId(String userId) {
        prefs.edit().putString("userId", userId).apply();
    }

    String getUserId() {
        return prefs.getString("userId", "");
    }
}
