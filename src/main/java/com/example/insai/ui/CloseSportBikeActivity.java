/*
 * A small activity whose only output is its result code. Each of its two buttons stores its code
 * and finishes at once, and the code chosen in onCreate stays in force if neither button is
 * pressed.
 */
package com.example.insai.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.example.insai.R;

/**
 * 骑行中返回时弹出：问是否结束骑行。
 * 结束返回 81（BikeSportFragment / BikeSportActivity 的 CLOSE_THIS_ACTIVITY_COLSE：停车、断开，
 * 已骑完的先上传；SportBicycleActivity 把结果转给 BikeSportFragment），继续返回 99。
 */
public class CloseSportBikeActivity extends Activity implements View.OnClickListener {
    public static final int RESULT_CLOSE = 81;
    public static final int RESULT_GOON = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_sport_bike);
        // Touches outside the window do not finish it, so the result comes only from a button or
        // the back key.
        setFinishOnTouchOutside(false);
        findViewById(R.id.bt_closebike_close).setOnClickListener(this);
        findViewById(R.id.bt_closebike_goon).setOnClickListener(this);
        // 返回键当作继续骑行
        setResult(RESULT_GOON);
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view fall through the switch and leave the activity open.
        switch (v.getId()) {
            case R.id.bt_closebike_close:
                setResult(RESULT_CLOSE);
                finish();
                break;
            case R.id.bt_closebike_goon:
                setResult(RESULT_GOON);
                finish();
                break;
        }
    }
}
