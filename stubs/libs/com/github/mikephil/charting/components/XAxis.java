/*
 * Stand-in for MPAndroidChart 2.x's XAxis (MPAndroidChart is served by no registry here).
 * Own code written from the app's calls: keeps the settings; the stand-in LineChart draws no x
 * axis (the app turns it off everywhere).
 */
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class XAxis {

    public enum XAxisPosition { BOTTOM }

    private boolean enabled = true;
    private boolean drawGridLines = true;
    private int gridColor = Color.GRAY;
    private XAxisPosition position = XAxisPosition.BOTTOM;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setDrawGridLines(boolean drawGridLines) { this.drawGridLines = drawGridLines; }
    public void setGridColor(int gridColor) { this.gridColor = gridColor; }
    public void setPosition(XAxisPosition position) { this.position = position; }
}
