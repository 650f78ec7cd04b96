// Stand-in for MPAndroidChart's (v2) BarEntry: a bar at an x index made of stacked values; its
// value is their sum.
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {
    public BarEntry(float[] vals, int xIndex) {
        super(sum(vals), xIndex);
    }

    private static float sum(float[] vals) {
        float sum = 0;
        for (float v : vals) {
            sum += v;
        }
        return sum;
    }
}
