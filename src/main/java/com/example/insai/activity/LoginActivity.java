/*
 * Signs the user in by phone and password, registers a new user, or completes a WeChat login.
 * Phone login and registration send the same phone/pwd map and differ only in URL. The WeChat
 * button sends an auth request to the WeChat app, and the resulting code comes back as an intent
 * extra. That extra is checked both when the page is created and when an existing instance
 * receives a new intent. All three requests are answered by LoginCallBack, which hands the user
 * data to saveUser on a 200 reply.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.constant.ServerUrlConstant;
import com.example.insai.ui.LoadingDialog;
import com.example.insai.userresult.LoginUserInfo;
import com.example.insai.userresult.UserInfo;
import com.example.insai.utils.CleanCache;
import com.example.insai.utils.SPUtil;
import com.example.insai.utils.StatusBarUtils;
import com.example.insai.utils.T;
import com.example.insai.utils.XUtil;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 登录：手机号+密码登录(/login)、注册新用户(/reg)、微信登录(/wxlogin)。
 * 登录成功后保存用户信息（其他页面从SPUtil读取），回到打开它的页面
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    /** WXEntryActivity 把微信授权的code用这个键交回来 */
    public static final String EXTRA_WX_CODE = "wxcode";

    private RelativeLayout rl_login_back;
    private EditText et_login_phone;
    private EditText et_login_psw;
    private Button bt_login_sure;
    private TextView tv_login_register;
    private TextView tv_login_wx;
    /**
     * Created once in onCreate and shared by every request; LoginCallBack.onFinished closes it
     * however the request ends.
     */
    private LoadingDialog dialog;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
        rl_login_back = (RelativeLayout) findViewById(R.id.rl_login_back);
        et_login_phone = (EditText) findViewById(R.id.et_login_phone);
        et_login_psw = (EditText) findViewById(R.id.et_login_psw);
        bt_login_sure = (Button) findViewById(R.id.bt_login_sure);
        tv_login_register = (TextView) findViewById(R.id.tv_login_register);
        tv_login_wx = (TextView) findViewById(R.id.tv_login_wx);
        rl_login_back.setOnClickListener(this);
        bt_login_sure.setOnClickListener(this);
        tv_login_register.setOnClickListener(this);
        tv_login_wx.setOnClickListener(this);
        dialog = new LoadingDialog(this, "登录中...");
        // 与 MainActivity、WXPayEntryActivity 同一个微信 appid
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
        wxLogin(getIntent());
    }

    /**
     * setIntent keeps getIntent in step with the newest intent, so the latest WeChat code is the
     * one read.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxLogin(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_login_back:
                finish();
                break;
            case R.id.bt_login_sure:
                phoneLogin(ServerUrlConstant.LOGIN_URL);
                break;
            case R.id.tv_login_register:
                phoneLogin(ServerUrlConstant.REG_URL);
                break;
            case R.id.tv_login_wx:
                // Without the WeChat app the auth request has nowhere to go, so the user is
                // pointed to phone login instead.
                if (!api.isWXAppInstalled()) {
                    T.toast("您还未安装微信客户端，请用手机号登录");
                    break;
                }
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "insai_wx_login";
                api.sendReq(req);
                break;
        }
    }

    /**
     * 登录和注册发同样的参数，服务器都回用户信息
     */
    private void phoneLogin(String url) {
        // Both fields are trimmed before checking, so input of only spaces counts as empty and is
        // rejected. The trimmed password is also what saveUser later stores.
        String phone = et_login_phone.getText().toString().trim();
        String psw = et_login_psw.getText().toString().trim();
        if (phone.equals("")) {
            T.toast("手机号不能为空");
            return;
        }
        if (psw.equals("")) {
            T.toast("密码不能为空");
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("phone", phone);
        map.put("pwd", psw);
        dialog.show();
        // The dialog stays up until LoginCallBack.onFinished closes it; the password rides along
        // in the callback so it can be saved on success.
        XUtil.md5Post(url, map, new LoginCallBack(psw), T.getIMEI());
    }

    /**
     * Does nothing unless the intent carries a non-empty WeChat code, so ordinary launches from
     * other pages pass straight through.
     */
    private void wxLogin(Intent intent) {
        String code = intent.getStringExtra(EXTRA_WX_CODE);
        if (code == null || code.equals("")) {
            return;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("code", code);
        dialog.show();
        // A WeChat login has no password here, so an empty string goes to the callback and is
        // stored as userPsw.
        XUtil.md5Post(ServerUrlConstant.WX_LOGIN_URL, map, new LoginCallBack(""), T.getIMEI());
    }

    /**
     * 保存登录结果，回到主界面
     */
    private void saveUser(UserInfo userInfo, String psw) {
        // 换了用户，上一个用户的缓存不再有效
        CleanCache.cleanAllCache();
        // The cache is cleared before any key is written, so the new user's values are not wiped
        // afterwards.
        SPUtil.put(x.app(), "token", userInfo.getToken());
        // checkToken 解析的格式 yyyy-MM-dd?HH:mm:ss
        SPUtil.put(x.app(), "tokenOut", userInfo.getTimeout());
        SPUtil.put(x.app(), "registertime", userInfo.getRegistertime());
        // The numeric id is stored as a string, e.g. 42 becomes "42".
        SPUtil.put(x.app(), "userId", userInfo.getId() + "");
        SPUtil.put(x.app(), "userPhone", userInfo.getPhone());
        SPUtil.put(x.app(), "userPsw", psw);
        SPUtil.put(x.app(), "userName", userInfo.getName());
        String wxname = userInfo.getWxname();
        // nickName prefers the WeChat name and falls back to the account name when it is null or
        // empty; e.g. wxname "" and name "runner" stores "runner".
        SPUtil.put(x.app(), "nickName", wxname != null && !wxname.equals("") ? wxname : userInfo.getName());
        SPUtil.put(x.app(), "userPic", userInfo.getPic());
        // 俱乐部：与 MeFragment 的俱乐部入口存的一样
        SPUtil.put(x.app(), "ClubID", userInfo.getCompanyAdminCode() + "");
        SPUtil.put(x.app(), "CompanyAdminName", userInfo.getCompanyAdminName());
        SPUtil.put(x.app(), "IsCompanyAdmin", userInfo.getIsCompanyAdmin());
        T.toast("登录成功");
        // 回到主界面的各页（它们在 onResume 里重新读取 token）
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task, closing whatever
        // sits above it and handing it this intent instead of creating a second copy. finish then
        // removes this page if it was not already cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Carries the password to store for the request it serves, so phone and WeChat logins can
     * share one callback.
     */
    private class LoginCallBack implements Callback.CommonCallback<String> {
        private String psw;

        LoginCallBack(String psw) {
            this.psw = psw;
        }

        @Override
        public void onSuccess(String result) {
            Log.i("login", result);
            // Gson returns null for an empty body, so info is checked before use. A reply counts
            // as success only with code 200 and non-null data.
            LoginUserInfo info = new Gson().fromJson(result, LoginUserInfo.class);
            if (info != null && info.getCode() == 200 && info.getData() != null) {
                saveUser(info.getData(), psw);
            } else {
                // A failed reply shows the server's message when there is one, otherwise a generic
                // failure text.
                T.toast(info == null || info.getMessage() == null ? "登录失败" : info.getMessage());
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if (!T.hasNetwork()) {
                T.toast("当前没有网络,请检查网络设置");
            } else {
                T.toast("登录失败，请稍后再试");
            }
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
            // Runs after success and after error alike, so the loading dialog does not stay open
            // once a request ends.
            dialog.close();
        }
    }
}
