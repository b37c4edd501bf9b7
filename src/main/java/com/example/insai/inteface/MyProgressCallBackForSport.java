/*
 * Drives one row's download button in the sport list from xUtils download events. Progress, and
 * the final training or failed text, go both to the button and to the SportInfo at index, so a
 * later redraw of the list shows the same state. When the download ends either way, onFinished
 * refreshes the adapter on the handler's thread. If every video's file now exists under game9666
 * on external storage, it also sends message 1005 to that handler.
 */
package com.example.insai.inteface;

import android.os.Environment;
import android.os.Handler;
import android.widget.BaseAdapter;

import com.example.insai.bean.SportInfo;
import com.example.insai.ui.AnimDownloadProgressButton;

import org.xutils.DbManager;

import java.io.File;
import java.util.List;

/**
 * 运动列表里单个视频的下载回调：进度显示在该行按钮上，结束后刷新列表，整组都已下载时通知列表页
 * （列表按文件是否已在磁盘上决定按钮文字，所以下载状态不另存数据库）
 */
public class MyProgressCallBackForSport extends MyProgressCallBack {
    // SportListActivity 的下载完成消息
    private static final int FLAG_DOEWN_Complete = 1005;
    private AnimDownloadProgressButton button;
    private List<SportInfo> sportInfos;
    private int index;
    private BaseAdapter adapter;
    private Handler handler;

    public MyProgressCallBackForSport(AnimDownloadProgressButton button, DbManager db, List<SportInfo> sportInfos,
                                      int index, BaseAdapter adapter, Handler handler) {
        this.button = button;
        this.sportInfos = sportInfos;
        this.index = index;
        this.adapter = adapter;
        this.handler = handler;
    }

    @Override
    public void onStarted() {
        button.setState(AnimDownloadProgressButton.DOWNLOADING);
        button.setCurrentText("下载中0%");
        button.setProgress(0);
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
        if (!isDownloading || total <= 0) {
            return;
        }
        // Percent done in long arithmetic before the cast, e.g. current 3500000 of total 10000000
        // gives 35; the guard above keeps total from being zero.
        int progress = (int) (current * 100 / total);
        // The index check skips the model update if the list has shrunk since the download began,
        // while the button is still updated.
        if (index < sportInfos.size()) {
            sportInfos.get(index).setDownloadProgress(progress);
        }
        button.setState(AnimDownloadProgressButton.DOWNLOADING);
        button.setProgress(progress);
        button.setCurrentText("下载中" + progress + "%");
    }

    @Override
    public void onSuccess(File result) {
        if (index < sportInfos.size()) {
            sportInfos.get(index).setDownloadProgress(100);
            sportInfos.get(index).setBt_text("训练");
        }
        button.setState(AnimDownloadProgressButton.NORMAL);
        button.setCurrentText("训练");
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
        if (index < sportInfos.size()) {
            sportInfos.get(index).setBt_text("下载失败");
        }
        button.setState(AnimDownloadProgressButton.NORMAL);
        button.setCurrentText("下载失败");
    }

    @Override
    public void onFinished() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
        // Returns at the first video whose file name (the part of its gif URL after the last
        // slash) is not yet on disk, so the completion message is sent only once every file
        // exists.
        for (SportInfo sportInfo : sportInfos) {
            String url = sportInfo.getGif();
            if (!new File(Environment.getExternalStorageDirectory() + "/game9666/" + url.substring(url.lastIndexOf("/") + 1)).exists()) {
                return;
            }
        }
        handler.obtainMessage(FLAG_DOEWN_Complete).sendToTarget();
    }
}
