package com.lanvano.health.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.mltcode.blecorelib.bean.Sleep;
import com.android.mltcode.blecorelib.mode.SleepMode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanvano.health.android.database.SleepRowItem;
import com.lanvofen.morellato.m02.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One night's sleep as a strip of segments from the row's start time (left edge) to its end time
 * (right edge). Deep sleep fills the full height, light sleep two thirds and wake one third.
 * Touching a segment selects it and reports its start and end in minutes since midnight.
 */
public class SleepProgressBar extends View {
    private OnItemSelectedListener listener;
    private List<DrawItem> drawItems = new ArrayList<>();
    private DrawItem selectedItem;
    private int startTime;
    private int totalMinutes;
    private Paint paint = new Paint();
    private RectF rect = new RectF();
    private int selectedColor;
    private int deepColor = Color.parseColor("#27a1a2");
    private int lightColor = Color.parseColor("#47caaa");
    private int wakeColor = Color.parseColor("#f5a623");

    public SleepProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedColor = getResources().getColor(R.color.red);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the row's detail, a JSON list of sleep segments, and redraws. A row without detail
     * shows an empty strip.
     */
    public void setProgress(SleepRowItem item) {
        drawItems.clear();
        selectedItem = null;
        startTime = item.getStartTime();
        totalMinutes = offset(item.getEndTime());
        if (!TextUtils.isEmpty(item.getDetail())) {
            List<Sleep> sleeps = new Gson().fromJson(item.getDetail(), new TypeToken<List<Sleep>>() {
            }.getType());
            for (Sleep sleep : sleeps) {
                DrawItem drawItem = new DrawItem();
                drawItem.start = sleep.getStartTimestamps();
                drawItem.end = sleep.getEndTimestamps();
                drawItem.mode = sleep.getMode();
                drawItems.add(drawItem);
            }
        }
        invalidate();
    }

    /**
     * A segment ending at the very end of the night has offset 0 after wrapping; it is taken as
     * the full length instead.
     */
    private int endOffset(DrawItem item) {
        int end = offset(item.end);
        return end == 0 ? totalMinutes : end;
    }

    /**
     * Minutes from the start time to the given minute of the day. Nights cross midnight, so with
     * a start of 1380 (23:00) the minute 60 (01:00) lies 120 minutes in.
     */
    private int offset(int minute) {
        return (minute - startTime + 24 * 60) % (24 * 60);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (totalMinutes <= 0) {
            return;
        }
        float scale = (float) getWidth() / totalMinutes;
        float height = getHeight();
        for (DrawItem item : drawItems) {
            float top;
            if (item.mode == SleepMode.DEEP) {
                top = 0;
                paint.setColor(deepColor);
            } else if (item.mode == SleepMode.LIGHT) {
                top = height / 3;
                paint.setColor(lightColor);
            } else {
                top = height * 2 / 3;
                paint.setColor(wakeColor);
            }
            if (item == selectedItem) {
                paint.setColor(selectedColor);
            }
            rect.set(offset(item.start) * scale, top, endOffset(item) * scale, height);
            canvas.drawRect(rect, paint);
        }
    }

    /**
     * A down selects the first segment under the touch by its horizontal position, turned
     * into minutes of the night; the up releases it. Every touch is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float minute = totalMinutes * event.getX() / getWidth();
            for (DrawItem item : drawItems) {
                if (minute >= offset(item.start) && minute < endOffset(item)) {
                    selectedItem = item;
                    invalidate();
                    if (listener != null) {
                        listener.onItemSelected(item.start, item.end);
                    }
                    return true;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (selectedItem != null) {
                selectedItem = null;
                invalidate();
                if (listener != null) {
                    listener.onItemDisSelected();
                }
            }
        }
        return true;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int start, int end);

        void onItemDisSelected();
    }

    private static class DrawItem {
        int start;
        int end;
        SleepMode mode;
    }
}
