/*
 * Relative endpoint paths for the backend's HTTP API, grouped by feature, plus two absolute page
 * prefixes and a helper that builds image addresses. Each path starts with a slash, so it is meant
 * to be joined to a host written without a trailing slash. getImageURL is the only logic here, and
 * it just prefixes BASE_URL, which is currently empty.
 */
package com.example.insai.constant;

/**
 * 类描述：网络请求接口类
 */
public class ServerUrlConstant {
    public static final String NEW_URL = "";
    /**
     * Unlike the relative paths, these two are full addresses that already end in a slash. A page
     * name is appended to them directly.
     */
    public static final String JFPMT = "http://fitness.example:809//HFive/jfbh/";
    public static final String PMPMT = "http://fitness.example:809//HFive/pmbh/";
    //    ----------------------------公共----------------------
    public static final String REG_URL = "/reg";//新接口用户名注册
    public static final String LOGIN_URL = "/login";//新接口用户名登录
    /**
     * Empty, so anything built on it, such as getImageURL, yields only the part appended to it.
     */
    public static final String BASE_URL ="";
    public static final String TEST_URL = "/test";
    public static final String WX_LOGIN_URL= "/wxlogin";//新接口微信登录
    public static final String PHONE_BIND_URL= "/bindphone";//新接口绑定手机
    public static final String SEND_SMS = "/sendsms";//新接口发送验证码
    public static final String WX_BIND_URL = "/bindwx";//新接口绑定微信
    //    ----------------------------公共----------------------

    //    ---------------------商城兑换用--------------------
    public static final String SCORE_URL = "/getuserscore";//查询用户积分
    public static final String GI_URL = "/getuserintegral";//查询积分流转记录
    public static final String IUI_URL="/insertuserintegral";//兑换流转
    public static final String HB_LIST_URL="/getuserhcoinlist";//获取用户红包流转
    public static final String UP_HB="/upnoticestatus";//改变红包状态将未领取，改为已领取
    public static final String TX_LIST_URL="/txlist";//用户提现取现记录情况
    public static final String NOTICE_URL="/getnoticelist";//系统提示公告
    public static final String HB_TX_URL="/tx";//红包提取
    public static final String TX_RESULT_URL="/gettxinfo";//提现审核结果
    //    ---------------------商城兑换用--------------------

    //    ---------------------新版接口--------------------
    public static final String GET_TASK_INFO = "/GetDateIntegral";//获取任务信息
    public static final String GET_ACTIVITY_INFO = "/getuseractivity";
    public static final String GET_ACTIVITY_LIST = "/getuseractivitylist";//获取用户参赛信息详情
    public static final String GET_ALL_ACTIVITY_LIST = "/getactivitylist";//获取正在进行中的赛事信息列表

    public static final String ALIST_URL="/articlelist";//分享文章列表
    public static final String PAY_EVENT="/getorderinfo";//获取支付宝的订单信息

    public static final String EVALUA_TION="/getevaluationlist";//预评估健身目标
    public static final String EVA_HISTORY = "/getuserevaluationlist";//健身目标更改记录

    public static final String SIGN_Date_URL="/getcheckInlist";//签到日期接口
    public static final String SPORT_DETIL_URL="/getuseractionlist";//运动轨迹详情
    //    ---------------------积分任务和活动-------------------
    public static final String SPORT_LIST_URL="/GetMovementlist";//查询PM(碎片时间)或者JF(教学与锻炼)运动记录

    //    -----------------------首页排行榜菜单-----------------------
    public static final String MYRANK_URL="/getactionelementlist";
    /**
     * Points at a different path from MYRANK_URL just above, so the two rank-related calls hit
     * separate endpoints.
     */
    public static final String RANKLIST_URL="/getranklistnew";//拉取排行榜

    //    运动中录入碎片运动保存
    public static final String SEND_PP_LIST = "/InsertUserMovementStore";//保存碎片运动数据接口
    public static final String GET_TIME_URL = "/gettime";  //获取服务器时间
    //查询碎片运动记录接口
    public static final String GET_PP_LIST = "/GetUserMovementStore";  //获取碎片运动记录
    public static final String GET_KEYWORD_LIST = "/GetMovementKeyWord";  //获取每种运动的运动单位
    public static final String GET_BIKE_INFO = "/GetBikeInfo";//获得动感单车的运动轨迹
    //    -----------------------运动中录入-----------------------

    //点某一个科室的时候，拿到列表
    public static final String SEND_ID="/getdepartmentlist";
    //发送康复号,点击报名按钮，验证该康复号是否有效
    public static final String SEND_CODE="/joinactivity";

    public static final String GET_GETUSERLIST_URL = "/GetUserList";
    public static final String GET_JOINCLUB_URL = "/JoinClub";
    public static final String GET_SPORTLIST_URL = "/GetSportList";
    public static final String GET_UPCLUBPROFILE_URL = "/UpClubProfile";
    public static final String GET_UPUSERREVIEW_URL = "/UpUserReview";

    //    复用接口
    public static final String GET_SPORT_LIST = "/GetMovementlist";//查询运动记录
    public static final String MY_RANK_URL = "/getactionelementlist";//获取行为要素参数管理
    //    ---------------------积分任务和活动-------------------


    //    ---------------------个人信息-----------------------
    public static final String GET_USER_INFO = "/getuserext";
    public static final String SET_USER_INFO = "/upuserinfo";
    //    ---------------------个人信息-----------------------
    public static String getImageURL(String imgName) {
        // Plain string concatenation. With BASE_URL empty, getImageURL("a.png") returns "a.png". A
        // null name produces the text "null" rather than an exception.
        return ServerUrlConstant.BASE_URL + imgName;
    }
}
