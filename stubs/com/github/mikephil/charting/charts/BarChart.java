// Stand-in for MPAndroidChart's (v2) BarChart: draws each bar data set as bars from 0 (or the axis
// bottom) to the entry's value, one slot per x label, with value texts above (or inside) the bars.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;

public class BarChart extends BarLineChartBase<BarData> {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean drawValueAboveBar = true;
    private boolean drawBarShadow;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
        invalidate();
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
        invalidate();
    }

    /** Has no effect: this stand-in draws no touch highlight. */
    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    @Override
    protected float xPixel(int xIndex, RectF content, int xCount) {
        return content.left + (xIndex + 0.5f) * content.width() / Math.max(1, xCount);
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        int xCount = Math.max(1, mData.getXValCount());
        List<IBarDataSet> sets = mData.getDataSets();
        float slot = content.width() / xCount;
        // Each x slot keeps a fixed 10% gap on either side and splits the rest evenly among the
        // sets, whereas the library takes the bar spacing from each set and the group space from
        // the data.
        float barWidth = slot * 0.8f / Math.max(1, sets.size());
        float base = yPixel(Math.max(yMin, Math.min(0, yMax)), content);
        float textGap = Utils.convertDpToPixel(4f);
        barPaint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < sets.size(); s++) {
            IBarDataSet set = sets.get(s);
            List<BarEntry> entries = set.getYVals();
            for (int i = 0; i < entries.size(); i++) {
                BarEntry e = entries.get(i);
                float left = content.left + e.getXIndex() * slot + slot * 0.1f + s * barWidth;
                float right = left + barWidth;
                if (drawBarShadow) {
                    // The shadow colour is fixed here, whereas the library uses each set's bar
                    // shadow colour.
                    barPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(left, content.top, right, content.bottom, barPaint);
                }
                float value = Math.max(yMin, Math.min(yMax, e.getVal()));
                float top = yPixel(value, content);
                barPaint.setColor(set.getColor(i));
                canvas.drawRect(left, Math.min(top, base), right, Math.max(top, base), barPaint);
                if (set.isDrawValuesEnabled()) {
                    float textSize = Utils.convertDpToPixel(set.getValueTextSize());
                    float y = drawValueAboveBar ? Math.min(top, base) - textGap
                            : Math.min(top, base) + textGap + textSize;
                    drawValue(canvas, set, s, e, (left + right) / 2, y);
                }
            }
        }
    }
}
