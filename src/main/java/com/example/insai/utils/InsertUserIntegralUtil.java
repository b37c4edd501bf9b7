/*
 * Sends the user's integral and gold record to the "/insertuserintegral" endpoint through XUtil,
 * signed with the device IMEI. One overload builds the body from four numbers and the other passes
 * a prepared JSON string. Each overload has its own shared static callback that parses the reply
 * as RegisterRequestJson. Only the JSON form reacts to code 200: it saves today's date and a
 * time-of-day slot in SPUtil under "stopAppDate" and "stopAppSign".
 */
package com.example.insai.utils;

import android.util.Log;

import com.example.insai.bean.RegisterRequestJson;
import com.google.gson.Gson;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

public class InsertUserIntegralUtil {

    /**
     * 插入积分和金币表
     */
    public static void insertUserIntegralUtil(String token,int integral,int type,int longtime,int num){
        Map<String,Object> map= new HashMap<>();
        // Each number is sent as its decimal string.
        map.put("integral",integral+"");
        map.put("longtime",longtime+"");
        map.put("num",num+"");
        map.put("type",type+"");
        XUtil.md5Post("/insertuserintegral", map, sCallBack, T.getIMEI());
    }

    /**
     * One instance serves every call; it keeps no state and only logs the reply.
     */
    private static Callback.CommonCallback<String> sCallBack = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String result) {
            Gson gson= new Gson();
            RegisterRequestJson reply= gson.fromJson(result, RegisterRequestJson.class);
            Log.i("result",result);
            if(reply.getCode()==200){

            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {

        }


        @Override
        public void onCancelled(CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    };



    /**
     * 插入积分和金币表
     */
    public static void insertUserIntegralUtil(String json,String token){
        Map<String,Object> map= new HashMap<>();
        // The map goes out empty; the payload is the json argument.
        XUtil.md5IntegralPost("/insertuserintegral", map, mCallBack, T.getIMEI(),json);
    }

    private static Callback.CommonCallback<String> mCallBack = new Callback.CommonCallback<String>() {
        @Override
        public void onSuccess(String string) {
            Gson gson= new Gson();
            Log.i("string",string);
            RegisterRequestJson reply= gson.fromJson(string, RegisterRequestJson.class);
            if(reply.getCode()==200){
                Log.i("RequestId",reply.getRequestId());
                Calendar c = Calendar.getInstance();
                // Calendar.MONTH counts from 0, so 5 March is stored as "2/5".
                int month = c.get(Calendar.MONTH);//获取当前月份
                int today = c.get(Calendar.DAY_OF_MONTH);//获取当前天
                String appDate = month + "/" + today;
                int result = 0;
                //获取当前小时
                int hour = c.get(Calendar.HOUR_OF_DAY);
                // Slot 1 covers 08:00–11:59 and slot 2 covers 12:00–17:59. Any other hour gives 0,
                // so 14:30 stores 2 and 07:10 stores 0.
                if (hour >= 8 && hour < 12) {
                    result = 1;
                } else if (hour >= 12 && hour < 18) {
                    result = 2;
                } else {
                    result = 0;
                }
                // Stored against the xUtils application context.
                SPUtil.put(x.app(), "stopAppDate", appDate);
                SPUtil.put(x.app(), "stopAppSign", result);
            }
        }

        @Override
        public void onError(Throwable throwable, boolean b) {

        }


        @Override
        public void onCancelled(CancelledException e) {

        }

        @Override
        public void onFinished() {

        }
    };
}
