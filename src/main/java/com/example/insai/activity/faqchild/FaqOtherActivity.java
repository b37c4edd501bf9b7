/*
 * Shows the other-questions help screen: tapping the hotline text places a phone call to the
 * number it shows, and the back bar closes the screen.
 */
package com.example.insai.activity.faqchild;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.insai.R;

/*
 *      其他问题
 */
public class FaqOtherActivity extends Activity {

	private RelativeLayout rl_faq_other_back;
	private TextView tv_faq_other_tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq_other);
		
		rl_faq_other_back = (RelativeLayout) findViewById(R.id.rl_faq_other_back);
		tv_faq_other_tel = (TextView) findViewById(R.id.tv_faq_other_tel);

		/*
		 * 客服热线
		 */
		tv_faq_other_tel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number dialed is whatever text the view currently shows, prefixed with tel:.
				String Telphone = tv_faq_other_tel.getText().toString();
				Uri uri = Uri.parse("tel:" + Telphone);
				Intent intent = new Intent();
				// ACTION_CALL dials at once without opening the dialer, which Android allows only
				// when the app holds the CALL_PHONE permission.
				intent.setAction("android.intent.action.CALL");
				intent.setData(uri);
				startActivity(intent);

			}
		});

		/*
		 * 返回
		 */
		rl_faq_other_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}
}
