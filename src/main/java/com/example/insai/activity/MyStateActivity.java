/*
 * Displays the ActivityInfo passed in the launching Intent under "activityInfo" as three texts: a
 * day value, a count followed by "次" and an H-coin amount followed by "H币". Tapping the cancel
 * image closes the screen, and onResume and onPause bracket a "MyState" page view reported to
 * MobclickAgent.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.bean.ActivityInfo;
import com.umeng.analytics.MobclickAgent;

public class MyStateActivity extends Activity{
    private TextView tv_day, tv_cishu, tv_hb;
    private ImageView iv_cancel;
    private ActivityInfo activityInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_state);
        tv_day = (TextView) findViewById(R.id.tv_day);
        tv_cishu = (TextView) findViewById(R.id.tv_cishu);
        tv_hb = (TextView) findViewById(R.id.tv_hb);
        iv_cancel = (ImageView) findViewById(R.id.iv_cancel);
        // The launcher must put this extra in the Intent; when it is absent the value is null and
        // the setText calls below throw.
        activityInfo = (ActivityInfo) getIntent().getSerializableExtra("activityInfo");
        // Appending "" turns the number into a String, because setText(int) would instead look the
        // value up as a string resource id.
        tv_day.setText(activityInfo.getDay() + "");
        tv_cishu.setText(activityInfo.getNum() + "次");
        tv_hb.setText(activityInfo.getHcoin() + "H币");
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyState");//统计页面
    }
    @Override
    public void onPause() {
        super.onPause();
        // Closes the "MyState" page view opened in onResume, so each visible period is counted
        // once.
        MobclickAgent.onPageEnd("MyState");
    }
}
