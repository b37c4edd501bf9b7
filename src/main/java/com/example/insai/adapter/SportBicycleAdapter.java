/*
 * Supplies a ViewPager with fragments taken in order from a caller-owned list; a null list gives
 * zero pages, and getItem then returns null.
 */
package com.example.insai.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class SportBicycleAdapter extends FragmentPagerAdapter {

    ArrayList<Fragment> listpagers;

    public SportBicycleAdapter(FragmentManager fm, ArrayList<Fragment> listpagers) {
        super(fm);
        this.listpagers = listpagers;
    }

    @Override
    public Fragment getItem(int position) {
        return listpagers != null ? listpagers.get(position) : null;
    }

    @Override
    public int getCount() {
        return listpagers != null ? listpagers.size() : 0;
    }


}
