/*
 * Two-call contract: initView with length and gravity, then setCurrent.
 */
package com.example.insai.ui.rollviewpager;

public interface HintView {
    public void initView(int length, int gravity);

    public void setCurrent(int current);
}
