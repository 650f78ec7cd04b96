// Stand-in for MPAndroidChart's (v2) BarLineChartBase: the x and y axes of line and bar charts.
// Lays out the content area left by the axis labels, draws grid background, grid lines, axis
// lines and labels, then lets the subclass draw its data in that area.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Utils;

import java.util.List;
import java.util.Locale;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>>
        extends Chart<T> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawGridBackground = true;

    protected final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float yMin;
    protected float yMax;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
        invalidate();
    }

    // The four gesture settings below have no effect: this stand-in takes no drag or zoom
    // gestures and draws the chart at scale 1.
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleMinima(float scaleX, float scaleY) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    /** Screen x of the given x index inside the content area. */
    protected abstract float xPixel(int xIndex, RectF content, int xCount);

    /** Draws the data sets inside the content area. */
    protected abstract void drawData(Canvas canvas, RectF content);

    protected float yPixel(float value, RectF content) {
        return content.bottom - (value - yMin) / (yMax - yMin) * content.height();
    }

    @Override
    protected void drawChart(Canvas canvas) {
        // Both y axes take their range from the left axis here, whereas the library gives each
        // axis its own range from the data sets that depend on it.
        yMin = axisLeft.getAxisMinimum(mData.getYMin());
        yMax = axisLeft.getAxisMaximum(mData.getYMax());
        if (yMax <= yMin) {
            yMax = yMin + 1;
        }
        float pad = Utils.convertDpToPixel(10f);
        float gap = Utils.convertDpToPixel(5f);

        String[] yLabels = new String[axisLeft.getLabelCount()];
        float yLabelWidth = 0;
        setTextStyle(axisLeft);
        for (int i = 0; i < yLabels.length; i++) {
            // The labels split the range into equal steps (0 to 10 with 3 labels gives 0, 5 and
            // 10), whereas the library rounds its label interval to a tidy step.
            yLabels[i] = format(yMin + (yMax - yMin) * i / (yLabels.length - 1));
            yLabelWidth = Math.max(yLabelWidth, labelPaint.measureText(yLabels[i]));
        }
        setTextStyle(xAxis);
        float xLabelHeight = labelPaint.getFontSpacing();
        boolean xLabels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled();
        boolean xTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        // room for half of the first and last x labels, centred on the content's edges
        float xLabelHalf = 0;
        if (xLabels) {
            for (String label : mData.getXVals()) {
                xLabelHalf = Math.max(xLabelHalf, labelPaint.measureText(label) / 2);
            }
        }
        float left = Math.max(xLabelHalf, showsLabels(axisLeft) ? yLabelWidth + 2 * gap : pad);
        float right = Math.max(xLabelHalf, showsLabels(axisRight) ? yLabelWidth + 2 * gap : pad);
        // room above the highest value for its value text
        float valueRoom = 0;
        for (IDataSet<? extends Entry> set : mData.getDataSets()) {
            if (set.isDrawValuesEnabled()) {
                valueRoom = Math.max(valueRoom, Utils.convertDpToPixel(set.getValueTextSize()) + gap);
            }
        }
        float top = (xLabels && xTop ? xLabelHeight + gap : pad) + valueRoom;
        float bottom = xLabels && !xTop ? xLabelHeight + gap : pad;
        mViewPortHandler.restrainViewPort(left, top, right, bottom, getWidth(), getHeight());
        RectF content = mViewPortHandler.getContentRect();
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        if (drawGridBackground) {
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, linePaint);
        }
        drawYAxis(canvas, content, axisLeft, yLabels, true);
        drawYAxis(canvas, content, axisRight, yLabels, false);
        drawXAxis(canvas, content, xTop);
        drawData(canvas, content);
    }

    private boolean showsLabels(YAxis axis) {
        return axis.isEnabled() && axis.isDrawLabelsEnabled();
    }

    private void setTextStyle(AxisBase axis) {
        labelPaint.setTextSize(Utils.convertDpToPixel(axis.getTextSize()));
        labelPaint.setColor(axis.getTextColor());
        labelPaint.setTypeface(axis.getTypeface());
    }

    private void setLineStyle(AxisBase axis, boolean grid) {
        linePaint.setStyle(Paint.Style.STROKE);
        // The colours and the grid line width are fixed here, whereas the library takes them from
        // the axis's grid colour, grid line width and axis line colour.
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(grid ? Utils.convertDpToPixel(0.5f)
                : Utils.convertDpToPixel(axis.getAxisLineWidth()));
        linePaint.setPathEffect(grid ? axis.getGridDashPathEffect() : null);
    }

    private void drawYAxis(Canvas canvas, RectF content, YAxis axis, String[] labels, boolean leftSide) {
        if (!axis.isEnabled()) {
            return;
        }
        setTextStyle(axis);
        labelPaint.setTextAlign(leftSide ? Paint.Align.RIGHT : Paint.Align.LEFT);
        float gap = Utils.convertDpToPixel(5f);
        float labelX = leftSide ? content.left - gap : content.right + gap;
        for (int i = 0; i < labels.length; i++) {
            float y = yPixel(yMin + (yMax - yMin) * i / (labels.length - 1), content);
            if (axis.isDrawGridLinesEnabled()) {
                setLineStyle(axis, true);
                Path grid = new Path();
                grid.moveTo(content.left, y);
                grid.lineTo(content.right, y);
                canvas.drawPath(grid, linePaint);
            }
            if (axis.isDrawLabelsEnabled()) {
                canvas.drawText(labels[i], labelX, y + labelPaint.getTextSize() / 2.5f, labelPaint);
            }
        }
        setLineStyle(axis, false);
        float x = leftSide ? content.left : content.right;
        canvas.drawLine(x, content.top, x, content.bottom, linePaint);
        linePaint.setPathEffect(null);
    }

    private void drawXAxis(Canvas canvas, RectF content, boolean xTop) {
        if (!xAxis.isEnabled()) {
            return;
        }
        List<String> labels = mData.getXVals();
        int count = labels.size();
        setTextStyle(xAxis);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        int skip = xAxis.getLabelsToSkip();
        if (skip < 0 && count > 0) {
            float widest = 0;
            for (String label : labels) {
                widest = Math.max(widest, labelPaint.measureText(label));
            }
            float spacing = content.width() / count;
            skip = Math.max(0, (int) Math.ceil((widest + Utils.convertDpToPixel(4f)) / spacing) - 1);
        }
        float gap = Utils.convertDpToPixel(4f);
        float labelY = xTop ? content.top - gap : content.bottom + gap + labelPaint.getTextSize();
        for (int i = 0; i < count; i += skip + 1) {
            float x = xPixel(i, content, count);
            if (xAxis.isDrawGridLinesEnabled()) {
                setLineStyle(xAxis, true);
                Path grid = new Path();
                grid.moveTo(x, content.top);
                grid.lineTo(x, content.bottom);
                canvas.drawPath(grid, linePaint);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                canvas.drawText(labels.get(i), x, labelY, labelPaint);
            }
        }
        setLineStyle(xAxis, false);
        float y = xTop ? content.top : content.bottom;
        canvas.drawLine(content.left, y, content.right, y, linePaint);
        linePaint.setPathEffect(null);
    }

    /** Draws an entry's value text (through the set's formatter, if any) centred on x. */
    protected void drawValue(Canvas canvas, IDataSet<?> set, int setIndex, Entry entry, float x, float y) {
        ValueFormatter formatter = set.getValueFormatter();
        String text = formatter != null
                ? formatter.getFormattedValue(entry.getVal(), entry, setIndex, mViewPortHandler)
                : format(entry.getVal());
        if (text == null || text.isEmpty()) {
            return;
        }
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTextSize(Utils.convertDpToPixel(set.getValueTextSize()));
        valuePaint.setColor(set.getValueTextColor());
        valuePaint.setTypeface(set.getValueTypeface());
        canvas.drawText(text, x, y, valuePaint);
    }

    protected static String format(float value) {
        return value == Math.round(value) ? String.valueOf(Math.round(value))
                : String.format(Locale.ENGLISH, "%.1f", value);
    }
}
