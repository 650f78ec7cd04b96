package com.lanvano.health.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.lanvano.health.android.utils.FontCache;
import com.lanvofen.morellato.m02.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Hourly range chart: one column per hour slot, each drawn as a bar from the hour's lowest to its
 * highest reading, above a baseline and "HH:00" labels in a strip of textHeigth at the bottom. The
 * vertical scale follows the highest value in the data.
 */
public class HeartrateChart extends View {
    private int maxXValue = 25;
    private int unit = 3;
    private float textHeigth;
    private float lineHeight = 2;
    private int margin = 5;
    private Paint paint = new Paint();
    private Typeface customFont;

    private List<DataItem> drawItems = new ArrayList<>();

    public HeartrateChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textHeigth = dpToPx(10);
        customFont = FontCache.getTypeface("gillsans.ttf", context);
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Copies the items and redraws. An empty list leaves only the baseline and the labels.
     */
    public void setData(List<DataItem> items) {
        drawItems.clear();
        drawItems.addAll(items);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawData(canvas);
        drawLine(canvas);
        drawLabels(canvas);
    }

    private void drawData(Canvas canvas) {
        int maxYValue = 0;
        for (DataItem item : drawItems) {
            if (item.maxValue > maxYValue) {
                maxYValue = item.maxValue;
            }
        }
        if (maxYValue <= 0) {
            return;
        }
        float maxHeight = getHeight() - textHeigth - lineHeight;
        // The top tenth is left free so the highest bar does not touch the edge. With height 110,
        // textHeigth 8 and a highest value of 150, a 60-90 range spans y 46 to 64.
        float scale = maxHeight * 0.9f / maxYValue;
        float itemWidth = (float) getWidth() / (float) maxXValue;
        paint.setColor(getResources().getColor(R.color.color_line_chart));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        for (DataItem item : drawItems) {
            float right = (item.hour + 1) * itemWidth;
            float left = right - itemWidth + margin;
            float top = maxHeight - item.maxValue * scale;
            float bottom = maxHeight - item.minValue * scale;
            // A single reading (min equal to max) still shows as a short bar.
            if (bottom - top < lineHeight * 2) {
                top = bottom - lineHeight * 2;
            }
            canvas.drawRoundRect(new RectF(left, top, right, bottom), margin, margin, paint);
        }
    }

    private void drawLine(Canvas canvas) {
        paint.setColor(getResources().getColor(R.color.color_chart));
        paint.setStrokeWidth(2.0f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        canvas.drawLine(0, getHeight() - textHeigth - lineHeight, getWidth(), getHeight() - textHeigth - lineHeight, paint);
    }

    private void drawLabels(Canvas canvas) {
        float width = getWidth();
        float stepX = width / maxXValue;
        paint.setTextSize(textHeigth);
        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.color_chart));
        paint.setTypeface(customFont);
        // Every unit hours from 00:00; the 24:00 label is right-aligned against the edge.
        for (int i = 0; i < maxXValue; i += unit) {
            String txt = String.format(Locale.ENGLISH, "%02d:00", i);
            float baseX = i * stepX;
            if (i == maxXValue - 1) {
                Rect textBound = new Rect();
                paint.getTextBounds(txt, 0, txt.length(), textBound);
                baseX = width - textBound.width();
            }
            canvas.drawText(txt, baseX, getHeight(), paint);
        }
    }

    /**
     * One hour of readings: the slot it is drawn in and its lowest and highest value.
     */
    public static class DataItem {
        public int hour;
        public int maxValue;
        public int minValue;
    }
}
