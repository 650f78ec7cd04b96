/*
 * Base Dialog that keeps the Context it was built with, offers short helpers for string and view
 * lookup, and posts show and cancel to the UI thread. The type parameter lets showDialog return
 * the subclass type for chaining. Both posting methods cast the stored context to Activity, so
 * they need an Activity context.
 */
package com.lanvano.health.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvofen.morellato.m02.R;

public abstract class BaseDialog<T extends BaseDialog> extends Dialog {

    protected Context mContext;

    public BaseDialog(Context context) {
        this(context, R.style.dialog_style);
    }

    protected void init(Context context) {
        mContext = context;
    }


    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    protected void initCancelAble() {
    }


    /**
     * Returns null after logging when the lookup throws.
     */
    protected String $Str(int id) {
        try {
            return mContext.getString(id);
        } catch (Exception e) {
            DebugLogger.e("dialog", e.getMessage());
        }
        return null;
    }

    protected <T extends View> T $View(int id) {
        return findViewById(id);
    }

    public void closeDialog() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancel();
            }
        });
    }

    public T showDialog() {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
        // Called on the UI thread, runOnUiThread shows the dialog at once; from any other thread
        // this returns before the dialog is shown.
        return (T) this;
    }


}
