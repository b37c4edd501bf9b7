/*
 * Stand-in for MPAndroidChart 2.x's Legend (MPAndroidChart is served by no registry here).
 * Own code written from the app's calls: the stand-in LineChart draws no legend (the app turns
 * it off everywhere), so these settings are accepted only.
 */
package com.github.mikephil.charting.components;

public class Legend {

    public enum LegendForm { LINE }

    public void setForm(LegendForm form) { }
    public void setTextSize(float textSize) { }
    public void setFormSize(float formSize) { }
    public void setTextColor(int textColor) { }
    public void setEnabled(boolean enabled) { }
}
