/*
 * Counts shaking motions from sensor readings for the current exercise of a stored sport list, and
 * scores the timing of each one. initSensorManager restores the page index and shake count from
 * SPUtil, picks that exercise, and sets the target count, the expected interval (2000 ms when the
 * exercise gives 0), and the minimum gap (1700 ms for the two side-stretch names, 400 otherwise).
 * The inner listener reads these outer fields, so initSensorManager must run before readings
 * arrive. The listener sums the absolute axis values of each reading and waits for a fall and then
 * a rise above a threshold. When the time between them is in range, it counts a shake and scores
 * it with getMotorGcore.
 */
package com.example.insai.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.util.Log;

import com.example.insai.db.info.SportListDBInfo;

import java.util.List;

import org.xutils.x;

public class SportUtils {


    /**
     * Restored from the "shakeCount" key; the listener stops counting at 100.
     */
    int shake_count;// 摇的次数
    int type;
    int currentPage;
    int allCurrentPage;
    /**
     * standard_value is the expected gap in ms between the fall and the rise; max is the
     * exercise's target count.
     */
    int standard_value,max;
    int sensitivityTime;
    SensorManager sensorManager;
    Vibrator vibrator;

    /**
     * 初始化基本数据
     */
    private void initSensorManager(Context context,List<SportListDBInfo> sportDbInfos) {

        Log.i("initSensorManager","initSensorManager");
        sensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);// 得到传感器管理者
        // On a null or empty list the method toasts and returns, leaving every other field as it
        // was.
        if(sportDbInfos != null && !sportDbInfos.isEmpty()){
            allCurrentPage = sportDbInfos.size();
        }else{
            T.toast("运动列表为空");
            return;
        }
        // The saved index must be below the list size or get throws.
        currentPage = SPUtil.getInt(x.app(),"currentPage");
        SportListDBInfo sportListDBInfo = sportDbInfos.get(currentPage);
        type = sportListDBInfo.getType();
        max = sportListDBInfo.getNum();
        shake_count = SPUtil.getInt(x.app(),"shakeCount");//摇的次数
        if(0 == sportListDBInfo.getInterval()){
            standard_value = 2000;
        }else{
            standard_value = sportListDBInfo.getInterval();
        }
        // The first three characters of the name are dropped before comparing, so names shorter
        // than three characters throw.
        String actionName= sportListDBInfo.getName().substring(3);
        if(actionName.compareTo("体侧运动2") == 0 || actionName.compareTo("体侧运动1") == 0){
            sensitivityTime = 1700;
        }else{
            sensitivityTime =  400;
        }

    }

    /**
     * Scores the percent error against the standard: 10% or less gives 100, and up to 110% gives
     * 110 minus the error, truncated. Beyond that it gives 10. For example, 2500 against 2000 is a
     * 25% error and scores 85.
     */
    private int getMotorGcore(float measured_value, float standard_value){
        //百分误差
        int motor_gcore = 10;
        float delt_error = 0;
        delt_error=(Math.abs(measured_value-standard_value))/standard_value*100;
        //后续可以更改百分误差的阈值和得分
        if(delt_error<=10){
            motor_gcore = 100;
        }else if(delt_error <=20){
            motor_gcore = (int)(100-delt_error+10);
        }else if(delt_error <=30){
            motor_gcore = (int)(100-delt_error+10);
        }else if(delt_error <=50){
            motor_gcore = (int)(100-delt_error+10);
        }else if(delt_error <=150){
            if((100-delt_error+10)>0){
                motor_gcore = (int)(100-delt_error+10);
            }
        }
        return motor_gcore;
    }

    /**
     * A non-static inner class, so it can read and update the outer counters.
     */
    public class sensorEventListene implements SensorEventListener {
        /**
         * temp2 holds the previous magnitude and temp1 the current one, so each reading is
         * compared with the one before it.
         */
        private float temp2 = 0;
        private float temp1 = 0;
        /**
         * 0 means waiting for a falling reading, and 1 means waiting for a rising one.
         */
        private  int state = 0;// 标志位
        private  int counter = 1;
        private long time1;// 第一峰值时间
        private long time2;// 第二次峰值时间
        /**
         * The listener's own default. The check below reads the outer sensitivityTime, the 1700 or
         * 400 chosen in initSensorManager.
         */
        private  long sensitivityTime = 800;// 灵敏度参数，当检测震动时间大于此数值时，震动有效
        // TCYD : throughChest_yellow_device,体侧运动所对应的设备
        private int TCYD_conut = 0;// "体侧运动"所对应的设备 ：计算震动时间
        private int Big_num = 0;// 峰值大于41的次数，超过一次则该次动作无效，应重新开始
        /**
         * For example, x=3, y=-10, z=8 sums to 21, which is above this threshold of 19 and so is
         * considered.
         */
        private float medumValue = 19;// 阈值，低于该值的数据视为无效数据

        private long startTime = 0; // 运动开始的的时间



        @Override
        public void onSensorChanged(SensorEvent event) {
            // Three values per event are required, as the accelerometer supplies.
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            Log.i("sensorEventListener","sensorEventListener");
            temp2 = temp1;
            // 通过坐标值计算扭动加速度,越接近0静止
            temp1 = Math.abs(x) + Math.abs(y) + Math.abs(z);
            // 超过阈值且记数未满100时，下降时记下第一峰时间，上升时记下第二峰时间
                if (temp1 > medumValue && shake_count < 100) {
                // init state, save the falling action
                if (state == 0 && temp1 < temp2) {
                    time1 = System.currentTimeMillis();
                    state = 1;
                }
                // get the rising action
                if (state == 1 && temp1 > temp2) {
                    time2 = System.currentTimeMillis();
                    Log.i("time2 - time1", ((time2 - time1)) + " .." + temp1);
                    // The first peak over 41 in a cycle is tolerated; a second aborts it back to
                    // state 0 without counting.
                    if (temp1 > 41) {
                        Big_num++;// 峰值大于一定值时，系数加一，当系数大于一时则认为该记动作无效，应重新开始
                        if (Big_num > 1) {
                            state = 0;
                            Big_num = 0;
                            return;
                        }
                    }
                    // A gap over 4000 ms is discarded. A gap between sensitivityTime (1700 or 400,
                    // from initSensorManager) and 4000 ms counts as one shake.
                    if ((time2 - time1) > 4000) {
                        state = 0;
                    }else if ((time2 - time1) > SportUtils.this.sensitivityTime) {
                        state = 0;// 各种参数重置
                        shake_count++;
                        Big_num = 0;
                        // 这里需要更改最后一个参数的标准值到每个运动的平均值
                        int motorGcroe = getMotorGcore((time2 - time1),standard_value);
                        Log.i("motorGcroe",""+motorGcroe);
                        // 开始时间
                        startTime = System.currentTimeMillis();
                    }
                }
            }
        }




        /**
         * Accuracy changes are ignored.
         */
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

    }




}
