/*
 * Detail page for one recorded exercise set. Every value arrives as a string extra from the
 * launching list and is shown as is, and the list of performed moves is rebuilt as numbered rows.
 */
package com.example.insai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.ui.BaseActivity;
import com.example.insai.utils.StatusBarUtils;

import java.util.ArrayList;

/**
 * 运动历史中一组运动的详情（GetSportListActivity 点一行）：套名、时间、完美度、积分、得分和做过的动作
 */
public class MovementDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movement_details);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
        findViewById(R.id.rl_movementdetails_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        ((TextView) findViewById(R.id.tv_movementdetails_name)).setText(intent.getStringExtra("name"));
        ((TextView) findViewById(R.id.tv_movementdetails_time)).setText(intent.getStringExtra("time"));
        ((TextView) findViewById(R.id.tv_movementdetails_perfect)).setText(intent.getStringExtra("perfect"));
        ((TextView) findViewById(R.id.tv_movementdetails_integral)).setText(intent.getStringExtra("integral"));
        ((TextView) findViewById(R.id.tv_movementdetails_score)).setText(intent.getStringExtra("score"));

        // The "namestr" extra must be present, since its size is read right away. Each move
        // becomes one row, numbered from 1 in list order.
        ArrayList<String> names = intent.getStringArrayListExtra("namestr");
        ArrayList<String> rows = new ArrayList<String>();
        // replaceFirst with ^\d{3} strips exactly three leading digits, once. At index 0,
        // "012Squat" becomes "1. Squat", while "12Squat" keeps its digits because only two are
        // there.
        for (int i = 0; i < names.size(); i++) {
            // 动作名前三位数字是编号
            rows.add((i + 1) + ". " + names.get(i).replaceFirst("^\\d{3}", ""));
        }
        ListView lv = (ListView) findViewById(R.id.lv_movementdetails);
        // simple_list_item_1 shows one text line per row, so each row string is displayed whole.
        lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }
}
