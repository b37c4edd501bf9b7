/*
 * Runs a bike-ride screen that connects to the Bluetooth device passed in the intent, counts in
 * through the shared CountDownTimerService, then runs a 20-second ride timer while adding points
 * to a line chart. The count-in listener, the ride TimerTask and the Bluetooth service all post to
 * the one main-looper handler, and that handler does every UI update. The start button's label
 * works as the state: its text picks the branch in onClick, and the handler rewrites it as the
 * count-in and the ride timer advance. Pause, reset and destroy clear the handler queue so that
 * pending chart points are dropped.
 */
package com.example.insai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.insai.R;
import com.example.insai.ui.CloseSportBikeActivity;
import com.example.insai.utils.BluetoothChatService;
import com.example.insai.utils.CountDownTime.CountDownTimerListener;
import com.example.insai.utils.CountDownTime.CountDownTimerService;
import com.example.insai.utils.StatusBarUtils;
import com.example.insai.utils.T;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 *运动自行车页面
 */
public class BikeSportActivity extends Activity implements View.OnClickListener{

    /**
     * Request code passed to CloseSportBikeActivity and checked in onActivityResult.
     */
    public static final int CLOSE_THIS_ACTIVITY = 80;
    /**
     * Result code from the close screen that makes onActivityResult finish this activity.
     */
    public static final int CLOSE_THIS_ACTIVITY_COLSE = 81;
    public static final int CLOSE_THIS_ACTIVITY_GOON = 80;
    /**
     * Handler message ids for the count-in tick and the ride-timer tick, kept apart from the
     * BluetoothChatService message ids in the same switch.
     */
    private static final int SPORTBIKE_BACK_COUNT = 0x55;
    private static final int SPORTBIKE_SPORT = 0x56;
    private LineChart mChart;
    private TextView tv_bikeesport_start,tv_bikesport_countdown;
    private BluetoothDevice bluetooth;

    private RelativeLayout sportbike_back;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Milliseconds left on the ride timer, counted down by MyTimerTask on the Timer thread and
     * read by the handler on the main thread.
     */
    private long timer_couting;
    private long timer_unit=1000;
    /**
     * Ride length in milliseconds: 1000 * 20 = 20000. Reaching this value again is how the handler
     * detects that a ride ended.
     */
    private long distination_total=timer_unit*20;
    /**
     * Count-in length in milliseconds, passed to CountDownTimerService.getInstance.
     */
    private long service_distination_total=4000;
    /**
     * Set to 0 on reset, 1 when the ride timer starts and 2 on pause.
     */
    private int timerStatus = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bikesport);
        StatusBarUtils.setColor(this,getResources().getColor(R.color.header_bg));
        bluetooth = getIntent().getParcelableExtra("Devices");
        mChart = (LineChart) findViewById(R.id.linechart_bikesport);
        // The service is built with the handler, so connection, read, write and failure events
        // arrive in handleMessage on the main thread.
        chatService = new BluetoothChatService(this, handler);
        chatService.connect(bluetooth);
        initChart();
        initView();
    }

    private void initView() {
        tv_bikeesport_start = ( TextView ) findViewById( R.id.tv_bikeesport_start );
        tv_bikeesport_start.setOnClickListener( this );
        sportbike_back = ( RelativeLayout )findViewById( R.id.sportbike_back);
        sportbike_back.setOnClickListener(this);
        tv_bikesport_countdown = (TextView)findViewById( R.id.tv_bikesport_countdown);
        // Replaces the static service instance with one bound to this screen's listener. Every
        // later start, pause and status read goes through this static field.
        CountDownTimerService.countDownTimerService = CountDownTimerService.getInstance( new MyCountDownLisener() , service_distination_total );
        // The label must be set before the first click, because onClick branches on the button
        // text.
        initServiceCountDownTimerStatus();
        initTimerStatus();
    }

    /**
     * Bridges count-in ticks from the service into the handler as SPORTBIKE_BACK_COUNT.
     */
    private class MyCountDownLisener implements CountDownTimerListener{
        @Override
        public void onChange() {
            //因为todo是调用其他子线程中的Handler分发信息。所以改变UI需要在主线程执行，这里需要用内部Handler

            handler.sendEmptyMessage(SPORTBIKE_BACK_COUNT);
        }
    }

    /**
     * A new Timer is made on each start because a cancelled java.util.Timer cannot schedule again.
     * Ticks start at once and repeat every 1000 ms.
     */
    private void startTimer(){
        timer=new Timer();
        timerTask=new MyTimerTask();
        timer.scheduleAtFixedRate(timerTask,0,timer_unit);

    }

    private class MyTimerTask extends TimerTask{
        @Override
        public void run() {
            // Example: 20000 becomes 19000 on the first tick. After 20 ticks it reaches 0, the
            // task cancels itself and resets the value to 20000.
            timer_couting=timer_couting-timer_unit;
            if(timer_couting == 0){
                cancel();
                initTimerStatus();
            }
            // Sent after the reset too, so on the last tick the handler sees timer_couting equal
            // to distination_total and takes its reset branch.
            handler.sendEmptyMessage(SPORTBIKE_SPORT);
        }
    }

    /**
     * Restores a full 20000 ms ride.
     */
    private void  initTimerStatus(){
        timerStatus = 0 ;
        timer_couting = distination_total;
    }

    private void initChart(){
        mChart.setDrawGridBackground(true);
        mChart.setDrawBorders(false);
        mChart.setDescription("min");
        mChart.setDescriptionColor(ContextCompat.getColor(this, R.color.white));
        mChart.setAlpha(0.8f);
        mChart.setBorderColor( getResources().getColor( R.color.white ) );
        mChart.setDescriptionColor( getResources().getColor( R.color.activity_myhb_tv_blue ) );
        // enable scaling and dragging
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        // if disabled, scaling can be done on x- and y-axis separately
        mChart.setPinchZoom( false );
        mChart.setNoDataTextDescription("没有运动哦,请点击开始按钮");
        mChart.setDescriptionColor(R.color.white);

        // set data
        LineData data = getLineData();
        mChart.setData(data);
        mChart.animateX(4000);
        mChart.animateY(3000);
        mChart.animateXY(3000,3000);
        mChart.setScaleMinima(0.5f, 1.0f);
        // get the legend (only possible after setting data)
        Legend l = mChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setTextSize(15f);
        l.setTextColor(Color.rgb(104, 241, 175));
        l.setFormSize(30f);
        l.setEnabled(false);
        mChart.getXAxis().setDrawGridLines(false);
        mChart.getAxisRight().setEnabled(false);
        mChart.getAxisLeft().setEnabled(false);
        mChart.getXAxis().setEnabled(false);
        mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        mChart.getXAxis().setGridColor( getResources().getColor(R.color.transparent) );
        mChart.setDrawGridBackground(false);
        mChart.invalidate();
    }
    private LineData getLineData(){
        String[] ss = {"5", "10", "15", "20", "25", "30", "35", "40", "45"};
        String[] ss1 = {"20", "80", "10", "60", "30", "70", "55", "22", "40"};
        ArrayList<String> xVals = new ArrayList<String>();

        // y轴的数据集合
        ArrayList<Entry> yVals = new ArrayList<Entry>();

        // create a dataset and give it a type
        LineDataSet set1 = new LineDataSet(yVals, "我的运动数据");
        set1.setDrawCubic(true);
        set1.setCubicIntensity(0.3f);
        set1.setDrawFilled(true);
        set1.setDrawCircles(false);
        set1.setLineWidth(2f);
        set1.setCircleSize(5f);
        set1.setCircleColor(ContextCompat.getColor(this, R.color.bg_white));
        set1.setHighLightColor(Color.TRANSPARENT);
        set1.setFillColor(ContextCompat.getColor(this, R.color.linechart_76E9D8));
        set1.setColor(ContextCompat.getColor(this, R.color.bg_white));
        return new LineData(xVals, set1);
    }
    private void addEntry() {

        LineData data = mChart.getData();

        LineDataSet set = (LineDataSet) data.getDataSetByIndex(0);

        // Creates and attaches a dataset when the chart data has none at index 0.
        if (set == null) {
            set = createLineDataSet();
            data.addDataSet(set);
        }
        // add a new x-value first
        data.addXValue("" + data.getXValCount() );
        // Math.random() is in [0,1), so halving it and multiplying by 10 gives a y value in [0,5).
        float f = (float) (Math.random()/2 * 10);
        // The x index is the current entry count, so each point goes one step to the right of the
        // last.
        Entry entry = new Entry( f , set.getEntryCount());
        data.addEntry(entry, 0);

        mChart.notifyDataSetChanged();

        // limit the number of visible entries
        mChart.setVisibleXRangeMaximum(10);
        mChart.setVisibleYRangeMaximum(45, YAxis.AxisDependency.LEFT);
        // move to the latest entry
        mChart.moveViewToX(data.getXValCount() - 5);
    }
    private LineDataSet createLineDataSet() {
        LineDataSet set = new LineDataSet(null, "我的数据");

        set.setAxisDependency(YAxis.AxisDependency.LEFT);
        set.setFillAlpha(128);
        set.setValueTextColor(Color.WHITE);
        set.setValueTextSize(10f);
        set.setDrawValues(true);

        set.setDrawCubic(true);
        set.setCubicIntensity(0.3f);
        set.setDrawFilled(true);
        set.setDrawCircles(false);
        set.setLineWidth(2f);
        set.setCircleSize(5f);
        set.setCircleColor(ContextCompat.getColor(this, R.color.bg_white));
        set.setHighLightColor(Color.TRANSPARENT);
        set.setFillColor(ContextCompat.getColor(this, R.color.linechart_76E9D8));
        set.setColor(ContextCompat.getColor(this, R.color.bg_white));
        set.setDrawValues(true);
        return set;
    }
    @Override
    public void onClick(View view) {
        switch ( view.getId() ){
            // Opens the close screen for a result, and onActivityResult decides whether to finish.
            case R.id.sportbike_back:
                Intent closeActivity = new Intent( BikeSportActivity.this , CloseSportBikeActivity.class );
                startActivityForResult( closeActivity , CLOSE_THIS_ACTIVITY );
                break;
            case R.id.tv_bikeesport_start:
                // "开始" starts the count-in. The button stays disabled until the handler sees the
                // count-in end.
                if(tv_bikeesport_start.getText().toString().equals( "开始" )) {

                    CountDownTimerService.countDownTimerService.startCountDown();
                    tv_bikeesport_start.setEnabled( false );
                    // The background thread only queues work: each iteration posts addEntry to the
                    // main handler with a delay of (i+3) seconds, so points appear once a second
                    // starting 3 s out. The loop bound is the current timer_couting value.
                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            for (int i = 0; i < timer_couting; i++) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        addEntry();
                                    }
                                },(i+3)*1000);
                            }
                        }
                    });
                    thread.start();

                }else if(tv_bikeesport_start.getText().toString().equals( "暂停" )){

                    tv_bikeesport_start.setText("继续");
                    CountDownTimerService.countDownTimerService.pauseCountDown();
                    timer.cancel();
                    timerStatus = 2 ;
                    handler.removeCallbacksAndMessages(null);
                } else if(tv_bikeesport_start.getText().toString().equals( "继续" )) {
                    CountDownTimerService.countDownTimerService.startCountDown();
                    tv_bikeesport_start.setEnabled( false );
                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            for (int i = 0; i < timer_couting; i++) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        addEntry();
                                    }
                                },(i+3)*1000);
                            }
                        }
                    });
                    thread.start();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The link, the count-in, the ride timer and the queued chart points end with the screen.
        chatService.stop();
        CountDownTimerService.countDownTimerService.pauseCountDown();
        if (timer != null) {
            timer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 返回事件分发
     */
    @Override protected void onActivityResult ( int requestCode ,int resultCode , Intent data ){

        super.onActivityResult ( requestCode ,resultCode , data );

        // Result codes other than CLOSE_THIS_ACTIVITY_COLSE leave the ride screen open.
        if (requestCode == CLOSE_THIS_ACTIVITY ){

            switch ( resultCode ){
                case CLOSE_THIS_ACTIVITY_COLSE:
                    finish();
                    break;
            }
        }
    }

    /**
     * 显示dialog
     */
    private void showNormalDialog(){
        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(BikeSportActivity.this);
        normalDialog.setMessage("现在退出将失去H币奖励且不保留数据，是否确定退出?");
        normalDialog.setPositiveButton("继续运动",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        normalDialog.setNegativeButton("退出",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        normalDialog.show();
    }

    /**
     * Sets the start label from the service state: statuses 0 and 2 show "开始", and status 1 shows
     * the remaining time as mm:ss.
     */
    private void initServiceCountDownTimerStatus(){
        switch ( CountDownTimerService.countDownTimerService.getTimerStatus() ){
            case 0:
                tv_bikeesport_start.setText("开始");
                break;
            case 1:
                tv_bikeesport_start.setText(formateTimer( CountDownTimerService.countDownTimerService.getCountingTime()));
                break;
            case 2:
                tv_bikeesport_start.setText("开始");
                break;
        }
    }

    /**
     * Whole hours are removed from the time first but are left out of the text. Example: 3725000
     * ms gives hour 1, leaving 125000, then min 2 and sec 5, so the result is "02:05".
     */
    private String formateTimer( long time ){
        int hour = 0 ;
        int min = 0 ;
        int sec = 0 ;
        if(time >= 1000*60*60){
            hour = ( int ) ( time / ( 1000 * 60 * 60 ));
            time -= hour * 1000 * 60 * 60 ;
        }
        if(time >= ( 1000 * 60 )){
            min = ( int ) ( time / ( 1000 * 60 ));
            time -= min * 1000 * 60 ;
        }
        sec = ( int ) ( time / 1000 );
        return formateNumber( min ) + ":" + formateNumber(  sec );
    }

    private String formateNumber( int time ){
        return String.format("%02d" ,time);
    }

    /**
     * Whole seconds without padding, e.g. 3500 ms gives "3".
     */
    private String  formatesecNumber( long time ){
        int sec ;
        sec = ( int ) ( time / 1000 );
        return String.format("%d" ,sec);
    }

    /**
     * Assigned in onCreate and stopped in onDestroy.
     */
    private BluetoothChatService chatService;
        /**
         * The Handler that gets information back from the BluetoothChatService and the timers
         */
        private Handler handler = new Handler(Looper.getMainLooper()){

            @Override
            public void handleMessage(Message msg) {
                super . handleMessage ( msg );

                switch (msg.what) {
                    // 连接状态变化
                    case BluetoothChatService.MESSAGE_STATE_CHANGE:
                        switch (msg.arg1) {
                            case BluetoothChatService.STATE_CONNECTED:
                                T.toast ( "设备已连接" );
                                break;
                            case BluetoothChatService.STATE_CONNECTING:
                                T.toast ( "正在连接..." );
                                break;
                            // Literal state 1 is shown as a listening state.
                            case 1:
                                T.toast ( "正在监听..." );
                                break;
                            case BluetoothChatService.STATE_NONE:
                                T.toast ( "未初始化" );
                                break;
                        }
                        break;
                    // 收到数据
                    case BluetoothChatService.MESSAGE_READ:
                        if (msg.obj != null){
                            // The read payload is expected to be a String, and the cast fails on
                            // any other type.
                            String receive_msg = (String) msg.obj;
                            T.toast ( receive_msg );
                        }
                        break;
                    // 错误信息
                    case BluetoothChatService.MESSAGE_FAILED:
                        if ( msg.obj != null){
                            String error = String. valueOf ( msg.obj);
                            T.toast ( error );
                        }
                        break;
                    // 数据已写出
                    case BluetoothChatService.MESSAGE_WRITE:
                        if ( msg.obj != null){
                            String buffer= ( String ) msg.obj;
                            T.toast ( buffer +"  发送成功!");
                        }
                        break;
                    case SPORTBIKE_BACK_COUNT:
                        // Shows the remaining count-in seconds on the button and as the chart's
                        // empty-data text.
                        tv_bikeesport_start.setText(formatesecNumber(CountDownTimerService.countDownTimerService.getCountingTime()));
                        mChart.setNoDataText(formatesecNumber(CountDownTimerService.countDownTimerService.getCountingTime()));
                        // 准备倒计时结束后开始运动计时
                        if (CountDownTimerService.countDownTimerService.getTimerStatus() == 0) {
                            tv_bikeesport_start.setText("暂停");
                            tv_bikeesport_start.setEnabled(true);
                            startTimer();
                            timerStatus = 1;
                        }
                        break;
                    case SPORTBIKE_SPORT:
                        // 运动计时结束，重置为初始状态
                        if (timer_couting == distination_total) {
                            // Resets the service's shared count and replaces the instance, so the
                            // next "开始" begins a fresh count-in. Clearing the handler drops the
                            // chart points still queued.
                            CountDownTimerService.setTimer_couting(0);
                            CountDownTimerService.countDownTimerService = CountDownTimerService.getInstance( new MyCountDownLisener() , service_distination_total );
                            CountDownTimerService.countDownTimerService.pauseCountDown();
                            tv_bikesport_countdown.setText("05:00");
                            tv_bikeesport_start.setText("开始");
                            handler.removeCallbacksAndMessages(null);
                            tv_bikeesport_start.setEnabled(true);
                            break;
                        }
                        // Mid-ride ticks show the remaining ride time, e.g. 15000 ms as "00:15".
                        tv_bikesport_countdown.setText(formateTimer(timer_couting));
                        break;
                }
            }

    };
}
