/*
 * Stand-in for MPAndroidChart 2.x's YAxis (MPAndroidChart is served by no registry here).
 * Own code written from the app's calls: the stand-in LineChart draws no axis and uses only
 * startAtZero, for the lower end of the value range; the other settings are accepted only.
 */
package com.github.mikephil.charting.components;

public class YAxis {

    public enum AxisDependency { LEFT }

    public enum YAxisLabelPosition { OUTSIDE_CHART }

    private boolean startAtZero = true;

    public void setEnabled(boolean enabled) { }
    public void setStartAtZero(boolean startAtZero) { this.startAtZero = startAtZero; }
    public boolean isStartAtZeroEnabled() { return startAtZero; }
    public void setDrawTopYLabelEntry(boolean draw) { }
    public void setPosition(YAxisLabelPosition position) { }
}
