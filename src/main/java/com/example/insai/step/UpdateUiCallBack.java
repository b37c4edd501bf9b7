/*
 * Callback interface that receives the current step count for display or state updates.
 */
package com.example.insai.step;

/**
 * 界面更新或者状态回调接口
 */

public interface UpdateUiCallBack {

    void updateUi(int stepCount);
}
