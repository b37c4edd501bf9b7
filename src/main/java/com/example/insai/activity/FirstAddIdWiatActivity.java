/*
 * Shows a pending club join, with the club name and zero-padded club ID saved in SPUtil by the
 * join screen, and lets the user withdraw it. The confirm button posts the stored name, the
 * numeric club code and the user id to "/UpUserReview" with type 2. On code 200 the callback
 * resets the saved ClubID to "0", clears the add-by-ID cache, closes the screen and toasts; other
 * codes toast the server message.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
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

public class FirstAddIdWiatActivity extends Activity {
    private TextView sure;
    private String CompanyName;
    private String token;
    private String aid;
    private String userId;
    private RelativeLayout rl_clubaddwait_back;
    private TextView tv_firstaddwait_company;
    private TextView tv_firstaddwait_clubid;
    private String ClubID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firstaddidwait);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
        userId = SPUtil.getString(x.app(), "userId").toString();
        CompanyName = SPUtil.getString(x.app(), "CompanyAdminName");
        token = SPUtil.getString(x.app(), "token");
        ClubID = SPUtil.getString(x.app(), "ClubID");
        sure = findViewById(R.id.tv_firstaddwaitid_sure);
        rl_clubaddwait_back = findViewById(R.id.rl_clubaddwait_back);
        tv_firstaddwait_company = findViewById(R.id.tv_firstaddwait_company);
        tv_firstaddwait_clubid = findViewById(R.id.tv_firstaddwait_clubid);
        //俱乐部ID不足5位时前面补0
        if (ClubID.length() <= 5) {
            int padCount = 4 - ClubID.length();
            for (int i = 0; i <= padCount; i++) {
                ClubID = "0" + ClubID;
            }
            tv_firstaddwait_clubid.setText(ClubID);
        } else {
            tv_firstaddwait_clubid.setText(ClubID);
        }
        tv_firstaddwait_company.setText(CompanyName);
        rl_clubaddwait_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled for 2000 ms so repeated taps within two seconds send one
                // request; it comes back by timer, not by response.
                sure.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        sure.setEnabled(true);
                    }
                }, 2000);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("name", SPUtil.getString(x.app(), "CompanyAdminName"));
                // parseInt drops the padding again, so "00012" is sent as 12; an ID with non-digit
                // characters would throw NumberFormatException here.
                map.put("code", Integer.parseInt(ClubID));
                map.put("uids", SPUtil.getString(x.app(), "userId"));
                // Type 2 is sent unchanged on every request from this screen; a new callback
                // instance is created per tap.
                map.put("type", 2);
                XUtil.md5Post("/UpUserReview", map, new getUpuserReview(), T.getIMEI());

            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public class getUpuserReview implements Callback.CommonCallback<String> {
        @Override
        public void onSuccess(String s) {
            Log.i("deleteuser", s);
            Gson gson = new Gson();
            ClubProfileJson clubProfileJson = gson.fromJson(s, ClubProfileJson.class);
            if (clubProfileJson.getCode() == 200) {
                // Writing "0" as the club ID marks the user as having no club for later readers of
                // SPUtil before this screen finishes.
                SPUtil.put(x.app(), "ClubID", "0");
                CleanCache.CleanAddClubIdCache();
                finish();
                T.toast("撤销成功");
            } else {
                T.toast(clubProfileJson.getMessage().toString());
            }

        }

        @Override
        public void onError(Throwable throwable, boolean b) {
            T.toast("似乎已断开与互联网的连接");
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    }
}
