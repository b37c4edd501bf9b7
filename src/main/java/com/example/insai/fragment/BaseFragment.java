/*
 * Calls lazyLoad when the fragment becomes visible and its view already exists. A hint that
 * arrives before onCreateView loads nothing.
 */
package com.example.insai.fragment;

import android.support.v4.app.Fragment;

/**
 * Fragment基类：对用户可见时调用 lazyLoad 做延迟加载
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getView() != null) {
            lazyLoad();
        }
    }

    protected abstract void lazyLoad();
}
