package com.example.insai.ui;

import android.app.Activity;

/**
 * 界面基类（子类自己设置状态栏，这里不声明 setStatusBar）
 */
public class BaseActivity extends Activity {
}
