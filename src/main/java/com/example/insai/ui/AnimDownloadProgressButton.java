/*
 * Custom view that draws a rounded button whose look depends on state and progress. Any state
 * other than DOWNLOADING paints a solid button with white centered text; DOWNLOADING paints a
 * light track filled solid from the left up to the progress percent. The size follows currentText,
 * so setCurrentText triggers a new measure, while setProgress, setState and setButtonRadius only
 * redraw.
 */
package com.example.insai.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带下载进度的按钮：NORMAL 状态是实心按钮加文字；DOWNLOADING 状态按进度从左往右填充，
 * 没设文字时显示百分比
 */
public class AnimDownloadProgressButton extends View {
    public static final int NORMAL = 0;
    public static final int DOWNLOADING = 1;

    private static final int COLOR_MAIN = 0xFF0F9D8A;
    private static final int COLOR_TRACK = 0xFFD5F5EF;

    private String currentText = "";
    private float progress;
    private int state = NORMAL;
    private float buttonRadius;

    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public AnimDownloadProgressButton(Context context) {
        this(context, null);
    }

    public AnimDownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        textPaint.setTextSize(14 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        buttonRadius = 4 * density;
        setClickable(true);
    }

    public void setCurrentText(String text) {
        currentText = text == null ? "" : text;
        // New text can change the measured width, so a layout pass is requested as well as a
        // redraw.
        requestLayout();
        invalidate();
    }

    public String getCurrentText() {
        return currentText;
    }

    /** 进度 0-100 */
    public void setProgress(float progress) {
        // Clamps to 0-100, so e.g. 120 draws a full bar and -5 an empty one.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public void setButtonRadius(float radius) {
        buttonRadius = radius;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Width is the text plus 16dp each side; with no text it reserves room for "100%", the
        // widest percentage shown while downloading. Height is fixed at 36dp, and resolveSize lets
        // the parent's limits win.
        int w = (int) (textPaint.measureText(currentText.length() == 0 ? "100%" : currentText) + 32 * density);
        int h = (int) (36 * density);
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(0, 0, getWidth(), getHeight());
        String text = currentText;
        if (state == DOWNLOADING && text.length() == 0) {
            text = (int) progress + "%";
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so subtracting half of ascent plus descent places the baseline so
        // the glyphs sit centered vertically.
        float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;

        if (state != DOWNLOADING) {
            bgPaint.setColor(COLOR_MAIN);
            canvas.drawRoundRect(rect, buttonRadius, buttonRadius, bgPaint);
            textPaint.setColor(Color.WHITE);
            canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
            return;
        }
        // Pixel x where the fill ends, e.g. width 200 at 35% gives 70.
        float split = getWidth() * progress / 100f;
        bgPaint.setColor(COLOR_TRACK);
        canvas.drawRoundRect(rect, buttonRadius, buttonRadius, bgPaint);
        textPaint.setColor(COLOR_MAIN);
        canvas.drawText(text, getWidth() / 2f, baseline, textPaint);

        // 已完成的部分：实心底色配白字
        canvas.save();
        // Track and text were drawn in full; redrawing both in fill colours clipped to the done
        // part makes the text turn white exactly at the split.
        canvas.clipRect(0, 0, split, getHeight());
        bgPaint.setColor(COLOR_MAIN);
        canvas.drawRoundRect(rect, buttonRadius, buttonRadius, bgPaint);
        textPaint.setColor(Color.WHITE);
        canvas.drawText(text, getWidth() / 2f, baseline, textPaint);
        canvas.restore();
    }
}
