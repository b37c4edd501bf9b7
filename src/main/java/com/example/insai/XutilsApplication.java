/*
 * Application class that calls x.Ext.init once at startup and hands out one lazily opened
 * DbManager, built from XUtil.getDaoConfig(), to the rest of the app.
 */
package com.example.insai;

import android.app.Application;

import com.example.insai.utils.XUtil;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 应用入口：初始化xUtils，提供数据库
 */
public class XutilsApplication extends Application {
    private DbManager dbManager;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
    }

    /**
     * Opens the database on first call and reuses it afterwards; if opening throws, the trace is
     * printed, null is returned, and the next call tries again.
     */
    public DbManager getDbManager() {
        if (dbManager == null) {
            try {
                dbManager = x.getDb(XUtil.getDaoConfig());
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
        return dbManager;
    }
}
