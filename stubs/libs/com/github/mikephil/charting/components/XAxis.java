/*
 * Stand-in for MPAndroidChart 2.x's XAxis (MPAndroidChart is served by no registry here).
 * Own code written from the app's calls: the stand-in LineChart draws no x axis (the app turns
 * it off everywhere), so these settings are accepted only.
 */
package com.github.mikephil.charting.components;

public class XAxis {

    public enum XAxisPosition { BOTTOM }

    public void setEnabled(boolean enabled) { }
    public void setDrawGridLines(boolean drawGridLines) { }
    public void setGridColor(int gridColor) { }
    public void setPosition(XAxisPosition position) { }
}
