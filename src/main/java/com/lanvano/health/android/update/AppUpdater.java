/*
 * Checks the app's version once when asked, through a singleton. On any HTTP success it records
 * today's date, then parses the JSON reply. When the server's versionCode is above this build's,
 * it shows a dialog that opens the download address. Otherwise it can show a toast saying the app
 * is up to date.
 */
package com.lanvano.health.android.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.utils.DateUtils;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.view.CustomDialog;
import com.lanvano.health.android.view.GillsansTextView;
import com.lanvofen.morellato.m02.App;
import com.lanvofen.morellato.m02.BuildConfig;
import com.lanvofen.morellato.m02.R;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the app's latest version and offers it when it is newer than this build.
 * The day of each answered check is kept under "key_last_check_upgrade", which App compares to
 * ask once a day.
 */
public class AppUpdater {
    private static AppUpdater appUpdater;

    /**
     * Created on first use. The class holds no state of its own beyond this instance.
     */
    public static synchronized AppUpdater getAppUpdater() {
        if (appUpdater == null) {
            appUpdater = new AppUpdater();
        }
        return appUpdater;
    }

    /**
     * With showToast, an app that is already the newest is told so. Without an activity to show
     * it on, a newer version is not offered.
     */
    public void checkUpGrade(final Activity activity, final boolean showToast) {
        // The package name tells the server which app's version to report.
        NetWorkManager.getInstance().queryAppVersion(App.getAPP().getPackageName(), new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                // The day is written before the reply is parsed, so even a reply that cannot be
                // used counts as today's check.
                Settings.bracelet().putString("key_last_check_upgrade", DateUtils.getSystemDataATime());
                try {
                    JSONObject jsonObject = new JSONObject((String) o);
                    boolean isNew = false;
                    // optString also turns a numeric retCode 0 into "0", so either form of the
                    // value passes.
                    if ("0".equals(jsonObject.optString("retCode"))) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // optInt gives 0 when versionCode is missing, so no dialog appears. With
                        // 42 from the server and 41 in this build, the dialog is offered.
                        if (data.optInt("versionCode") > BuildConfig.VERSION_CODE) {
                            isNew = showUpdateDialog(activity, data.optString("versionName"), data.optString("url"));
                        }
                    }
                    // Without showToast, an app that is already the newest shows nothing.
                    if (!isNew && showToast) {
                        ToastUtils.showShort(App.getAPP(), R.string.app_version_newest);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ServerError serverError) {

            }
        });
    }

    private boolean showUpdateDialog(final Activity activity, String versionName, final String url) {
        // An activity that is null or finishing cannot host a dialog, so nothing is offered and
        // false is returned.
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_message, null);
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.setContentView(view);
        view.findViewById(R.id.dialog_title_layout).setVisibility(View.VISIBLE);
        GillsansTextView title = view.findViewById(R.id.dialog_title);
        GillsansTextView msg = view.findViewById(R.id.dialog_msg);
        title.setText(R.string.app_version_new);
        msg.setText(activity.getString(R.string.app_version_new_msg, versionName));
        Button cancelBtn = view.findViewById(R.id.dialog_cancel_btn);
        cancelBtn.setText(R.string.next_todo);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button okBtn = view.findViewById(R.id.dialog_ok_btn);
        okBtn.setText(R.string.update_now);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download address is opened by whatever app handles ACTION_VIEW for it.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                dialog.dismiss();
            }
        });
        // Tapping outside does not close the dialog, so the user has to pick one of the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return true;
    }
}
