/*
 * Wraps xUtils for the app's database setup and its HTTP traffic: plain posts, signed posts,
 * downloads and uploads, each returning the Cancelable from x.http(). The three signed posts share
 * one recipe. They read the stored ServerTime offset and token from SPUtil and stamp the caller's
 * map with timestamp and os. They then build an uppercase MD5 sign over sorted key+value pairs
 * prefixed by a TransCoding-decoded string, pick the base address, and send the map, the sign and
 * two Authorization headers. Results reach the caller only through the callback it passes in. A
 * lazily built DaoConfig, an external-storage check and a per-character XOR complete the class.
 */
package com.example.insai.utils;

import android.os.Environment;
import android.util.Log;

import com.example.insai.constant.ConfigConstant;
import com.example.insai.inteface.MyProgressCallBack;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * xutils工具类,主要提供get/post/下载/上传方法
 */
public class XUtil {
    /**
     * Built once by getDaoConfig and handed to every later caller.
     */
    static DbManager.DaoConfig daoConfig;
    public static final String TAG = "GameUpdater";
    /**
     * Lazily creates the config for sport.db at version 1 with transactions allowed, placed in the
     * external storage root. Later calls return the same object, so the directory computed on
     * those calls is not used. The upgrade listener is empty, so raising the version would migrate
     * no tables.
     */
    public static DbManager.DaoConfig getDaoConfig() {
        File sdCardDir = null;
        sdCardDir = new File(Environment.getExternalStorageDirectory().getPath());

        if (daoConfig == null) {
            daoConfig = new DbManager.DaoConfig().setDbName("sport.db").setDbDir(sdCardDir).setDbVersion(1).setAllowTransaction(true)
                    .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {

                        }
                    });
        }
        return daoConfig;
    }


    /**
     * Every handler is empty, so an instance ignores all outcomes; as a non-static inner class it
     * can only be created through an XUtil instance.
     */
    public class MyCallBack<ResultType> implements Callback.CommonCallback<ResultType> {

        @Override
        public void onCancelled(Callback.CancelledException cex) {

        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {

        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onSuccess(ResultType result) {

        }
    }


    /**
     * 带参数的post方法
     *
     * @param url
     * @param map
     * @param callback
     * @return
     */
    public static <T> Callback.Cancelable Post(String url, Map<String, Object> map, Callback.CommonCallback<T> callback) {
        // Each map entry becomes one request parameter; with a null map the bare URL is posted.
        RequestParams params = new RequestParams(url);
        if (null != map)
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                params.addParameter(entry.getKey(), entry.getValue());
            }

        return x.http().post(params, callback);
    }

    /**
     * 带md5签名的post方法
     * @param url
     * @param map
     * @param callback
     * @param szImei
     * @param <T>
     * @return
     */
    public static <T> Callback.Cancelable md5Post(String url, Map<String, Object> map, Callback.CommonCallback<T> callback,String szImei) {
        // The caller's map is changed: timestamp, os and v are put into it and remain there after
        // the call returns.
        ArrayList<String> strArray = new ArrayList<String>();
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        long chazhi = SPUtil.getLong(x.app(),"ServerTime");
        // The device clock is shifted by the stored ServerTime offset, added as milliseconds, so
        // the timestamp follows the server's clock rather than the phone's.
        Date d1 = new Date(curDate.getTime()+chazhi);
        // The timestamp is 14 digits, from year down to second, with no separators.
        SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = time.format(d1);
        Log.i("gettime",chazhi+"");
        String token = SPUtil.getString(x.app(),"token");

        map.put("timestamp",date);
        map.put("os","a");
        map.put("v", ConfigConstant.VERSION);


        if (null != map)
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // Key and value are joined with no separator, so uid=7 becomes uid7.
                strArray.add(entry.getKey()+entry.getValue());
            }
        String[] arraysvalue = strArray.toArray(new String[0]);
        // Sorting ignores case, so Age3 comes before uid7; the pieces are then concatenated in
        // that order into one string.
        Arrays.sort(arraysvalue, String.CASE_INSENSITIVE_ORDER);
        String StrValue = "";
        for(int i = 0;i<arraysvalue.length;i++){
            StrValue = StrValue + arraysvalue[i];
        }

        // The decoded TransCoding string goes in front of the sorted pairs, and the MD5 of the
        // whole string, uppercased, becomes the sign.
        StrValue = TransCoding.decoding(TransCoding.value) + StrValue;

        String md5sign = Util.getMd5(StrValue).toUpperCase();
        // Default base address, replaced by any non-empty ChangeUrl saved in SPUtil; the url
        // argument is a path appended to it.
        String newUrl = "https://service.example/api";
        String changeUrl = SPUtil.getString(x.app(),"ChangeUrl");
        if(changeUrl!=null && !"".equals(changeUrl)){
            newUrl = changeUrl;
        }


        // v, os, timestamp and sign travel in the query string and again as parameters, because
        // the map now holds the first three.
        RequestParams params = new RequestParams(newUrl+url+'?' + "v=" + ConfigConstant.VERSION + "&os=a" +"&timestamp=" + date + "&sign=" + md5sign);


        Log.i("newUrl",newUrl+url);
        if (null != map)
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                params.addParameter(entry.getKey(), entry.getValue());
            }


        params.addParameter("sign", md5sign);

        // The stored token and the given szImei go into the Authorization and Authorization-Key
        // headers.
        params.addHeader("Authorization",token);
        params.addHeader("Authorization-Key",szImei);


        Log.i("md5Value",md5sign);
        return x.http().post(params, callback);
    }

    /**
     * 带md5签名的post方法，附带一个int数组参数
     * @param url
     * @param map
     * @param callback
     * @param szImei
     * @param <T>
     * @return
     */
    public static <T> Callback.Cancelable md5PostUserReview(String url, Map<String, Object> map,int[] intarrys,String strintarrys, Callback.CommonCallback<T> callback,String szImei) {
        // Unlike md5Post, v is kept out of the sorted pairs. The signed string is the sorted map
        // pairs, then the strintarrys name, then the ints joined by commas, then v and the
        // version. For ids {3,1,4} under the name ids, the tail reads ids3,1,4v followed by the
        // version; an empty array adds only the name.
        ArrayList<String> strArray = new ArrayList<String>();
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        long chazhi = SPUtil.getLong(x.app(),"ServerTime");
        Date d1 = new Date(curDate.getTime()+chazhi);
        SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = time.format(d1);
        Log.i("gettime",chazhi+"");
        String token = SPUtil.getString(x.app(),"token");

        map.put("timestamp",date);
        map.put("os","a");


        if (null != map)
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                strArray.add(entry.getKey()+entry.getValue());
            }
        String[] arraysvalue = strArray.toArray(new String[0]);
        Arrays.sort(arraysvalue, String.CASE_INSENSITIVE_ORDER);
        String StrValue = "";
        for(int i = 0;i<arraysvalue.length;i++){
            StrValue = StrValue + arraysvalue[i];
        }
        StrValue = StrValue + strintarrys;
        int intValue = 0;
        for(int i = 0;i<intarrys.length;i++){
            intValue = intarrys[i];
            if(i == intarrys.length-1){
                StrValue = StrValue + intValue;
            }else {
                StrValue = StrValue + intValue + ",";
            }

        }
        StrValue = StrValue + "v" + ConfigConstant.VERSION;
        // v is put into the map only after the string is built, so it is sent as a parameter but
        // signed only through the appended tail.
        map.put("v", ConfigConstant.VERSION);

        StrValue = TransCoding.decoding(TransCoding.value) + StrValue;

        String md5sign = Util.getMd5(StrValue).toUpperCase();

        Log.i(TAG, "md5PostUserReview: " + md5sign);


        String newUrl = "https://service.example/api";
        String changeUrl = SPUtil.getString(x.app(),"ChangeUrl");
        if(changeUrl!=null && !"".equals(changeUrl)){
            newUrl = changeUrl;
        }

        RequestParams params = new RequestParams(newUrl+url+'?' +"v=" + ConfigConstant.VERSION + "&os=a" +"&timestamp=" + date + "&sign=" + md5sign);

        Log.i("newUrl",newUrl+url);
        if (null != map)
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                params.addParameter(entry.getKey(), entry.getValue());
            }

        // The int array is sent as one parameter named by strintarrys.
        params.addParameter(strintarrys,intarrys);
        params.addParameter("sign", md5sign);

        params.addHeader("Authorization",token);
        params.addHeader("Authorization-Key",szImei);

        Log.i("md5Value",md5sign);
        return x.http().post(params, callback);
    }

    /**
     * 积分的post方法
     * @param url
     * @param map
     * @param callback
     * @param szImei
     * @param <T>
     * @return
     */
    public static <T> Callback.Cancelable md5IntegralPost(String url,Map<String, Object> map, Callback.CommonCallback<T> callback,String szImei,String json) {
        // Signs the same way as md5Post, but the sign covers only the map: the json body is not
        // part of it, and the URL carries no query string.
        ArrayList<String> strArray = new ArrayList<String>();
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        long chazhi = SPUtil.getLong(x.app(),"ServerTime");
        Date d1 = new Date(curDate.getTime()+chazhi);
        SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = time.format(d1);
        String token = SPUtil.getString(x.app(),"token");

        map.put("timestamp",date);
        map.put("os","a");
        map.put("v", ConfigConstant.VERSION);


        if (null != map){
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                strArray.add(entry.getKey()+entry.getValue());
            }
        }
        String[] arraysvalue = strArray.toArray(new String[0]);
        Arrays.sort(arraysvalue, String.CASE_INSENSITIVE_ORDER);
        String StrValue = "";
        for(int i = 0;i<arraysvalue.length;i++){
            StrValue = StrValue + arraysvalue[i];
        }

        StrValue = TransCoding.decoding(TransCoding.value) + StrValue;

        String md5sign = Util.getMd5(StrValue).toUpperCase();

        String newUrl = "https://service.example/api";
        String changeUrl = SPUtil.getString(x.app(),"ChangeUrl");
        if(changeUrl!=null && !"".equals(changeUrl)){
            newUrl = changeUrl;
        }
        RequestParams params = new RequestParams(newUrl+url);
        Log.i("newUrl",newUrl+url);
        if (null != map)
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                params.addParameter(entry.getKey(), entry.getValue());
            }

        params.setAsJsonContent(true);//设置json流传输
        // The caller's json string becomes the request body.
        params.setBodyContent(json);
        params.addParameter("sign", md5sign);

        params.addHeader("Authorization",token);
        params.addHeader("Authorization-Key",szImei);


        Log.i("md5Value",md5sign);
        return x.http().post(params, callback);
    }

    /**
     * 多参数的post方法
     *
     * @param params
     * @param callback
     * @return
     */
    public static Callback.Cancelable Post(RequestParams params, MyProgressCallBack callback) {

        // Passes the prepared params straight to xUtils; no sign, timestamp or headers are added.
        return x.http().post(params, callback);
    }

    /**
     * 自定义回调downloading下载方法
     *
     * @param url
     * @param gameDownloadCallback
     * @return
     */
    public Callback.Cancelable downloading(final String url,
                                           MyProgressCallBack gameDownloadCallback) {
        // 文件名为网址最后一个"/"之后的字符串
        String lastnumber = url.substring(url.lastIndexOf("/") + 1);
        // The saved name is everything after the last slash, so a/b/c.apk saves as c.apk; a URL
        // with no slash keeps the whole URL as the name.
        final RequestParams params = new RequestParams(url);
        params.setAutoResume(true);       //断点续传
        params.setAutoRename(false);    //自动命名
        params.setCancelFast(true);     //快速取消

        Log.i("path",Environment.getExternalStorageDirectory()+"");
        // Files land in the game9666 folder at the root of external storage; unlike DownLoadFile,
        // this method needs an XUtil instance.
        params.setSaveFilePath(Environment.getExternalStorageDirectory()+ "/game9666/" + lastnumber);
        return x.http().get(params, gameDownloadCallback);
    }

    /**
     * 自定义回调download下载方法
     *
     * @param url
     * @param filepath
     * @param gameDownloadCallback
     * @return
     */
    public static Callback.Cancelable DownLoadFile(final String url, final String filepath,
                                                   final MyProgressCallBack gameDownloadCallback) {
        // 文件名为网址最后一个"/"之后的字符串
        String lastnumber = url.substring(url.lastIndexOf("/") + 1);
        final RequestParams params = new RequestParams(url);
        params.setAutoResume(true);       //断点续传
        params.setAutoRename(false);    //自动命名
        params.setCancelFast(true);     //快速取消
        // The name is taken the same way as in downloading, but the file goes under the caller's
        // filepath.
        params.setSaveFilePath(filepath + "/" + lastnumber);
        return x.http().get(params, gameDownloadCallback);
    }

    /**
     * 自定义回调上传方法
     *
     * @param url
     * @return
     */
    public static <T> Callback.Cancelable UpLoadFile(final String url, Map<String, Object> map,
                                                     Callback.CommonCallback<T> callback) {


        // Map entries become parts of a multipart form; no sign, timestamp or headers are added.
        RequestParams params = new RequestParams(url);
        if (null != map)
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                params.addParameter(entry.getKey(), entry.getValue());
            }


        params.setMultipart(true);// 有上传文件时使用multipart表单,否则上传原始文件流
        return x.http().post(params, callback);

    }

    /**
     * 判断sd卡是否存在并可用
     *
     * @return 是否可用(boolean)
     */
    public boolean avaiableMedia() {
        String state = Environment.getExternalStorageState();
        // Only the fully mounted state counts, so a read-only mount or a removed card returns
        // false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }
    /**
     * 异或保存 （异或0xa00）
     * @param str
     * @return
     */
    public static String EncryptionXor(String str) {
        // Each char is XORed with 0xa00, which flips bits 9 and 11 and leaves the low byte alone,
        // so 'A' (0x41) becomes 0xa41. Applying the method twice gives back the input.
        char[] c_pw = str.toCharArray();
        for (int i = 0; i < c_pw.length; i++) {
            c_pw[i] = (char) (c_pw[i] ^ 0xa00);
        }
        String encrypt_pw = new String(c_pw);
        return encrypt_pw;

    }
}
