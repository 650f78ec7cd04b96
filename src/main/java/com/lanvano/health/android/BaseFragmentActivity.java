/*
 * Base for fragment-hosting activities. It repeats the duplicate-launcher check, the status bar
 * setup and the title-bar helpers of the plain base activity. switchContent swaps fragments inside
 * one container by hiding and showing them, tracking the visible one in mContent. The finish-all
 * receiver is registered only between onResume and onPause.
 */
package com.lanvano.health.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.githang.statusbar.StatusBarCompat;
import com.lanvano.health.android.utils.DensityUtil;
import com.lanvano.health.android.view.GillsansTextView;
import com.lanvofen.morellato.m02.R;

public class BaseFragmentActivity extends FragmentActivity {
    protected String TAG = this.getClass().getSimpleName();
    protected Context mContext;
    protected FragmentManager mFragmentManager;
    /**
     * The fragment most recently made current by switchContent, or null before the first switch.
     */
    protected Fragment mContent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same duplicate-launch check as the plain base. Returning early leaves mContext and
        // mFragmentManager null for that finishing instance.
        if (!this.isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                Log.e("finish", "finish+++++++++++++++++++++++++++222222222");
                finish();
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(android.R.color.transparent), true);
            StatusBarCompat.setTranslucent(getWindow(), true);
            StatusBarCompat.setLightStatusBar(getWindow(), true);
        }
        mContext = this;
        mFragmentManager = getSupportFragmentManager();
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

    protected void setStatusBarHeight() {
        View statusHeight = findViewById(R.id.status_bar_height_v);
        ViewGroup.LayoutParams params = statusHeight.getLayoutParams();
        params.height = getStatusBarHeight(this);
        statusHeight.setLayoutParams(params);
    }

    /**
     * Status bar height from the platform dimension, or 24dp converted to pixels as a fallback.
     */
    private int getStatusBarHeight(Context context) {
        int statusbarheight = 24;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusbarheight = context.getResources().getDimensionPixelSize(resourceId);
        } else {
            statusbarheight = DensityUtil.dip2px(this, statusbarheight);
        }
        return statusbarheight;
    }

    /**
     * Does nothing when the target is already current. With a non-null from, it hides from and
     * either adds or shows the target, so fragments stay alive and keep their state. With a null
     * from, it only adds the target and hides nothing, which suits the first fragment. Commits run
     * asynchronously.
     */
    public void switchContent(Fragment from, Fragment to, int contarinerId) {
        if (mContent != to) {
            if (from != null) {
                mContent = to;
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                if (!to.isAdded()) { // 先判断是否被add过
                    transaction.hide(from).add(contarinerId, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
                } else {
                    transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
                }
            } else {
                mFragmentManager.beginTransaction().add(contarinerId, to).commit();
                mContent = to;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the receiver is registered at most once at a
        // time. Unlike the plain base, a paused activity misses the finish-all broadcast.
        register();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(receiver);
    }

    private void register() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("ferace_action_finish_all_activity");
        registerReceiver(receiver, mFilter);
    }

    /**
     * Created once per activity and reused on every resume and pause cycle.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("ferace_action_finish_all_activity".equals(action)) {
                finish();
            }
        }
    };


}
