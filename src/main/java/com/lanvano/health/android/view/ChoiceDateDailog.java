/*
 * Abstract date-picking dialog. On creation it loads a layout with a date picker, an optional
 * title and two buttons, then calls initValue so a subclass can preset the picker. OK closes the
 * dialog and passes the picker's year, month and day strings to onChoiceDuration. Cancel closes it
 * and calls onCancel, which does nothing unless overridden.
 */
package com.lanvano.health.android.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.lanvofen.morellato.m02.R;

public abstract class ChoiceDateDailog extends BaseDialog {

    public DatePicker datePicker;
    private GillsansTextView dialog_title;
    private int title;

    public ChoiceDateDailog(Context context) {
        super(context, R.style.dialog_style_holo);
    }

    public ChoiceDateDailog(Context context, int title) {
        super(context, R.style.dialog_style_holo);
        this.title = title;
    }

    protected ChoiceDateDailog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choice_date);

        datePicker = findViewById(R.id.date_picker);
        dialog_title = findViewById(R.id.dialog_title);
        // A title of 0 keeps the layout's own title text.
        if (title != 0) {
            dialog_title.setText(title);
        }
        // Runs after datePicker has been found and before the buttons are wired, so overrides can
        // preset the picker.
        initValue();
        findViewById(R.id.dialog_cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                // This is the subclass hook of this class, called after the dialog has closed.
                onCancel();
            }
        });
        findViewById(R.id.dialog_ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
                onChoiceDuration(datePicker.getYearString(), datePicker.getMonthString(), datePicker.getDayString());
            }
        });
    }

    protected void initValue() {
    }

    protected abstract void onChoiceDuration(String year, String month, String day);

    protected void onCancel() {
    }
}
