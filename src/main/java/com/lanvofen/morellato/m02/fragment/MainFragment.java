/*
 * Shows the home tab as a list of rows, each opening one screen, plus a row that logs out. A click
 * is matched through two parallel arrays, so adding a row means adding its view id to ROW_IDS and
 * its activity to SCREENS at the same index. Logging out clears the saved auto-login flag and the
 * user session, starts the login screen and then closes the open screens.
 */
package com.lanvofen.morellato.m02.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvano.health.android.BaseFragment;
import com.lanvano.health.android.activity.AboutActivity;
import com.lanvano.health.android.activity.AccountBindActivity;
import com.lanvano.health.android.activity.BloodOxygenActivity;
import com.lanvano.health.android.activity.BloodPressureActivity;
import com.lanvano.health.android.activity.BodyTempActivity;
import com.lanvano.health.android.activity.HeartRateActivity;
import com.lanvano.health.android.activity.LoginActivity;
import com.lanvano.health.android.activity.SleepActivity;
import com.lanvano.health.android.activity.SportActivity;
import com.lanvano.health.android.activity.SportsHistoryActivity;
import com.lanvano.health.android.activity.StepActivity;
import com.lanvano.health.android.activity.SyncThirdListActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.utils.ActivityCollector;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.morellato.m02.App;
import com.lanvofen.morellato.m02.R;

/**
 * The home tab: one row per data screen and per account screen, and log out.
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Row ids and the screens they open, entry i of each belonging together.
     */
    private static final int[] ROW_IDS = {R.id.main_step_tv, R.id.main_sleep_tv, R.id.main_heartrate_tv,
            R.id.main_blood_pressure_tv, R.id.main_blood_oxygen_tv, R.id.main_temperature_tv, R.id.main_sport_tv,
            R.id.main_sports_history_tv, R.id.main_account_bind_tv, R.id.main_sync_third_tv, R.id.main_about_tv};
    /**
     * Must match ROW_IDS in length and order. onClick indexes this array with the position found
     * in ROW_IDS, so a missing entry throws ArrayIndexOutOfBoundsException and a shifted one opens
     * the wrong screen.
     */
    private static final Class<?>[] SCREENS = {StepActivity.class, SleepActivity.class, HeartRateActivity.class,
            BloodPressureActivity.class, BloodOxygenActivity.class, BodyTempActivity.class, SportActivity.class,
            SportsHistoryActivity.class, AccountBindActivity.class, SyncThirdListActivity.class, AboutActivity.class};

    /**
     * A band has been bound once its address is stored; unbinding blanks it again.
     */
    public static boolean isBandDevice() {
        // The address defaults to the empty string, so a key that was never written also counts as
        // no band bound.
        return !TextUtils.isEmpty(Settings.bracelet().getString("key_latst_connected_mac", ""));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // Every id in ROW_IDS must exist in fragment_main; otherwise findViewById returns null and
        // setting the listener throws.
        for (int id : ROW_IDS) {
            view.findViewById(id).setOnClickListener(this);
        }
        view.findViewById(R.id.main_logout_tv).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Logout is tested first because its id is not part of ROW_IDS.
        if (v.getId() == R.id.main_logout_tv) {
            logout();
            return;
        }
        // The search stops at the first matching id; a click on a view not listed here does
        // nothing.
        for (int i = 0; i < ROW_IDS.length; i++) {
            if (v.getId() == ROW_IDS[i]) {
                startActivity(new Intent(getActivity(), SCREENS[i]));
                return;
            }
        }
    }

    /**
     * The steps of BaseActivity.logout(), which the home screen cannot call: it is a fragment
     * activity, not a BaseActivity.
     */
    private void logout() {
        // With auto_login false, HomeActivity sends the next launch straight to the login screen
        // instead of restoring the session.
        SPUtils.setBooleanValue(getActivity(), "auto_login", false);
        UserBean.getInstance().destory();
        // The IoT client is logged out only when it exists, since mHoinIOT can be null here.
        if (App.mHoinIOT != null) {
            App.mHoinIOT.logout();
        }
        startActivity(new Intent(getActivity(), LoginActivity.class));
        // finishAll closes the activities ActivityCollector tracks, the broadcast reaches the
        // screens that listen for that action, and finish closes the home activity that hosts this
        // fragment.
        ActivityCollector.finishAll();
        getActivity().sendBroadcast(new Intent("ferace_action_finish_all_activity"));
        getActivity().finish();
    }
}
