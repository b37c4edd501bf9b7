/*
 * Stand-in for MPAndroidChart 2.x's LineData (MPAndroidChart is served by no registry here).
 * Own code written from the app's calls: the x labels and the data sets of a LineChart.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData {

    private final List<String> xVals;
    private final List<LineDataSet> dataSets = new ArrayList<LineDataSet>();

    public LineData(List<String> xVals, LineDataSet dataSet) {
        this.xVals = xVals;
        dataSets.add(dataSet);
    }

    public int getXValCount() {
        return xVals.size();
    }

    public void addXValue(String xVal) {
        xVals.add(xVal);
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    /** The data set at index, or null when there is none. */
    public LineDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    public void addDataSet(LineDataSet dataSet) {
        dataSets.add(dataSet);
    }

    public void addEntry(Entry entry, int dataSetIndex) {
        dataSets.get(dataSetIndex).getYVals().add(entry);
    }
}
