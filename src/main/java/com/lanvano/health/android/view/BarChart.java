/*
 * Draws an hour-slot bar chart: one filled bar per hour, a horizontal axis line and hour labels
 * along the bottom. A press on a bar selects it and is reported to a listener. Callers supply bars
 * with setData and the vertical scale with setMaxYValue. onDraw then paints bars, axis and labels
 * in that order with one shared Paint, and each step sets the paint state it needs. Each bar's
 * rectangle is cached on its DataItem while drawing, and onTouchEvent hit-tests those cached
 * rectangles, so a bar can be selected only after it has been drawn.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.lanvano.health.android.utils.FontCache;
import com.lanvofen.morellato.m02.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BarChart extends View {
    private final String TAG = BarChart.class.getName();
    private OnItemSelectedListener listener;
    /**
     * The item chosen by the last press; an up or cancel clears its selected flag.
     */
    private DataItem selectedItem;
    private boolean isDown;


    public int getXUnit() {
        return unit;
    }

    /**
     * Step between hour labels; with the default 3 and 25 slots, labels fall at hours 0, 3, ...,
     * 24.
     */
    public void setXUnit(int unit) {
        this.unit = unit;
    }


    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;

    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private int selectedColor;

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedColor = getResources().getColor(R.color.red);
        // Replaces the field's initial 20 px, because field initializers run before this body; the
        // value sizes both the label text and the band kept free below the bars.
        textHeigth = dpToPx(10);
        customFont = FontCache.getTypeface("gillsans.ttf", context);
    }

    private int maxXValue = 25;
    private float maxYValue;
    private Paint paint;
    private float textHeigth = 20;
    private float lineHeight = 2;

    Typeface customFont;

    /**
     * Replaces the bars by copying the list's contents; nothing is redrawn until the next draw
     * pass, and each item keeps any rectangle it has already cached.
     */
    public void setData(List<DataItem> items) {
        drawItems.clear();
        drawItems.addAll(items);
    }

    /**
     * The value that fills the whole bar area; a bar's height is its value times the plot height
     * divided by this.
     */
    public void setMaxYValue(int maxYValue) {
        this.maxYValue = maxYValue;
    }

    private List<DataItem> drawItems = new ArrayList<>();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Created on the first draw and reused; each drawing step overwrites the colour, style and
        // stroke it relies on.
        if (paint == null)
            paint = new Paint();
        drawData(canvas);
        drawLine(canvas);
        drawLabels(canvas);
    }

    private void drawLine(Canvas canvas) {
        paint.setColor(getResources().getColor(getxTxtColor()));
        paint.setStrokeWidth(2.0f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        // Spans the full width just above the label band.
        canvas.drawLine(0, getHeight() - textHeigth - lineHeight, getWidth(), getHeight() - textHeigth, paint);
    }

    int unit = 3;

    /**
     * A colour resource id, resolved with getColor at draw time, not a colour value.
     */
    int xTxtColor = R.color.color_chart;

    public int getxTxtColor() {
        return xTxtColor;
    }

    public void setxTxtColor(int xTxtColor) {
        this.xTxtColor = xTxtColor;
    }

    private void drawLabels(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // Example: width 500 and 25 slots give stepX 20, so the label for hour 3 starts at x 60.
        float stepX = width / maxXValue;

        paint.setTextSize(textHeigth);
        paint.setStrokeWidth(0);
        paint.setColor(getResources().getColor(getxTxtColor()));
        paint.setTypeface(customFont);
        for (int i = 0; i < maxXValue; i += getXUnit()) {

            String txt = String.format(Locale.ENGLISH, "%02d:00", i);
            float baseX = i * stepX;
            // Matches only when the step lands on the final slot, as 24 does with step 3; every
            // other label starts at its slot's left edge.
            if (i == maxXValue - 1) {
                // keep the last label inside the view
                Rect textBound = new Rect();
                paint.getTextBounds(txt, 0, txt.length(), textBound);
                baseX = width - textBound.width();
            }
            // The view's bottom edge serves as the text baseline.
            canvas.drawText(txt, baseX, height, paint);
        }

    }

    private void drawData(Canvas canvas) {
        int width = getWidth();
        // Bars stand on the axis, above the label band and the line thickness.
        float maxHeight = getHeight() - textHeigth - lineHeight;
        float itemWidth = (float) width / (float) maxXValue;
        float scale = maxHeight / maxYValue;
        for (DataItem item : drawItems) {
            // A negative value ends the loop, so this bar and every later one in the list are not
            // drawn.
            if (item.value < 0) {
                return;
            }
            if (item.selected) {
                paint.setColor(selectedColor);
            } else {
                paint.setColor(getResources().getColor(R.color.color_line_chart));
            }
            paint.setStyle(Paint.Style.FILL);
            // Example: width 500 gives itemWidth 20; hour 2 spans left 45 to right 60, and the 5
            // px margin leaves a gap on the left.
            float right = (item.hour + 1) * itemWidth;
            float left = right - itemWidth + margin;
            float value = item.value * scale;
            // The rectangle is built only when absent, so a bar keeps the geometry of its first
            // draw; onTouchEvent tests touches against this same object.
            if (item.mRect == null) {
                item.mRect = new RectF(left, maxHeight - value, right, maxHeight);
            }
            canvas.drawRect(item.mRect, paint);
        }
    }

    private int margin = 5;


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the first down selects; further downs are ignored until an up or a cancel. Only the
        // first bar containing the point is selected.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isDown) {
                return true;
            }
            isDown = true;
            for (DataItem item : drawItems) {
                // Items without a cached rectangle have not been drawn yet and cannot be hit.
                if (item.mRect != null && item.mRect.contains(event.getX(), event.getY())) {
                    selectedItem = item;
                    item.selected = true;
                    invalidate();
                    if (listener != null) {
                        listener.onItemSelected(item);
                    }
                    return true;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            isDown = false;
            // Clears the flag and notifies the listener; the selectedItem reference itself is
            // kept.
            if (selectedItem != null) {
                selectedItem.selected = false;
                invalidate();
                if (listener != null) {
                    listener.onItemDisSelected();
                }
            }
        }
        // Returning true keeps this view receiving the rest of the gesture, including the up that
        // clears the selection.
        return true;
    }


    public interface OnItemSelectedListener {
        void onItemSelected(DataItem item);

        void onItemDisSelected();
    }

    /**
     * One hour slot's bar: hour picks the slot, value sets the height, mRect caches the drawn
     * rectangle and selected switches the fill to the selection colour.
     */
    public static class DataItem {
        public int hour;
        public int value;
        public int color;
        public RectF mRect;
        public boolean selected;
    }
}
