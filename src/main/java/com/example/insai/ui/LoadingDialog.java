/*
 * Wraps a Dialog that shows a spinner and one line of text on a rounded black panel at 80 percent
 * opacity. isShow is kept in step with the dialog: show and close set it directly, and the dismiss
 * listener clears it however the dialog goes away. The dialog is built once in the constructor, so
 * its text is fixed, and show and close can be called repeatedly.
 */
package com.example.insai.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中的提示框：转圈加一行文字
 */
public class LoadingDialog {
    /** 是否正在显示 */
    public boolean isShow;
    private Context context;
    private Dialog dialog;

    public LoadingDialog(Context context, String msg) {
        this.context = context;
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * density);
        layout.setBackground(bg);

        layout.addView(new ProgressBar(context));
        TextView tv = new TextView(context);
        tv.setText(msg);
        tv.setTextColor(Color.WHITE);
        tv.setPadding(pad, 0, 0, 0);
        layout.addView(tv);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        // Outside touches do not close it. Cancelling with the back key is left at the Dialog
        // default.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent window background means only the rounded panel shows, without the
            // default window frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                isShow = false;
            }
        });
    }

    /**
     * 显示；返回此后是否在显示（界面已关闭时显示不了）
     */
    public boolean show() {
        // No dialog is shown for an activity that is finishing; in that case the last known state
        // is returned unchanged.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return isShow;
        }
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // The flag is read back from the dialog instead of being assumed true.
        isShow = dialog.isShowing();
        return isShow;
    }

    public void close() {
        if (dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // 所在界面已销毁
            }
        }
        // The flag is cleared even when the dialog was not showing or dismiss threw, so it is
        // always false after close.
        isShow = false;
    }
}
