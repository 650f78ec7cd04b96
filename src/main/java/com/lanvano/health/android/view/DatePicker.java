package com.lanvano.health.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Year, month and day wheels, starting at today. Years run from 1900 to the current year, and the
 * day wheel follows the length of the chosen month (29 days for February 2024, 28 for 2023).
 */
public class DatePicker extends LinearLayout {
    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        Calendar today = Calendar.getInstance();
        yearPicker = addWheel(context, 1900, today.get(Calendar.YEAR), "%04d");
        monthPicker = addWheel(context, 1, 12, "%02d");
        dayPicker = addWheel(context, 1, 31, "%02d");
        yearPicker.setValue(today.get(Calendar.YEAR));
        monthPicker.setValue(today.get(Calendar.MONTH) + 1);
        NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDays();
            }
        };
        yearPicker.setOnValueChangedListener(listener);
        monthPicker.setOnValueChangedListener(listener);
        updateDays();
        dayPicker.setValue(today.get(Calendar.DAY_OF_MONTH));
    }

    private NumberPicker addWheel(Context context, int min, int max, final String format) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.ENGLISH, format, value);
            }
        });
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /**
     * Limits the day wheel to the chosen month; a day past the new end moves to the last day.
     */
    private void updateDays() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        dayPicker.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    /**
     * Four digits, e.g. "2024", so the parts join into the stored yyyy-MM-dd date text.
     */
    public String getYearString() {
        return String.format(Locale.ENGLISH, "%04d", yearPicker.getValue());
    }

    /**
     * Two digits, e.g. "03" for March.
     */
    public String getMonthString() {
        return String.format(Locale.ENGLISH, "%02d", monthPicker.getValue());
    }

    public String getDayString() {
        return String.format(Locale.ENGLISH, "%02d", dayPicker.getValue());
    }
}
