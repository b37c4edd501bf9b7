/*
 * Draws a rounded grey track with a teal fill whose width is progress percent of the view.
 * updateProgress moves progress towards a target, either at once or one percent per step through a
 * Runnable that reposts itself on the view's queue. Each update removes any pending step first, so
 * only one animation runs and it always heads for the latest target.
 */
package com.example.insai.ui.diyprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横向进度条（0-100）。setRenderRate 给出动画每走1%的毫秒数，0 表示直接跳到目标值
 */
public class CBProgressBar extends View {
    private static final int COLOR_TRACK = 0xFFDDDDDD;
    private static final int COLOR_PROGRESS = 0xFF19D9BC;

    private int progress;
    private int target;
    private int renderRate;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (progress == target) {
                return;
            }
            // Progress steps in either direction, so lowering the target animates backwards. For
            // example, going from 40 to 43 at rate 20, the first step runs at once and the last
            // about 40 ms later.
            progress += progress < target ? 1 : -1;
            invalidate();
            postDelayed(this, renderRate);
        }
    };

    public CBProgressBar(Context context) {
        this(context, null);
    }

    public CBProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRenderRate(int renderRate) {
        this.renderRate = renderRate;
    }

    public void updateProgress(int value) {
        // Values outside 0 to 100 are clamped: 150 becomes 100 and -5 becomes 0.
        target = Math.max(0, Math.min(100, value));
        removeCallbacks(step);
        if (renderRate <= 0) {
            progress = target;
            invalidate();
        } else {
            post(step);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred height is 8dp, but an exact or smaller limit from the parent wins through
        // resolveSize.
        int h = (int) (8 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A corner radius of half the height makes both ends fully round.
        float r = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(COLOR_TRACK);
        canvas.drawRoundRect(rect, r, r, paint);
        if (progress > 0) {
            // The fill width is scaled by progress; at a width of 300 and progress 40 the fill
            // ends at 120.
            rect.right = getWidth() * progress / 100f;
            paint.setColor(COLOR_PROGRESS);
            canvas.drawRoundRect(rect, r, r, paint);
        }
    }
}
