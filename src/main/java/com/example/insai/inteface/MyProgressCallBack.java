/*
 * Empty implementation of the xUtils file-download ProgressCallback, so subclasses such as
 * MyProgressCallBackForSport override only the events they need and inherit no-op handlers for the
 * rest.
 */
package com.example.insai.inteface;

import org.xutils.common.Callback;

import java.io.File;

/**
 * 下载文件的进度回调，子类按需覆盖
 */
public class MyProgressCallBack implements Callback.ProgressCallback<File> {
    @Override
    public void onWaiting() {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onLoading(long total, long current, boolean isDownloading) {
    }

    @Override
    public void onSuccess(File result) {
    }

    @Override
    public void onError(Throwable ex, boolean isOnCallback) {
    }

    @Override
    public void onCancelled(CancelledException cex) {
    }

    @Override
    public void onFinished() {
    }
}
