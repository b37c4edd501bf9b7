/*
 * Confirmation screen for removing a club member: it reports the user's choice to the activity
 * that started it through the result code and closes at once.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.insai.R;

public class ClubDeletePersonActivity extends Activity implements View.OnClickListener {
    private TextView club_deleteperson_del;
    private TextView club_deleteperson_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_club_deleteperson);
        club_deleteperson_del = findViewById(R.id.club_deleteperson_del);
        club_deleteperson_back = findViewById(R.id.club_deleteperson_back);
        club_deleteperson_del.setOnClickListener(this);
        club_deleteperson_back.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.club_deleteperson_del:
                Intent intent = new Intent();
                // Result code 1 means delete was confirmed and 2 means the user backed out; both
                // intents are empty, so the caller must tell the cases apart by code alone.
                setResult(1, intent);
                finish();
                break;
            case R.id.club_deleteperson_back:
                Intent mintent = new Intent();
                setResult(2, mintent);
                finish();
                break;
        }
    }

}
