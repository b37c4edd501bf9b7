/*
 * FAQ page with two controls: the back row finishes the activity and the "other questions" row
 * opens FaqOtherActivity.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.insai.R;
import com.example.insai.activity.faqchild.FaqOtherActivity;
import com.example.insai.utils.StatusBarUtils;

/**
 * 常见问题；“其他问题”进入客服热线页
 */
public class FaqActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
        findViewById(R.id.rl_faq_back).setOnClickListener(this);
        findViewById(R.id.rl_faq_other).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both views share this listener, so the switch on view id decides which of the two
        // actions runs.
        switch (v.getId()) {
            case R.id.rl_faq_back:
                finish();
                break;
            case R.id.rl_faq_other:
                // The FAQ stays on the back stack, so going back from the hotline page returns
                // here.
                startActivity(new Intent(this, FaqOtherActivity.class));
                break;
        }
    }
}
