/*
 * Removes entries from one shared ACache instance, created once when the class loads. Each clean
 * method drops its own set of fixed keys. Some of them also call deleteNoticeCache and
 * deleteSportListCache, which remove paged keys built from a base key plus page numbers 1 to n,
 * with n read from SPUtil. Nothing here resets those stored page counts, so a repeated call tries
 * the same keys again.
 */
package com.example.insai.utils;

import android.util.Log;

import org.xutils.x;

public class CleanCache {

    /**
     * Built during static initialisation, so x.app() must already return the application when this
     * class is first used.
     */
    private static ACache mACache = ACache.get(x.app());

    public static void cleanSportCache() {
        mACache.remove("/GetSportList");
        mACache.remove("/getactivitylist");
        mACache.remove("/getuseractivitylist");
        mACache.remove("/getuserintegral");
        mACache.remove("/getnoticelist");
        deleteNoticeCache();
        deleteSportListCache();
    }
    //清除所有公告

    public static void deleteNoticeCache() {
        // The count defaults to 0 when it was never stored, so the loop then removes nothing. With
        // 3 stored, it removes /getnoticelist1, /getnoticelist2 and /getnoticelist3.
        int oldpage = SPUtil.getInt(x.app(), "/getnoticelistpagesize", 0);
        for (int i = 0; i < oldpage; i++) {
            String strpage = "/getnoticelist" + (i + 1);
            boolean isdeletenoticelist = mACache.remove(strpage);
            if (isdeletenoticelist) {
                // The log tag uses i, not i + 1, so removing /getnoticelist1 is logged under
                // /getnoticelist0.
                Log.i("/getnoticelist" + i, "delete---ok");
            } else {
                Log.i("/getnoticelist" + i, "delete---fail");
            }
        }
    }

    public static void cleanAllCache() {
        mACache.remove("/GetSportList");
        mACache.remove("/getuseractivitylist");
        mACache.remove("/getactivitylist");
        mACache.remove("/GetMovementKeyWord");
        mACache.remove("/getnoticelist");
        mACache.remove("/getuserintegral");
        deleteNoticeCache();
        deleteSportListCache();
        mACache.remove("/GetBikeInfo");
        mACache.remove("bicycledata_speed");
        mACache.remove("bicycledata_pulse");
        mACache.remove("averagevelocity");
        mACache.remove("calories");
        mACache.remove("bicycledata_distance");
        // cleanSignDateCache removes several keys already removed above; its only new key is
        // /getcheckInlist.
        cleanSignDateCache();
    }

    //清除运动列表分页缓存

    public static void deleteSportListCache() {
        // Same paging scheme as notices, but the page count comes from a different SPUtil key.
        int sportlistoldpage = SPUtil.getInt(x.app(), "/GetSportListpage", 0);
        for (int i = 0; i < sportlistoldpage; i++) {
            String sportliststr = "/GetSportList" + (i + 1);
            boolean isdeletesportlist = mACache.remove(sportliststr);
            if (isdeletesportlist) {
                Log.i("/GetSportList" + i, "delete---ok");
            } else {
                Log.i("/GetSportList" + i, "delete---fail");
            }
        }
    }

    //清除加入ｉｄ数据
    public static void CleanAddClubIdCache() {
        // Unlike cleanSportCache, this leaves /GetSportList and its paged entries in place.
        mACache.remove("/getactivitylist");
        mACache.remove("/getuseractivitylist");
        mACache.remove("/getuserintegral");
        mACache.remove("/getnoticelist");
        deleteNoticeCache();
    }

    //清除升级或使用体感车数据
    public static void cleanBikeSportCache() {
        mACache.remove("/GetBikeInfo");
        mACache.remove("/GetSportList");
        mACache.remove("/getuseractivitylist");
        mACache.remove("/getuserintegral");
        mACache.remove("/getnoticelist");
        deleteSportListCache();
        deleteNoticeCache();
    }

    //清除签到的缓存
    public static void cleanSignDateCache() {
        mACache.remove("/GetSportList");
        mACache.remove("/getuseractivitylist");
        mACache.remove("/getnoticelist");
        mACache.remove("/getuserintegral");
        // Removes no paged keys, so numbered notice or sport list pages survive this call alone.
        mACache.remove("/getcheckInlist");
    }
}
