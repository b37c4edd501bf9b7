/*
 * A search row with one EditText, where every text change reruns the filter. The listener picks
 * matches from a snapshot of the full data, and the view puts them into the adapter's list and
 * refreshes the adapter. setDatas must be given the very list the adapter shows, and
 * setSearchDataListener must be called before typing, or filtering does nothing. Without
 * setAdapter the list contents still change but nothing is redrawn.
 */
package com.example.insai.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索框：输入变化时用 SearchDatas 从全部数据里筛出结果，
 * 写回 setDatas 给的那个列表（也就是适配器显示的列表）并刷新适配器
 */
public class CommolySearchView<T> extends LinearLayout {
    public EditText mEditText;
    private BaseAdapter mAdapter;
    private List<T> mDatas;
    /**
     * A snapshot of the full data taken by setDatas. It never shrinks under filtering, so deleting
     * characters can bring items back.
     */
    private List<T> mAllDatas = new ArrayList<T>();
    private SearchDatas<T> mListener;

    public CommolySearchView(Context context) {
        this(context, null);
    }

    public CommolySearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        mEditText = new EditText(context);
        mEditText.setSingleLine(true);
        mEditText.setHint("搜索");
        addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString());
            }
        });
    }

    private void filter(String input) {
        if (mListener == null || mDatas == null) {
            return;
        }
        // A fresh empty list is passed each time, so matches from earlier keystrokes never pile
        // up. An empty input reaches the listener like any other, and what the listener returns
        // for it decides whether the whole list comes back.
        List<T> result = mListener.filterDatas(mAllDatas, new ArrayList<T>(), input);
        // The list is cleared and refilled in place instead of being replaced, so the object the
        // adapter holds sees the new contents.
        mDatas.clear();
        mDatas.addAll(result);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setAdapter(BaseAdapter adapter) {
        mAdapter = adapter;
    }

    /**
     * datas 是适配器显示的列表；这里记下它当前的全部内容作为筛选的来源
     */
    public void setDatas(List<T> datas) {
        mDatas = datas;
        // Items added to or removed from datas outside this view are missing from the snapshot
        // until setDatas is called again.
        mAllDatas = new ArrayList<T>(datas);
    }

    public void setSearchDataListener(SearchDatas<T> listener) {
        mListener = listener;
    }

    public interface SearchDatas<T> {
        /**
         * 从 datas 中把符合 inputstr 的放进 filterdatas 并返回
         */
        List<T> filterDatas(List<T> datas, List<T> filterdatas, String inputstr);
    }
}
