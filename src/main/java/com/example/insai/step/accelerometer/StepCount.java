/*
 * Filters raw step events before passing counted steps to StepValuePassListener, using the run
 * length count and the time of the last step as shared state.
 */
package com.example.insai.step.accelerometer;

import android.os.SystemClock;

/**
 * 过滤晃动：连续 WALK_STEPS 步、每步相隔不超过 MAX_GAP 毫秒才算在走路，这几步一起计入，
 * 之后每步都计入；停下超过 MAX_GAP 后重新开始判断。计入的步数交给 StepValuePassListener。
 */
public class StepCount implements StepCountListener {

    private static final int WALK_STEPS = 5;
    private static final long MAX_GAP = 2000;

    private StepValuePassListener stepValuePassListener;
    private int count = 0;
    private long lastTime = 0;

    public StepCount(StepValuePassListener stepValuePassListener) {
        this.stepValuePassListener = stepValuePassListener;
    }

    @Override
    public void countStep() {
        long now = SystemClock.elapsedRealtime();
        // A pause over 2000 ms restarts the run; steps at 0, 1, 2, 3 and 4 s report 5 on the
        // fifth, then 1 each, while four steps and a stop report nothing.
        if (now - lastTime > MAX_GAP) {
            count = 0;
        }
        lastTime = now;
        count++;
        if (count == WALK_STEPS) {
            stepValuePassListener.stepChanged(WALK_STEPS);
        } else if (count > WALK_STEPS) {
            stepValuePassListener.stepChanged(1);
        }
    }
}
