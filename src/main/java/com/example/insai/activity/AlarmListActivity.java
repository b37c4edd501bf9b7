/*
 * Lists the exercise reminders kept by AlarmDBManager and lets the user add, switch on or off, and
 * delete them. Every change goes first to the database, then changed() asks AlarmSetClock to
 * reschedule from the table and reloads the list. The add dialog stores time, name, the tone
 * picked through the system ringtone picker, and a seven-character repeat string; daysText turns
 * the stored repeat days back into a label for each row.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.example.insai.R;
import com.example.insai.bean.AlarmInfo;
import com.example.insai.dao.AlarmDBManager;
import com.example.insai.utils.AlarmSetClock;
import com.example.insai.utils.CommonViewHolder;
import com.example.insai.utils.StatusBarUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 运动提醒列表：列出 alarm 表中的提醒，添加（时间、名称、铃声、重复日）、开关、删除，
 * 每次改动后由 AlarmSetClock.setAlarms 重新排定。
 */
public class AlarmListActivity extends Activity {

    /**
     * Request code that lets onActivityResult tell the ringtone picker's reply apart from any
     * other result.
     */
    private static final int REQUEST_TONE = 1;
    /**
     * Indexed 0 to 6 starting with Sunday; daysText looks up getRepeating_day(i) against this same
     * index.
     */
    private static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    private AlarmDBManager dbManager;
    private List<AlarmInfo> alarms = new ArrayList<AlarmInfo>();
    private AlarmAdapter adapter;
    /** 添加对话框里选的铃声，空为默认铃声 */
    private String tone = "";
    /**
     * Points at the tone label in the dialog opened most recently, so onActivityResult updates the
     * visible dialog.
     */
    private TextView tv_alarm_tone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_list);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.header_bg));
        dbManager = new AlarmDBManager(this);
        findViewById(R.id.rl_alarm_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_alarm_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });
        ListView lv_alarm_list = (ListView) findViewById(R.id.lv_alarm_list);
        lv_alarm_list.setEmptyView(findViewById(R.id.tv_alarm_empty));
        adapter = new AlarmAdapter();
        lv_alarm_list.setAdapter(adapter);
        refresh();
    }

    /**
     * The list object is replaced rather than refilled; the adapter reads the alarms field on each
     * call, so it sees the new list after notify.
     */
    private void refresh() {
        alarms = dbManager.getAlarms();
        adapter.notifyDataSetChanged();
    }

    /** 表改动后重新排定提醒并刷新列表 */
    private void changed() {
        // Rescheduling comes before the reload, so the alarm manager already matches the table
        // when the list shows it.
        AlarmSetClock.setAlarms(this);
        refresh();
    }

    private void showAddDialog() {
        View view = View.inflate(this, R.layout.dialog_alarm_add, null);
        final TimePicker tp_alarm_time = (TimePicker) view.findViewById(R.id.tp_alarm_time);
        // Forcing 24-hour mode keeps the picker in line with the %02d:%02d labels in the list.
        tp_alarm_time.setIs24HourView(true);
        final EditText et_alarm_name = (EditText) view.findViewById(R.id.et_alarm_name);
        final LinearLayout ll_alarm_days = (LinearLayout) view.findViewById(R.id.ll_alarm_days);
        // The tone is reset each time the dialog opens, so a tone picked in an earlier, cancelled
        // dialog is not saved with the new reminder.
        tone = "";
        tv_alarm_tone = (TextView) view.findViewById(R.id.tv_alarm_tone);
        tv_alarm_tone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
                // Hiding the silent entry means a picked result is either a real tone or null,
                // which is stored as the default.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                startActivityForResult(intent, REQUEST_TONE);
            }
        });
        new AlertDialog.Builder(this)
                .setTitle("添加提醒")
                .setView(view)
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StringBuilder days = new StringBuilder();
                        // Reads the first seven children of the day row in order, one '0' or '1'
                        // each; e.g. only the second and fourth boxes checked gives "0101000".
                        for (int i = 0; i < 7; i++) {
                            days.append(((CheckBox) ll_alarm_days.getChildAt(i)).isChecked() ? '1' : '0');
                        }
                        String name = et_alarm_name.getText().toString().trim();
                        // An empty or blank name is saved as "运动提醒", so every row has a title to
                        // show.
                        dbManager.addAlarm(tp_alarm_time.getCurrentHour(), tp_alarm_time.getCurrentMinute(),
                                TextUtils.isEmpty(name) ? "运动提醒" : name, tone, days.toString());
                        changed();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes leave the current tone and label untouched.
        if (requestCode == REQUEST_TONE && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // A null URI means the default tone was chosen; it is stored as "" to match the
            // field's empty default.
            tone = uri == null ? "" : uri.toString();
            Ringtone ringtone = uri == null ? null : RingtoneManager.getRingtone(this, uri);
            tv_alarm_tone.setText("铃声：" + (ringtone == null ? "默认" : ringtone.getTitle(this)));
        }
    }

    /**
     * With no days set it returns "只响一次", with all seven "每天", and otherwise the day names joined
     * by spaces; e.g. days 1 and 3 build "周一 周三 ", and trim drops the last space.
     */
    private static String daysText(AlarmInfo alarm) {
        StringBuilder text = new StringBuilder();
        int count = 0;
        for (int i = 0; i < 7; i++) {
            if (alarm.getRepeating_day(i)) {
                text.append(WEEK[i]).append(' ');
                count++;
            }
        }
        if (count == 0) {
            return "只响一次";
        }
        return count == 7 ? "每天" : text.toString().trim();
    }

    class AlarmAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return alarms.size();
        }

        @Override
        public Object getItem(int position) {
            return alarms.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are the database ids, the same ones passed to setEnable and deleteAlarm.
            return alarms.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommonViewHolder vh = CommonViewHolder.getCVH(convertView, AlarmListActivity.this,
                    R.layout.item_alarm_list);
            final AlarmInfo alarm = alarms.get(position);
            vh.getView(R.id.tv_alarm_time, TextView.class).setText(String.format(Locale.getDefault(),
                    "%02d:%02d", alarm.getHour(), alarm.getMinute()));
            vh.getView(R.id.tv_alarm_name, TextView.class).setText(alarm.getName());
            vh.getView(R.id.tv_alarm_days, TextView.class).setText(daysText(alarm));
            CheckBox cb_alarm_enable = vh.getView(R.id.cb_alarm_enable, CheckBox.class);
            // The old listener is removed before setChecked, or on a recycled row setting the box
            // would fire the previous alarm's listener and write its id to the database.
            cb_alarm_enable.setOnCheckedChangeListener(null);
            cb_alarm_enable.setChecked(alarm.isEnable());
            cb_alarm_enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The listener captures this row's alarm as a final local, so the toggle
                    // changes this reminder even after the list is reloaded.
                    dbManager.setEnable(alarm.getId(), isChecked);
                    changed();
                }
            });
            vh.getView(R.id.tv_alarm_delete, TextView.class).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // AlarmSetClock 只取消表中已关闭的提醒：先关闭并取消，再删除
                    dbManager.setEnable(alarm.getId(), false);
                    AlarmSetClock.cancelAlarms(AlarmListActivity.this);
                    dbManager.deleteAlarm(alarm.getId());
                    changed();
                }
            });
            return vh.convertView;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Session-level Umeng tracking is used here, not the page-level calls the other screens
        // make.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
