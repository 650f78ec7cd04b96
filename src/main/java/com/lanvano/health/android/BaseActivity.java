/*
 * Base for plain activities. On creation it closes a duplicate launcher start, records the
 * activity name, registers a receiver that finishes the activity on the finish-all broadcast, and
 * makes the status bar transparent with dark icons on API 23 and later. Title-bar helpers expect
 * the layout to contain title_tv, back_btn and status_bar_height_v. logout clears login state,
 * opens LoginActivity and tears down the other screens.
 */
package com.lanvano.health.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.githang.statusbar.StatusBarCompat;
import com.lanvano.health.android.activity.LoginActivity;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.utils.ActivityCollector;
import com.lanvano.health.android.utils.DensityUtil;
import com.lanvano.health.android.utils.DialogUtil;
import com.lanvano.health.android.view.GillsansTextView;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.morellato.m02.App;
import com.lanvofen.morellato.m02.R;

public class BaseActivity extends Activity {
    protected String TAG = this.getClass().getSimpleName();
    /**
     * 当前activity的名字
     */
    public static String ACTIVITY_NAME = "";
    protected Context mContext;
    BroadcastReceiver mFinishAllReceive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ACTIVITY_NAME = this.getClass().getSimpleName();
        // A launcher intent reaching an activity that is not the task root means the app is
        // already running. Finishing returns the user to the existing task. The early return skips
        // register, so mFinishAllReceive stays null and onDestroy skips unregistering.
        if (!this.isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        mContext = this;
        //注册关闭自己的广播
        register();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(android.R.color.transparent), true);
            StatusBarCompat.setTranslucent(getWindow(), true);
            StatusBarCompat.setLightStatusBar(getWindow(), true);
        }
    }

    protected void initTitleBar(int title) {
        initTitleBar(getString(title));
    }

    protected void initTitleBar(String title) {
        initTitleBar(title, null);
    }

    protected void initTitleBar(int title, View.OnClickListener listener) {
        initTitleBar(getString(title), listener);
    }

    /**
     * Must run after setContentView with the title views present. A null listener makes the back
     * button simply finish the activity.
     */
    protected void initTitleBar(String title, View.OnClickListener listener) {
        GillsansTextView tvTitle = findViewById(R.id.title_tv);
        tvTitle.setText(title);
        setStatusBarHeight();
        if (listener != null) {
            findViewById(R.id.back_btn).setOnClickListener(listener);
        } else {
            findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * 设置返回键的显示或隐藏
     */
    protected void hideOrShowBackbtn(boolean isHide) {
        View imageView = findViewById(R.id.back_btn);
        imageView.setVisibility(isHide ? View.GONE : View.VISIBLE);
    }

    /**
     * Sizes a spacer view to the status bar height, so content starts below the translucent bar.
     */
    protected void setStatusBarHeight() {
        View statusHeight = findViewById(R.id.status_bar_height_v);
        ViewGroup.LayoutParams params = statusHeight.getLayoutParams();
        params.height = getStatusBarHeight(this);
        statusHeight.setLayoutParams(params);
    }


    /**
     * The right view is shown only when rightlistener is non-null. A settingsIcon of -1 keeps the
     * text; any other value clears the text and uses the drawable as the view's background. Unlike
     * initTitleBar, this does not size the status bar spacer.
     */
    protected void initTitleBarLeftAndRight(String title, String settings, View.OnClickListener leftlistener, View.OnClickListener rightlistener, int settingsIcon) {
        GillsansTextView tvTitle = findViewById(R.id.title_tv);
        GillsansTextView tvSettings = findViewById(R.id.menu_btn);

        tvTitle.setText(title);
        tvSettings.setText(settings);
        if (leftlistener != null) {
            findViewById(R.id.back_btn).setOnClickListener(leftlistener);
        } else {
            findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }


        if (rightlistener != null) {
            tvSettings.setVisibility(View.VISIBLE);
            tvSettings.setTextColor(Color.WHITE);
            tvSettings.setOnClickListener(rightlistener);
        } else {
            tvSettings.setVisibility(View.GONE);
        }

        if (settingsIcon != -1) {
            tvSettings.setText(null);
            Drawable drawable = ContextCompat.getDrawable(this, settingsIcon);
            tvSettings.setBackground(drawable);
        }


    }


    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Null when onCreate returned early, in which case there is nothing to unregister.
        if (mFinishAllReceive != null) {
            unregisterReceiver(mFinishAllReceive);
        }
        ACTIVITY_NAME = "";
        DialogUtil.closeProgress();
    }


    /**
     * Turns off auto-login, drops the cached user and logs out of App.mHoinIOT when it exists,
     * then opens LoginActivity. Afterwards, ActivityCollector.finishAll runs and the finish-all
     * broadcast is sent, reaching activities that registered for that action, before this activity
     * finishes itself.
     */
    protected void logout() {

        SPUtils.setBooleanValue(mContext, "auto_login", false);
        UserBean.getInstance().destory();
        if (App.mHoinIOT != null) {
            App.mHoinIOT.logout();
        }
        startActivity(new Intent(mContext, LoginActivity.class));
        ActivityCollector.finishAll();
        //发送关闭所有activity广播
        Intent intent = new Intent("ferace_action_finish_all_activity");
        sendBroadcast(intent);
        finish();
    }

    /**
     * Registered from onCreate until onDestroy, so activities in the background also finish on the
     * broadcast.
     */
    private void register() {
        mFinishAllReceive = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("ferace_action_finish_all_activity".equals(action)) {
                    finish();
                }
            }
        };
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("ferace_action_finish_all_activity");
        registerReceiver(mFinishAllReceive, mFilter);
    }


    /**
     * 获得状态栏高度
     */
    public int getStatusBarHeight(Context context) {
        int result = 24;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        } else {
            result = DensityUtil.dip2px(this, result);
        }
        return result;
    }
}
