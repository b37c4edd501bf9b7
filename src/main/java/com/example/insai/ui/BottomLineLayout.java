/*
 * Builds a horizontal row of short lines used as a page indicator. initViews replaces all children
 * with count new lines and highlights the first one. changePosition recolours every child so that
 * only the child at the given index uses the highlight colour.
 */
package com.example.insai.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 页面指示条：一排短线，当前页那条高亮
 */
public class BottomLineLayout extends LinearLayout {
    private static final int COLOR_SELECTED = 0xFF19D9BC;
    private static final int COLOR_NORMAL = 0xFFCCCCCC;

    public BottomLineLayout(Context context) {
        this(context, null);
    }

    public BottomLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * count 条线，每条 width x height 像素，第一条高亮
     */
    public void initViews(int count, int width, int height) {
        removeAllViews();
        for (int i = 0; i < count; i++) {
            View line = new View(getContext());
            LayoutParams lp = new LayoutParams(width, height);
            // Each line gets half its height as a margin on both sides, so neighbouring lines are
            // one full height apart; a height of 6 gives 3 pixels on each side and a gap of 6.
            lp.setMargins(height / 2, 0, height / 2, 0);
            addView(line, lp);
        }
        changePosition(0);
    }

    public void changePosition(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // A position outside the children, such as -1, leaves every line in the normal colour.
            getChildAt(i).setBackgroundColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }
}
