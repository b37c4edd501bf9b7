/*
 * Builds a dialog with no title bar entirely in code. The Builder collects an optional title, an
 * optional message and up to two button labels with their listeners. create lays these out in a
 * white vertical panel with 16dp padding, and each part is added only when its text was set. A
 * Builder with nothing set therefore gives an empty panel with an empty button row. Each button
 * either hands the click to its listener or, if it has none, dismisses the dialog.
 */
package com.example.insai.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 带标题、内容和两个按钮的提示框，由 Builder 生成
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context);
            // The window feature has to be requested before any content is set, which is why this
            // comes before setContentView further down.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            float density = context.getResources().getDisplayMetrics().density;
            // Converts 16dp to pixels. At density 2.0 this is 32, and the cast drops any fraction
            // (at density 2.625 it is 42).
            int pad = (int) (16 * density);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad);
            root.setBackgroundColor(Color.WHITE);
            if (title != null) {
                TextView tvTitle = new TextView(context);
                tvTitle.setText(title);
                tvTitle.setTextSize(18);
                tvTitle.setTextColor(Color.BLACK);
                tvTitle.setGravity(Gravity.CENTER);
                root.addView(tvTitle);
            }
            if (message != null) {
                TextView tvMessage = new TextView(context);
                tvMessage.setText(message);
                tvMessage.setTextSize(16);
                tvMessage.setTextColor(Color.DKGRAY);
                tvMessage.setGravity(Gravity.CENTER);
                // Padding above and below the message separates it from the title and from the
                // button row.
                tvMessage.setPadding(0, pad, 0, pad);
                root.addView(tvMessage);
            }
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            if (positiveText != null) {
                // The positive button is added first, so it sits to the left of the negative one.
                buttons.addView(button(dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE));
            }
            if (negativeText != null) {
                buttons.addView(button(dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE));
            }
            root.addView(buttons);
            dialog.setContentView(root);
            return dialog;
        }

        private Button button(final CustomDialog dialog, String text,
                              final DialogInterface.OnClickListener listener, final int which) {
            Button b = new Button(context);
            b.setText(text);
            // Width 0 with weight 1 makes the buttons share the row equally: a single button fills
            // it, and two take half each.
            b.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // When a listener is set the dialog stays open unless that listener
                        // dismisses it; which tells the listener whether the positive or the
                        // negative button was pressed.
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            return b;
        }
    }
}
