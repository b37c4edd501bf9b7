/*
 * Makes the given EditText focusable, focuses it, then asks the input method service to show the
 * soft keyboard with SHOW_IMPLICIT. If the service is unavailable, only the focus changes.
 */
package com.example.insai.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 软键盘
 */
public class InputMethod {

    /** 让输入框获得焦点并弹出软键盘 */
    public static void openInputMethod(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
