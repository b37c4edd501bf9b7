/*
 * Stand-in for MPAndroidChart 2.x's LineChart (MPAndroidChart is served by no registry here).
 * Own code written from the app's calls: a plain View that keeps the data and settings it is
 * given and draws each data set as a line (cubic if asked, filled if asked) over the visible
 * x window, with the description in a corner; no gestures, zoom, animation, axes or legend.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class LineChart extends View {

    private LineData data;
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private String description = "";
    private String noDataText = "No chart data available.";
    private String noDataTextDescription;
    private int descriptionColor = Color.BLACK;
    private int borderColor = Color.BLACK;
    private boolean drawGridBackground = true;
    private boolean drawBorders;
    /** Width of the visible x window in x indexes (0: all), and its left end. */
    private float visibleXRange;
    private float lowestVisibleX;
    /** Largest visible span of values (0: no limit). */
    private float visibleYRange;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /**
     * Only a redraw is needed here, because onDraw works out the ranges from the data every time;
     * the library's notifyDataSetChanged recalculates without redrawing, so there the app also has
     * to call invalidate().
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    public Legend getLegend() { return legend; }
    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }

    public void setDescription(String description) { this.description = description; }
    public void setDescriptionColor(int color) { this.descriptionColor = color; }
    public void setNoDataText(String text) { this.noDataText = text; invalidate(); }
    public void setNoDataTextDescription(String text) { this.noDataTextDescription = text; }
    public void setBorderColor(int color) { this.borderColor = color; }
    public void setDrawBorders(boolean draw) { this.drawBorders = draw; }
    public void setDrawGridBackground(boolean draw) { this.drawGridBackground = draw; }

    /** Gestures and zoom are not part of this stand-in: these settings are accepted only. */
    public void setTouchEnabled(boolean enabled) { }
    public void setDragEnabled(boolean enabled) { }
    public void setScaleEnabled(boolean enabled) { }
    public void setPinchZoom(boolean enabled) { }
    public void setScaleMinima(float scaleX, float scaleY) { }

    /** No animation: the chart shows its data at once. */
    public void animateX(int durationMillis) { invalidate(); }
    public void animateY(int durationMillis) { invalidate(); }
    public void animateXY(int durationMillisX, int durationMillisY) { invalidate(); }

    public void setVisibleXRangeMaximum(float range) { this.visibleXRange = range; invalidate(); }

    /**
     * The axis argument is ignored, and the one stored range caps the values of every data set by
     * keeping the low end and cutting off the top; the library instead limits how far the given
     * axis can zoom out.
     */
    public void setVisibleYRangeMaximum(float range, YAxis.AxisDependency axis) {
        this.visibleYRange = range;
        invalidate();
    }

    public void moveViewToX(float xIndex) { this.lowestVisibleX = xIndex; invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float w = getWidth(), h = getHeight(), pad = 8 * density;
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(0, 0, w, h, paint);
        }
        // The x and value ranges over all entries
        int count = 0;
        float yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (int i = 0; data != null && i < data.getDataSetCount(); i++) {
            for (Entry e : data.getDataSetByIndex(i).getYVals()) {
                count = Math.max(count, e.getXIndex() + 1);
                yMin = Math.min(yMin, e.getVal());
                yMax = Math.max(yMax, e.getVal());
            }
        }
        paint.setStyle(Paint.Style.FILL);
        if (count == 0) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(12 * density);
            canvas.drawText(noDataText == null ? "" : noDataText, w / 2, h / 2, paint);
            if (noDataTextDescription != null) {
                canvas.drawText(noDataTextDescription, w / 2, h / 2 + 16 * density, paint);
            }
            return;
        }
        count = Math.max(count, data.getXValCount());
        float xRange = visibleXRange > 0 ? visibleXRange : Math.max(count - 1, 1);
        float xMin = Math.max(0, Math.min(lowestVisibleX, count - 1 - xRange));
        // Only the left axis's startAtZero setting is read, and it applies to every data set, so
        // calling setStartAtZero on the right axis changes nothing here; in the library, each axis
        // applies its own setting to the data sets that depend on it.
        if (axisLeft.isStartAtZeroEnabled()) {
            yMin = Math.min(0, yMin);
        }
        if (visibleYRange > 0 && yMax - yMin > visibleYRange) {
            yMax = yMin + visibleYRange;
        }
        if (yMax <= yMin) {
            yMax = yMin + 1;
        }
        float left = pad, top = pad, right = w - pad, bottom = h - pad;
        for (int i = 0; i < data.getDataSetCount(); i++) {
            LineDataSet set = data.getDataSetByIndex(i);
            List<Entry> entries = set.getYVals();
            if (entries.isEmpty()) {
                continue;
            }
            float[] xs = new float[entries.size()], ys = new float[entries.size()];
            Path line = new Path();
            for (int j = 0; j < entries.size(); j++) {
                Entry e = entries.get(j);
                xs[j] = left + (e.getXIndex() - xMin) / xRange * (right - left);
                ys[j] = bottom - (e.getVal() - yMin) / (yMax - yMin) * (bottom - top);
                if (j == 0) {
                    line.moveTo(xs[j], ys[j]);
                } else if (set.isDrawCubicEnabled()) {
                    float dx = (xs[j] - xs[j - 1]) * set.getCubicIntensity();
                    line.cubicTo(xs[j - 1] + dx, ys[j - 1], xs[j] - dx, ys[j], xs[j], ys[j]);
                } else {
                    line.lineTo(xs[j], ys[j]);
                }
            }
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                fill.lineTo(xs[xs.length - 1], bottom);
                fill.lineTo(xs[0], bottom);
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(set.getValueTextSize() * density);
            for (int j = 0; j < xs.length; j++) {
                if (set.isDrawCirclesEnabled()) {
                    paint.setColor(set.getCircleColor());
                    canvas.drawCircle(xs[j], ys[j], set.getCircleSize() * density / 2, paint);
                }
                if (set.isDrawValuesEnabled()) {
                    float v = entries.get(j).getVal();
                    paint.setColor(set.getValueTextColor());
                    canvas.drawText(v == (int) v ? String.valueOf((int) v) : String.valueOf(v),
                            xs[j], ys[j] - 4 * density, paint);
                }
            }
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(borderColor);
            canvas.drawRect(left, top, right, bottom, paint);
        }
        if (description != null && description.length() > 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(descriptionColor);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(9 * density);
            canvas.drawText(description, right, bottom, paint);
        }
    }
}
