/*
 * Popup menu with three item rows and a small notice dot. All three rows share the caller's click
 * listener, so the listener must tell them apart by view. The size comes from the caller, and the
 * animation style and background are fixed.
 */
package com.example.insai.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.example.insai.R;

/**
 * pop窗体
 */

public class PopWinMenu extends PopupWindow {

    private LinearLayout layout_pop_notice;
    private LinearLayout layout_pop_clock;
    private LinearLayout layout_pop_experience;
    private View mainView;
    private View popupwindow_point;

    public PopWinMenu(Activity context, View.OnClickListener itemsOnClick,
                         int width, int height) {

        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);

        mainView = inflater.inflate(R.layout.popwin_share, null, false);

        layout_pop_notice = (LinearLayout) mainView.findViewById(R.id.layout_pop_notice);
        layout_pop_clock = (LinearLayout) mainView.findViewById(R.id.layout_pop_clock);
        layout_pop_experience = (LinearLayout) mainView.findViewById(R.id.layout_pop_experience);
        popupwindow_point = mainView.findViewById(R.id.popupwindow_point);
        // With a null listener the rows are shown but nothing is wired to their clicks.
        if (itemsOnClick != null) {
            layout_pop_notice.setOnClickListener(itemsOnClick);
            layout_pop_clock.setOnClickListener(itemsOnClick);
            layout_pop_experience.setOnClickListener(itemsOnClick);
        }
        this.setContentView(mainView);
        this.setWidth(width);
        this.setHeight(height);
        this.setAnimationStyle(R.style.AnimTools);
        // Color 0 is fully transparent in ARGB, so only the inflated layout is visible.
        ColorDrawable dw = new ColorDrawable(0);
        this.setBackgroundDrawable(dw);
    }

    /**
     * 设置Pop消息提示点可见性
     */
    public void setViewshow(int show) {
        // Only the value 0 shows the dot; any other value hides it and removes its space.
        if (show==0){
            popupwindow_point.setVisibility(View.VISIBLE);
        }else {
            popupwindow_point.setVisibility(View.GONE);
        }

    }
}
