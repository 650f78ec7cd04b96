package com.lanvofen.morellato.m02;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.lanvano.health.android.BaseFragmentActivity;
import com.lanvano.health.android.activity.LoginActivity;
import com.lanvano.health.android.manager.AMLocationManager;
import com.lanvano.health.android.utils.DialogUtil;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.utils.UserTempData;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.morellato.m02.fragment.DeviceFragment;
import com.lanvofen.morellato.m02.fragment.MainFragment;

/**
 * Launcher screen. Two tabs switch between the data list (MainFragment) and the band settings
 * (DeviceFragment); both fragments stay added, so each keeps its state across switches. It restores
 * the session login kept and fetches the user details; without one it opens login, as logout does.
 */
public class HomeActivity extends BaseFragmentActivity implements View.OnClickListener {
    private final int REQUEST_LOCATION = 0x01;
    private final long SCAN_TIMEOUT = 10000;
    private Handler mHandler = new Handler();
    private String[] locationArr = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    private MainFragment mainFragment;
    private DeviceFragment deviceFragment;
    private TextView tvTabMain;
    private TextView tvTabDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseFragmentActivity finishes a duplicate launch before setting up the fragment manager.
        if (isFinishing()) {
            return;
        }
        if (!SPUtils.getBooleanValue(this, "auto_login")) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }
        UserTempData.restoreUserBean(this);
        App.getAPP().getUserDetailInfo();
        setContentView(R.layout.activity_home);
        initTitleBar(R.string.home_tab_main);
        findViewById(R.id.back_btn).setVisibility(View.GONE);
        tvTabMain = findViewById(R.id.home_tab_main_tv);
        tvTabDevice = findViewById(R.id.home_tab_device_tv);
        tvTabMain.setOnClickListener(this);
        tvTabDevice.setOnClickListener(this);
        mainFragment = new MainFragment();
        deviceFragment = new DeviceFragment();
        // After a recreation the fragment manager has put back the fragments it had; use those.
        for (Fragment fragment : mFragmentManager.getFragments()) {
            if (fragment instanceof MainFragment) {
                mainFragment = (MainFragment) fragment;
            } else if (fragment instanceof DeviceFragment) {
                deviceFragment = (DeviceFragment) fragment;
            }
            if (!fragment.isHidden()) {
                mContent = fragment;
            }
        }
        showTab(mContent != null ? mContent : mainFragment);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.home_tab_main_tv) {
            showTab(mainFragment);
        } else if (v.getId() == R.id.home_tab_device_tv) {
            showTab(deviceFragment);
        }
    }

    private void showTab(Fragment to) {
        switchContent(mContent, to, R.id.home_content_fl);
        boolean isMain = to == mainFragment;
        ((TextView) findViewById(R.id.title_tv)).setText(isMain ? R.string.home_tab_main : R.string.home_tab_device);
        tvTabMain.setSelected(isMain);
        tvTabDevice.setSelected(!isMain);
    }

    /**
     * Asks for location (needed to scan for bands) and, once it is granted, finds a band and
     * connects to it. The connection is reported to DeviceFragment through onBonded and the
     * EventBus connection events.
     */
    public void requstLocationPermissions2() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String perm : locationArr) {
                if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, locationArr, REQUEST_LOCATION);
                    return;
                }
            }
        }
        connectBand();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_LOCATION) {
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.showShort(this, R.string.home_location_denied);
                return;
            }
        }
        if (grantResults.length > 0) {
            AMLocationManager.startLocation(this);
            connectBand();
        }
    }

    /**
     * BraceletManager connects to the first band the scan finds. The progress is closed by
     * DeviceFragment.onBonded, or here when no band has connected within SCAN_TIMEOUT.
     */
    private void connectBand() {
        if (!BraceletManager.getManager().scanAndConnect()) {
            ToastUtils.showShort(this, R.string.home_band_not_found);
            return;
        }
        DialogUtil.showProgress(this, R.string.home_searching_band);
        mHandler.removeCallbacks(scanTimeout);
        mHandler.postDelayed(scanTimeout, SCAN_TIMEOUT);
    }

    private Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            if (!BraceletManager.getManager().isConnected()) {
                DialogUtil.closeProgress();
                ToastUtils.showShort(HomeActivity.this, R.string.home_band_not_found);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(scanTimeout);
    }
}
