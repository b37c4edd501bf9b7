/*
 * Displays the integer passed as "perfectscore" (0 when the extra is missing) and closes when the
 * iv_stop image is tapped.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.insai.R;

public class PerfactCoinActivity extends Activity implements View.OnClickListener {
    private int perfectscore;
    private ImageView iv_stop;
    private TextView tv_perfact_hcoin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfact_hcoin);
        perfectscore=getIntent().getIntExtra("perfectscore",0);
        iv_stop=(ImageView)findViewById(R.id.iv_stop);
        tv_perfact_hcoin=(TextView)findViewById(R.id.tv_perfact_hcoin);
        // Appending "" passes a String, because setText(int) would treat the score as a string
        // resource id.
        tv_perfact_hcoin.setText(perfectscore+"");
        iv_stop.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only iv_stop has this listener, so it is the only case handled.
        switch (v.getId()){
            case R.id.iv_stop:
                PerfactCoinActivity.this.finish();
                break;
        }
    }
}
