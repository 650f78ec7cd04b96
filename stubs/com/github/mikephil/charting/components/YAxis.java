// Stand-in for MPAndroidChart's (v2) YAxis: the value range (fixed ends, or the data's own) and
// how many labels it shows.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private Float axisMinValue;
    private Float axisMaxValue;
    private int labelCount = 6;

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    public void setAxisMaxValue(float max) {
        axisMaxValue = max;
    }

    /** The fixed bottom, or the given data minimum when none is set. */
    public float getAxisMinimum(float dataMin) {
        return axisMinValue != null ? axisMinValue : dataMin;
    }

    /** The fixed top, or the given data maximum when none is set. */
    public float getAxisMaximum(float dataMax) {
        return axisMaxValue != null ? axisMaxValue : dataMax;
    }

    /** Number of labels, spread evenly from bottom to top (with or without force). */
    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, count);
    }

    public int getLabelCount() {
        return labelCount;
    }
}
