/*
 * Lets the user join a club by typing its ID. Tapping confirm posts the ID to "/JoinClub"; on code
 * 200 the callback saves the club's code and name in SPUtil, clears the add-by-ID cache and
 * replaces this screen with FirstAddIdWiatActivity, which reads those saved values. Other codes
 * are shown as toasts, and a back press returns empty "aid" and "cname" to the caller.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.bean.ClubProfileJson;
import com.example.insai.utils.CleanCache;
import com.example.insai.utils.SPUtil;
import com.example.insai.utils.StatusBarUtils;
import com.example.insai.utils.T;
import com.example.insai.utils.XUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

public class FirstAddIDActivity extends Activity{
    private EditText et_id;
    private TextView sure;
    private String aid;
    private RelativeLayout rl_clubadd_back;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firstaddid);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
        et_id = (EditText) findViewById(R.id.et_firstadd_id);
        sure = findViewById(R.id.tv_firstaddid_sure);
        rl_clubadd_back = findViewById(R.id.rl_clubadd_back);
        token = SPUtil.getString(x.app(), "token");
        rl_clubadd_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //通过ID加入俱乐部接口
                aid = et_id.getText().toString();
                // Disabling the button for 2000 ms limits repeated taps to one join request per
                // two seconds; it is re-enabled by time, not when the response arrives.
                sure.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        sure.setEnabled(true);
                    }
                }, 2000);
                Map<String, Object> map = new HashMap<String, Object>();
                // The typed text is sent as is, even when empty; company and department are always
                // sent as empty strings.
                map.put("code", aid);
                map.put("company","");
                map.put("department","");
                // The response reaches mCallBack, which reads aid from the field, so it uses the
                // text captured at the latest tap.
                XUtil.md5Post("/JoinClub", map, mCallBack, T.getIMEI());
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("aid", "");
        intent.putExtra("cname", "");
        // -1 equals Activity.RESULT_OK, so backing out still reports success, with empty aid and
        // cname.
        setResult(-1, intent);
        super.onBackPressed();
        finish();
    }

    private Callback.CommonCallback<String> mCallBack = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            Log.i("sendData", result);
            Gson aGson = new Gson();
            final ClubProfileJson json = aGson.fromJson(result, ClubProfileJson.class);
            // Only code 200 counts as joined; the wait screen opened next shows the club code and
            // name stored here.
            if (json.getCode() == 200) {
                //清除通过ID加入页面的缓存
                CleanCache.CleanAddClubIdCache();
                Intent intent = new Intent(FirstAddIDActivity.this, FirstAddIdWiatActivity.class);
                intent.putExtra("aid", aid);
                SPUtil.put(x.app(), "ClubID", json.getData().getCode());
                SPUtil.put(x.app(), "CompanyAdminName", json.getData().getName());
                startActivity(intent);
                finish();
            } else {
                // One server message about a wrong company code is replaced with a club-ID
                // wording; any other message is shown unchanged.
                if (json.getMessage().toString().trim().equals("公司代码不正确")) {
                    T.toast("俱乐部ID不正确");
                } else {
                    T.toast(json.getMessage());
                }
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            // Every request error, whatever the throwable, is reported with the same
            // lost-connection toast.
            T.toast("似乎已断开与互联网的连接");
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {
        }

        @Override
        public void onFinished() {
        }
    };


}
