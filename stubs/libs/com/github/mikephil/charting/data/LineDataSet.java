/*
 * Stand-in for MPAndroidChart 2.x's LineDataSet (MPAndroidChart is served by no registry here).
 * Own code written from the app's calls: the entries of one line and how LineChart draws it.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {

    private final List<Entry> yVals;
    private int color = Color.rgb(140, 234, 255);
    private int fillColor = Color.rgb(140, 234, 255);
    private int fillAlpha = 85;
    private int circleColor = Color.rgb(140, 234, 255);
    private int valueTextColor = Color.BLACK;
    private float lineWidth = 1f;
    private float circleSize = 4f;
    private float valueTextSize = 9f;
    private float cubicIntensity = 0.2f;
    private boolean drawCubic, drawFilled;
    private boolean drawCircles = true;
    private boolean drawValues = true;

    /**
     * The label is dropped because this stub draws no legend; the library's LineDataSet keeps the
     * label and returns it from getLabel().
     */
    public LineDataSet(List<Entry> yVals, String label) {
        this.yVals = yVals == null ? new ArrayList<Entry>() : yVals;
    }

    public List<Entry> getYVals() {
        return yVals;
    }

    public int getEntryCount() {
        return yVals.size();
    }

    public void setColor(int color) { this.color = color; }
    public void setFillColor(int fillColor) { this.fillColor = fillColor; }
    public void setFillAlpha(int fillAlpha) { this.fillAlpha = fillAlpha; }
    public void setCircleColor(int circleColor) { this.circleColor = circleColor; }
    public void setValueTextColor(int valueTextColor) { this.valueTextColor = valueTextColor; }
    public void setLineWidth(float lineWidth) { this.lineWidth = lineWidth; }
    public void setCircleSize(float circleSize) { this.circleSize = circleSize; }
    public void setValueTextSize(float valueTextSize) { this.valueTextSize = valueTextSize; }
    public void setCubicIntensity(float cubicIntensity) { this.cubicIntensity = cubicIntensity; }
    public void setDrawCubic(boolean drawCubic) { this.drawCubic = drawCubic; }
    public void setDrawFilled(boolean drawFilled) { this.drawFilled = drawFilled; }
    public void setDrawCircles(boolean drawCircles) { this.drawCircles = drawCircles; }
    public void setDrawValues(boolean drawValues) { this.drawValues = drawValues; }
    public int getColor() { return color; }
    public int getFillColor() { return fillColor; }
    public int getFillAlpha() { return fillAlpha; }
    public int getCircleColor() { return circleColor; }
    public int getValueTextColor() { return valueTextColor; }
    public float getLineWidth() { return lineWidth; }
    public float getCircleSize() { return circleSize; }
    public float getValueTextSize() { return valueTextSize; }
    public float getCubicIntensity() { return cubicIntensity; }
    public boolean isDrawCubicEnabled() { return drawCubic; }
    public boolean isDrawFilledEnabled() { return drawFilled; }
    public boolean isDrawCirclesEnabled() { return drawCircles; }
    public boolean isDrawValuesEnabled() { return drawValues; }

    /** Nothing is highlighted and there is one value axis: accepted only. */
    public void setHighLightColor(int highLightColor) { }
    public void setAxisDependency(YAxis.AxisDependency dependency) { }
}
