/*
 * Builds a 24-hour time picker from two NumberPicker wheels placed side by side, hour first and
 * minute second, both set up by addWheel. The getters and setters read and write the wheel values
 * directly, with no conversion.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Locale;

/**
 * 24-hour time picker: an hour wheel (00-23) beside a minute wheel (00-59), both wrapping around.
 */
public class TimePicker2 extends LinearLayout {
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;

    public TimePicker2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Order matters here: addWheel appends each wheel to this layout, so the hour wheel is
        // added first and sits on the left.
        hourPicker = addWheel(context, 23);
        minutePicker = addWheel(context, 59);
    }

    private NumberPicker addWheel(Context context, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Pads to two digits, so 7 shows as "07". Locale.ENGLISH keeps Western digits
                // whatever the device locale.
                return String.format(Locale.ENGLISH, "%02d", value);
            }
        });
        // Keeps focus away from the wheel's inner text field, so the value is scrolled rather than
        // typed.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // A width of 0 with weight 1 gives each wheel an equal share of the row.
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public int getHour() {
        return hourPicker.getValue();
    }

    /**
     * Values outside 0-23 are pinned to the nearest end by the wheel.
     */
    public void setHour(int hour) {
        hourPicker.setValue(hour);
    }

    public int getMinute() {
        return minutePicker.getValue();
    }

    public void setMinute(int minute) {
        minutePicker.setValue(minute);
    }
}
