/*
 * Lets the user view and change the server address stored under the SPUtil key "ChangeUrl": the
 * saved value fills the field and the status line on open, and confirming writes the trimmed
 * address back and closes the page.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.utils.SPUtil;
import com.example.insai.utils.StatusBarUtils;
import com.example.insai.utils.T;

import org.xutils.x;

/**
 * 切换服务器地址：XUtil 发请求时用 SPUtil 的 ChangeUrl，空的时候用内置地址
 */
public class CheckUrlActivity extends Activity implements View.OnClickListener {
    private RelativeLayout rl_checkurl_back;
    private TextView tv_checkurl_current;
    private EditText et_checkurl;
    private Button bt_checkurl_sure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkurl);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
        rl_checkurl_back = (RelativeLayout) findViewById(R.id.rl_checkurl_back);
        tv_checkurl_current = (TextView) findViewById(R.id.tv_checkurl_current);
        et_checkurl = (EditText) findViewById(R.id.et_checkurl);
        bt_checkurl_sure = (Button) findViewById(R.id.bt_checkurl_sure);
        rl_checkurl_back.setOnClickListener(this);
        bt_checkurl_sure.setOnClickListener(this);
        String url = SPUtil.getString(x.app(), "ChangeUrl");
        et_checkurl.setText(url);
        // An empty saved value is shown as the built-in address instead of a blank line.
        tv_checkurl_current.setText(url.equals("") ? "当前：内置地址" : "当前：" + url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_checkurl_back:
                finish();
                break;
            case R.id.bt_checkurl_sure:
                String url = et_checkurl.getText().toString().trim();
                // 路径以 / 开头，地址末尾不要 /
                while (url.endsWith("/")) {
                    url = url.substring(0, url.length() - 1);
                }
                // Saving an empty field is how the built-in address is restored; the toast below
                // tells the two cases apart.
                SPUtil.put(x.app(), "ChangeUrl", url);
                T.toast(url.equals("") ? "已恢复内置地址" : "服务器地址已切换");
                finish();
                break;
        }
    }
}
