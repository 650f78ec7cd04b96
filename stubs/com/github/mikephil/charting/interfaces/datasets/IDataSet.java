// Stand-in for MPAndroidChart's IDataSet: what a chart reads from any data set to draw it, and
// the value-text settings ChartData hands on to its sets.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.Typeface;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

public interface IDataSet<T extends Entry> {
    String getLabel();

    List<T> getYVals();

    int getColor(int index);

    float getYMin();

    float getYMax();

    boolean isDrawValuesEnabled();

    float getValueTextSize();

    void setValueTextSize(float sizeDp);

    int getValueTextColor();

    void setValueTextColor(int color);

    Typeface getValueTypeface();

    ValueFormatter getValueFormatter();

    void setValueFormatter(ValueFormatter formatter);

    void setHighlightEnabled(boolean enabled);
}
