/*
 * Joins an activity by code: the trimmed code is posted to /joinactivity with the device IMEI, and
 * the JSON reply either opens the success page after clearing cached club data or shows the server
 * message under the field. A loading dialog and a disabled join button cover the time the request
 * is in flight.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.bean.RegisterRequestJson;
import com.example.insai.ui.LoadingDialog;
import com.example.insai.utils.CleanCache;
import com.example.insai.utils.StatusBarUtils;
import com.example.insai.utils.T;
import com.example.insai.utils.XUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.xutils.common.Callback;

/**
 * 输入活动码参加活动（/joinactivity code）；码为空或不对时在页面上提示
 */
public class AddCodeActivity extends Activity implements View.OnClickListener {
    private EditText et_add_code;
    private TextView tv_add_code_err, btn_add_code_join;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_code);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
        et_add_code = (EditText) findViewById(R.id.et_add_code);
        tv_add_code_err = (TextView) findViewById(R.id.tv_add_code_err);
        btn_add_code_join = (TextView) findViewById(R.id.btn_add_code_join);
        btn_add_code_join.setOnClickListener(this);
        findViewById(R.id.rl_add_code_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_add_code_back:
                finish();
                break;
            case R.id.btn_add_code_join:
                // The code is trimmed first, so input made only of spaces counts as empty and is
                // rejected locally without a request.
                String code = et_add_code.getText().toString().trim();
                if (code.isEmpty()) {
                    showError("请输入活动码");
                    break;
                }
                // Any earlier error text is hidden before sending, so a stale message does not
                // stay up while the new request runs.
                tv_add_code_err.setVisibility(View.INVISIBLE);
                // Disabling the button stops a second tap from posting the same code again;
                // onFinished turns it back on whatever the outcome.
                btn_add_code_join.setEnabled(false);
                // A new dialog is made for each submit, and the field then always points at the
                // one the current request's onFinished will close.
                dialog = new LoadingDialog(this, "正在提交信息");
                dialog.show();
                Map<String, Object> map = T.getMap();
                map.put("code", code);
                XUtil.md5Post("/joinactivity", map, joinCallBack, T.getIMEI());
                break;
        }
    }

    private void showError(String message) {
        tv_add_code_err.setText(message);
        tv_add_code_err.setVisibility(View.VISIBLE);
    }

    /**
     * The reply is parsed as RegisterRequestJson; only code 200 counts as joined, and every other
     * code shows getMessage() in the error line.
     */
    private Callback.CommonCallback<String> joinCallBack = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            RegisterRequestJson json = new Gson().fromJson(result, RegisterRequestJson.class);
            if (json.getCode() == 200) {
                // 活动列表、参赛记录和通知都变了
                CleanCache.CleanAddClubIdCache();
                MobclickAgent.onEvent(AddCodeActivity.this, "canjiahuodong");
                startActivity(new Intent(AddCodeActivity.this, JionSuccessActivity.class));
                // Finishing here means that going back from the success page returns to the screen
                // before this one, not to the code entry.
                finish();
            } else {
                showError(json.getMessage());
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            // Network failures reuse the same error line as a wrong code, so the user can correct
            // the code and try again on this page.
            showError("似乎已断开与互联网的连接,请检查网络设置后重试");
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {
        }

        // Runs after success, error or cancel, so the dialog always closes and the button is
        // always re-enabled, even right after finish().
        @Override
        public void onFinished() {
            dialog.close();
            btn_add_code_join.setEnabled(true);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AddCode");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AddCode");
    }
}
