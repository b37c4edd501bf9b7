/*
 * Key names for values the app stores locally, plus the app's version text. Every field except
 * VERSION is a string literal, so Java inlines it where it is used, and reading it does not load
 * this class. VERSION is looked up in the app resources through xUtils when the class is first
 * initialized, so xUtils must already have its application set at that point.
 */
package com.example.insai.constant;

import com.example.insai.R;

import org.xutils.x;

/**
 * 类描述：本地存放数据常量类
 */
public class ConfigConstant {
   /**
    * Resolved once, when the class initializes, and never refreshed afterwards. Reading this field
    * is what triggers that initialization, because the literal keys below are compile-time
    * constants.
    */
   public static final String VERSION = x.app().getResources().getString(R.string.versionname);
   public static final String SHARE_WZ_TIME = "shareWnTime";
   public static final String KEY_FIRST_RUN="keyFirstRun";
   public static final String TEACH_FIRST_RUN="teachFirstRun";
   public static final String SIGN_DATE="signDate";//签到日期
   public static final String STOP_APP_DATE="stopAppDate";//离开程序的时间
   public static final String TEACH_FIRST_LOGIN="teachFirstLogin";//是否第一次登录
   /**
    * Stored entries are matched by these string values, not by the field names. Changing a value
    * therefore loses access to anything saved under the old one.
    */
   public static final String TOKEN = "token";
   public static final String USERID = "userId";
   public static final String COMPANYADMINCODE="CompanyAdminCode";
   public static final String COMPANYADMINNAME="CompanyAdminName";//认证的公司管理员的用户名
   public static final String ISCOMPANYADMIN="IsCompanyAdmin";//是否是企业管理员
   public static final String USER_NAME = "userName";
   public static final String NICK_NAME = "nickName";
   public static final String ClubID = "ClubID";
   public static final String USER_PHONE = "userPhone";
   public static final String USER_PSW = "userPsw";
   public static final String USER_PIC = "userPic";
   public static final String APP_ID = "YOUR_WECHAT_APP_ID";
   public static final String MAXAID ="maxaid";


   public static final String SPORT_TIME="sportTime";
   public static final String START_APP_TIME="startAppTime";
   public static final String SHARE_APP_TIME="shareAppTime";
   public static final String STOP_SPORT_TIME="stopSportTime";


    //蓝牙数据
    public static final String STOP_APP_SIGN = "stopAppSign";//判断是不是上课
    public static final String BRACELET_BLUETOOTH_ADDRESS = "BraceletBluetoothAddress";//手环的蓝牙地址
    public static final String BRACELET_BLUETOOTH_STEPS = "BraceletBluetoothSteps";//手环的总步数
    public static final String ISBLUETOOTH_CONNECT = "IsbluetoothConnect";//手环是否连接
    public static final String ISHAVE_BLUETOOTH_ADDRESS = "isHaveBluetoothAddress";//手环是否连接过
    //已连接的蓝牙显示
    public static final String BLUEDEVICESNAME="pairedDevicesName";
    public static final String BLUEDEVICESADDRESS="pairedDevicesAddress";

    //运动中的数据
    public static final String PHONE_STEPS="PhoneSteps";//目前步数
    public static final String BICYCLEDATA= "bicycledata";//运动中启动服务：蓝牙脚踏车的速度和踏频服务
    /**
     * Speed, cadence and distance share the "bicycledata_" prefix, while calories and average
     * velocity use bare words. Sender and receiver must use exactly these values for an update to
     * be picked up.
     */
    public static final String BICYCLEDATA_SPEED = "bicycledata_speed";//广播数据的更新key：速度
    public static final String BICYCLEDATA_PULSE = "bicycledata_pulse";//广播数据的更新key：踏频
    public static final String BICYCLEDATA_DISTANCE = "bicycledata_distance";//广播数据的更新key：距离
    public static final String BICYCLEDATA_CALORIES = "calories";//广播数据的更新key：卡路里
    public static final String BICYCLEDATA_AVERAGEVELOCITY = "averagevelocity";//广播数据的更新key：平均速度
    public static final String BICYCLEDATA_PERFECT = "bicycledata_perfect";//广播数据的更新key：完美数据广播发送
}
