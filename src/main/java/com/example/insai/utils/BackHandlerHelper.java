/*
 * Offers the back key to the activity's support fragments, starting from the end of the list. It
 * stops at the first visible fragment that implements FragmentBackHandler and reports the event as
 * consumed.
 */
package com.example.insai.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.example.insai.inteface.FragmentBackHandler;

import java.util.List;

/**
 * 把返回键先交给界面上的Fragment（实现了 FragmentBackHandler 的）处理
 */
public class BackHandlerHelper {

    /**
     * 有Fragment处理了返回键时返回 true，否则由Activity自己处理
     */
    public static boolean handleBackPress(FragmentActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Walking from the end of the list gives later entries the first chance to handle the key.
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f != null && f.isVisible() && f instanceof FragmentBackHandler
                    && ((FragmentBackHandler) f).onBackPressed()) {
                return true;
            }
        }
        return false;
    }
}
