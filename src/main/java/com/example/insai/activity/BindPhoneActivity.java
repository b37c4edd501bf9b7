/*
 * Binds a phone number to the account. The screen makes a 4-digit code itself with SecureRandom,
 * sends it with the phone number to "/sendsms", and keeps it in a field. Binding checks the form
 * and compares the typed code with that field before posting phone, password and code to
 * "/bindphone". On reply code 200 it stores the phone and password through SPUtil, opens
 * SettingActivity and finishes.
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
import android.widget.Toast;

import com.example.insai.R;
import com.example.insai.bean.RegisterRequestJson;
import com.example.insai.utils.SPUtil;
import com.example.insai.utils.T;
import com.example.insai.utils.TimerCount;
import com.example.insai.utils.XUtil;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.xutils.common.Callback;
import org.xutils.x;

/**
 *绑定手机
 */
public class BindPhoneActivity extends Activity implements View.OnClickListener{
    private RelativeLayout  back,register;
    /**
     * Holds the last code sent. It is null until the first send and is replaced by each new send.
     */
    private String verification;
    private EditText phoneNum,newPassword,yzm;
    private String token;
    private Button yanzhengma;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindphone);

        yanzhengma = (Button) findViewById (R.id.tv_bindyanzhengma);
        phoneNum = ( EditText ) findViewById (R.id.et_bindphoneNum);
        newPassword = ( EditText ) findViewById (R.id.et_bindpsw);
        yzm = ( EditText ) findViewById (R.id.et_bindyzm);
        register = ( RelativeLayout )findViewById(R.id.rl_bindregister);
        back = ( RelativeLayout )findViewById(R.id.rl_web_back);
        yanzhengma.setOnClickListener( this );
        register.setOnClickListener( this );
        back.setOnClickListener( this );
        /**
         * 友盟统计
         */
        MobclickAgent.onEvent(getApplicationContext(), "xiugaimima");
        // On leaving the password field, a trimmed length under 6 only shows a toast. It does not
        // block binding.
        newPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus){
                    if (newPassword.getText().toString().trim().length()<6){
                        Toast.makeText(BindPhoneActivity.this,"密码不能小于8个字符",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_bindyanzhengma:
                // An empty phone field stops the code from being made or sent.
                if (phoneNum.getText().toString().isEmpty()) {
                    T.toast("密码不能为空");
                }else {
                    sendVerification();

                }

                break;
            case R.id.rl_bindregister:
                register();
                break;
            case R.id.rl_web_back:
                finish();
                break;
        }
    }

    private void sendVerification() {
        //发送验证码，设置界面
        //生成验证码
        Random random = new SecureRandom();
        // Each digit is drawn from 0 to 9 and joined as text, so leading zeros stay. For example,
        // draws 0, 4, 7, 1 give "0471".
        verification="";
        String c1 = random.nextInt(10) + "";
        String c2 = random.nextInt(10) + "";
        String c3 = random.nextInt(10) + "";
        String c4 = random.nextInt(10) + "";
        verification = verification+c1+c2+c3+c4;
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phoneNum.getText().toString());
        map.put("msg", verification);
        // The code travels in the request as "msg". Success or failure is handled in smsCallBack.
        XUtil.md5Post("/sendsms", map, smsCallBack, T.getIMEI());
    }

    private void register(){
        if (checkEdit()) {
            token = SPUtil.getString(BindPhoneActivity.this, "token");
            // 发送数据给服务端，检查，跳转
            Map<String, Object> map = new HashMap<>();
            map.put("phone", phoneNum.getText().toString());
            map.put("pwd", newPassword.getText().toString());
            map.put("msg", yzm.getText().toString().trim());
            XUtil.md5Post("/bindphone", map, mCallBack, T.getIMEI());
            }
    }

    /**
     * Checks run in order and only the first failure is shown. A null verification means no code
     * was sent yet, so it fails as a wrong code.
     */
    private boolean checkEdit(){
        boolean valid = true;
        if (phoneNum.getText().toString().trim().equals("")){
            valid = false;
            Toast.makeText( BindPhoneActivity.this,"用户名不能为空",Toast.LENGTH_SHORT).show();
        }else if (newPassword.getText().toString().trim().equals("")){
            valid = false;
            Toast.makeText( BindPhoneActivity.this,"密码不能为空",Toast.LENGTH_SHORT).show();
        }else if (yzm.getText().toString().trim().equals("")){
            valid = false;
            Toast.makeText( BindPhoneActivity.this,"验证码不能为空",Toast.LENGTH_SHORT).show();
        }else if (verification == null || !yzm.getText().toString().trim().equals(verification.trim())){
            valid = false;
            Toast.makeText( BindPhoneActivity.this,"验证码错误",Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        return valid;
    }


    /**
     * Handles the bind reply: the JSON is parsed into RegisterRequestJson, and only code 200
     * counts as success. Any other code shows the server's message.
     */
    private Callback.CommonCallback<String> mCallBack = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String response) {
            Gson gson = new Gson();
            RegisterRequestJson reply = gson. fromJson (response, RegisterRequestJson.class);
            Log.i("code", reply.getCode() + "");
            Log.i("message", reply.getMessage());
            if (reply.getCode() == 200) {
                T.toast ( "手机绑定成功" );
                // The stored phone and password are the values still in the fields when the reply
                // arrives.
                SPUtil.put(x.app(),"userPhone",phoneNum.getText().toString());
                SPUtil.put(x.app(),"userPsw",newPassword.getText().toString());
                Intent setting = new Intent(BindPhoneActivity.this, SettingActivity.class);
                startActivity(setting);
                finish();
            } else{
                T.toast (reply.getMessage());
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            // Only the no-network case is reported, and other errors give no feedback.
            if (!T.hasNetwork()) {
                T.toast ( "当前没有网络,请检查网络设置" );
            }
        }

        @Override
        public void onCancelled(CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    };

    private Callback.CommonCallback<String> smsCallBack = new Callback.CommonCallback<String>() {//验证码发送回调
        @Override
        public void onSuccess(String result) {
            T.toast("验证码发送成功");
            // The send button is given a TimerCount of 60000 ms total in 1000 ms steps.
            yanzhengma.setFocusable(false);
            TimerCount timer = new TimerCount(60000, 1000, yanzhengma);
            timer.start();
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
    };

    @Override
    public void onResume() {
        super.onResume();
        // The page name opens in onResume and closes in onPause, so each visible period is counted
        // once.
        MobclickAgent.onPageStart("ResetPsw");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ResetPsw");
    }
}
