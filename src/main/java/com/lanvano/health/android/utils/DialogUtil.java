package com.lanvano.health.android.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One progress dialog at a time, shown over an activity while a request runs.
 */
public class DialogUtil {
    private static ProgressDialog progressDialog;

    public static void showProgress(Activity activity, int resId) {
        closeProgress();
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(resId));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog is shown; a dialog whose window is already gone is forgotten.
     */
    public static void closeProgress() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            progressDialog = null;
        }
    }
}
