/*
 * Stand-in for MPAndroidChart 2.x's Legend (MPAndroidChart is served by no registry here).
 * Own code written from the app's calls: keeps the settings; the stand-in LineChart draws no
 * legend (the app turns it off everywhere).
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {

    public enum LegendForm { LINE }

    private LegendForm form = LegendForm.LINE;
    private float textSize = 10f;
    private float formSize = 8f;
    private int textColor = Color.BLACK;
    private boolean enabled = true;

    public void setForm(LegendForm form) { this.form = form; }
    public void setTextSize(float textSize) { this.textSize = textSize; }
    public void setFormSize(float formSize) { this.formSize = formSize; }
    public void setTextColor(int textColor) { this.textColor = textColor; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
