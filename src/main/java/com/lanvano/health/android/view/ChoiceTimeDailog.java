/*
 * Abstract hour-and-minute dialog whose picker is filled from the stored hour and minute. OK
 * closes it and passes the picked values to onChoiceDuration, while Cancel closes it and calls the
 * onCancel hook. initValue may be called before or after showing, because it stores the values
 * and, once the picker exists, applies them as well.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lanvofen.morellato.m02.R;

public abstract class ChoiceTimeDailog extends BaseDialog {

    private TimePicker2 timePicker;
    /**
     * String resource id for the title; 0 keeps the layout's title.
     */
    private int title;
    /**
     * Both stay 0 until initValue is called.
     */
    private int hour;
    private int minute;

    public ChoiceTimeDailog(Context context) {
        super(context, R.style.dialog_style_holo);
    }

    public ChoiceTimeDailog(Context context, int title) {
        super(context, R.style.dialog_style_holo);
        this.title = title;
    }

    public GillsansTextView dialog_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choice_time);

        timePicker = findViewById(R.id.date_picker);
        dialog_title = findViewById(R.id.dialog_title);
        if (title != 0) {
            dialog_title.setText(title);
        }
        // Applies values stored by an initValue call made before the dialog was created.
        initValue(hour, minute);
        findViewById(R.id.dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                onCancel();
            }
        });
        findViewById(R.id.dialog_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                onChoiceDuration(timePicker.getHour(), timePicker.getMinute());
            }
        });
    }

    /**
     * Returns this so the call can be chained before showing.
     */
    public ChoiceTimeDailog initValue(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
        if (timePicker != null) {
            timePicker.setHour(hour);
            timePicker.setMinute(minute);
        }
        return this;
    }

    protected abstract void onChoiceDuration(int hour, int minute);

    protected void onCancel() {
    }
}
