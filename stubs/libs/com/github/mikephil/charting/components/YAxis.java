/*
 * Stand-in for MPAndroidChart 2.x's YAxis (MPAndroidChart is served by no registry here).
 * Own code written from the app's calls: keeps the settings; the stand-in LineChart uses
 * startAtZero for the lower end of the value range.
 */
package com.github.mikephil.charting.components;

public class YAxis {

    public enum AxisDependency { LEFT }

    public enum YAxisLabelPosition { OUTSIDE_CHART }

    private boolean enabled = true;
    private boolean startAtZero = true;
    private boolean drawTopYLabelEntry = true;
    private YAxisLabelPosition position = YAxisLabelPosition.OUTSIDE_CHART;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public void setStartAtZero(boolean startAtZero) { this.startAtZero = startAtZero; }
    public boolean isStartAtZeroEnabled() { return startAtZero; }
    public void setDrawTopYLabelEntry(boolean draw) { this.drawTopYLabelEntry = draw; }
    public void setPosition(YAxisLabelPosition position) { this.position = position; }
}
