package com.lanvano.health.android.view;

import android.app.Dialog;
import android.content.Context;

import com.lanvofen.morellato.m02.R;

/**
 * Plain dialog in the app's dialog style. Callers inflate their own content view and wire its
 * buttons, so this only supplies the theme.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context, R.style.dialog_style);
    }
}
