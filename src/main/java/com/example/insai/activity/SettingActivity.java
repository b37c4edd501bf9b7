/*
 * Shows the stored nickname and phone and opens the phone-binding page. Values are read in
 * onResume rather than onCreate, so they reflect anything another page saved while this one was
 * hidden.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.utils.SPUtil;
import com.example.insai.utils.StatusBarUtils;

import org.xutils.x;

/**
 * 设置：账号信息和绑定手机
 */
public class SettingActivity extends Activity implements View.OnClickListener {
    private RelativeLayout rl_setting_back;
    private RelativeLayout rl_setting_bindphone;
    private TextView tv_setting_name;
    private TextView tv_setting_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
        rl_setting_back = (RelativeLayout) findViewById(R.id.rl_setting_back);
        rl_setting_bindphone = (RelativeLayout) findViewById(R.id.rl_setting_bindphone);
        tv_setting_name = (TextView) findViewById(R.id.tv_setting_name);
        tv_setting_phone = (TextView) findViewById(R.id.tv_setting_phone);
        rl_setting_back.setOnClickListener(this);
        rl_setting_bindphone.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 绑定手机后回到这里，重新读取
        tv_setting_name.setText(SPUtil.getString(x.app(), "nickName"));
        String phone = SPUtil.getString(x.app(), "userPhone");
        // An empty stored phone shows 未绑定 (not bound); otherwise the number is shown as stored.
        tv_setting_phone.setText(phone.equals("") ? "未绑定" : phone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_setting_back:
                finish();
                break;
            case R.id.rl_setting_bindphone:
                // The binding page is started without expecting a result; this page learns of
                // changes only through onResume.
                startActivity(new Intent(this, BindPhoneActivity.class));
                break;
        }
    }
}
