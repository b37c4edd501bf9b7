/*
 * Gathers static helpers that take the application context from x.app(), so xUtils must be
 * initialised first. Toasts are always shown on the main thread. getIMEI picks a device id and
 * saves a generated one through SPUtil, and getMap returns a fresh parameter map. The two static
 * MediaPlayer fields are shared by every caller: each play call releases that field's previous
 * player before creating the next one. pause, start and stop act only on numMedia.
 */
package com.example.insai.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.example.insai.R;

import org.xutils.x;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 常用工具：吐司、设备标识、网络判断、请求参数表、尺寸换算、语音提示播放
 */
public class T {
    /** 没有系统设备号时生成并保存的备用标识 */
    private static final String KEY_DEVICE_ID = "DeviceId";

    /** 当前的语音提示（playMp3 播放的那一段） */
    public static MediaPlayer numMedia;
    /** 换组提示音（playNextMusic 播放） */
    public static MediaPlayer nextMedia;

    /**
     * Bound to the main looper, so a posted Runnable runs on the UI thread whichever thread posts
     * it.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void toast(final String msg) {
        // Toast must be shown from a looper thread, so calls from other threads are posted to the
        // main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 设备标识：先取IMEI，再取ANDROID_ID；系统都不给时用一次生成、存在SPUtil里的UUID
     */
    public static String getIMEI() {
        Context context = x.app();
        String id = null;
        // Without READ_PHONE_STATE the TelephonyManager is never asked and the id comes from the
        // fallbacks below.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    id = tm.getDeviceId();
                }
            } catch (Exception e) {
                // 新系统不再向普通应用提供IMEI
            }
        }
        // Each fallback runs only when the previous source gave null or blank text.
        if (isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (isEmpty(id)) {
            // The generated UUID is saved under DeviceId, so later calls return the same
            // 32-character hex id.
            id = SPUtil.getString(context, KEY_DEVICE_ID);
            if (isEmpty(id)) {
                id = UUID.randomUUID().toString().replace("-", "");
                SPUtil.put(context, KEY_DEVICE_ID, id);
            }
        }
        return id;
    }

    private static boolean isEmpty(String s) {
        // Whitespace-only text counts as empty, just like null.
        return s == null || s.trim().length() == 0;
    }

    public static boolean hasNetwork() {
        ConnectivityManager cm = (ConnectivityManager) x.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives null and therefore false.
        return info != null && info.isConnected();
    }

    /**
     * 新的请求参数表（XUtil.md5Post 会往里加 timestamp/os/v）
     */
    public static Map<String, Object> getMap() {
        return new HashMap<String, Object>();
    }

    public static int dip2px(float dpValue) {
        final float scale = x.app().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds instead of truncating: 3dp at density 1.5 gives 4.5 +
        // 0.5 = 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 播放一段raw里的语音，先释放上一段
     */
    public static void playMp3(int rawId) {
        release(numMedia);
        // MediaPlayer.create returns null when the resource cannot be prepared, and in that case
        // nothing plays.
        numMedia = MediaPlayer.create(x.app(), rawId);
        if (numMedia != null) {
            numMedia.start();
        }
    }

    public static void pauseMp3() {
        try {
            // A released player throws IllegalStateException here, which is caught, so pausing
            // after a release does nothing.
            if (numMedia != null && numMedia.isPlaying()) {
                numMedia.pause();
            }
        } catch (IllegalStateException e) {
            // 已被调用方释放
        }
    }

    public static void startMp3() {
        try {
            if (numMedia != null && !numMedia.isPlaying()) {
                numMedia.start();
            }
        } catch (IllegalStateException e) {
            // 已被调用方释放或已停止
        }
    }

    public static void stopMp3() {
        release(numMedia);
        // Nulling the field makes later pauseMp3 and startMp3 calls no-ops.
        numMedia = null;
    }

    /**
     * 一组做完、翻到下一组前的提示音（readygo）
     */
    public static void playNextMusic() {
        // Uses its own player, so this cue can sound over a numMedia clip.
        release(nextMedia);
        nextMedia = MediaPlayer.create(x.app(), R.raw.readygo);
        if (nextMedia != null) {
            nextMedia.start();
        }
    }

    private static void release(MediaPlayer mp) {
        if (mp != null) {
            try {
                // stop throws on a player in the wrong state. It is caught so that release still
                // runs.
                mp.stop();
            } catch (IllegalStateException e) {
                // 已释放
            }
            mp.release();
        }
    }
}
