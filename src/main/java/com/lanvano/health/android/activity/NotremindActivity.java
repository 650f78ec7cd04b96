/*
 * Lets the user edit a do-not-disturb period for the connected bracelet: a start time, an end time
 * and an on/off switch, all held in one NotRemind object. onCreate loads that object from the
 * bracelet settings store under "key_notremind", or builds a default, and shows it. onClick then
 * handles taps on the rows. Each edit runs only when a command sender exists, and always in the
 * same order: change the shared object, send the whole object to the bracelet, refresh the label,
 * then save it back under the same key.
 */
package com.lanvano.health.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.android.mltcode.blecorelib.bean.NotRemind;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.view.ChoiceTimeDailog;
import com.lanvano.health.android.view.GillsansTextView;
import com.lanvofen.morellato.m02.R;

import java.util.Locale;

/**
 * 勿扰模式
 *
 */

public class NotremindActivity extends BaseActivity implements View.OnClickListener {
    private GillsansTextView tvStartTime;
    private GillsansTextView tvEndTime;
    private CheckBox switchNotRemind;
    /**
     * Overlay that is visible while the mode is off and hidden while it is on. It is registered
     * with this listener, but its id matches no case in onClick, so a tap on it does nothing.
     */
    private View mask_v;
    /**
     * Single model shared by both time dialogs and the switch. Every edit changes this instance
     * and re-sends all of it.
     */
    private NotRemind notRemind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notremind);
        initTitleBar(R.string.settings_notremind);
        switchNotRemind = findViewById(R.id.notremind_switch);
        tvStartTime = findViewById(R.id.start_time_tv);
        tvEndTime = findViewById(R.id.end_time_tv);
        mask_v = findViewById(R.id.mask_v);
        mask_v.setOnClickListener(this);

        notRemind = (NotRemind) Settings.bracelet().getObject("key_notremind");
        if (notRemind != null) {
            switchNotRemind.setChecked(notRemind.getOpened() == SwithMode.ON);
        } else {
            // With nothing stored, a fresh object is used with its end hour set to 23; the other
            // fields keep whatever NotRemind starts with.
            notRemind = new NotRemind();
            notRemind.setEndHour(23);
        }
        mask_v.setVisibility(notRemind.getOpened() == SwithMode.ON ? View.GONE : View.VISIBLE);
        // Locale.ENGLISH keeps ASCII digits whatever the device locale is; hour 7 and minute 5
        // give "07:05".
        tvStartTime.setText(String.format(Locale.ENGLISH, "%02d:%02d", notRemind.getStartHour(), notRemind.getStartMin()));
        tvEndTime.setText(String.format(Locale.ENGLISH, "%02d:%02d", notRemind.getEndHour(), notRemind.getEndMin()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_time_rl:
                // The anonymous dialog captures notRemind and the label, so the picked time is
                // applied inside its callback. The pick is dropped if no command sender exists at
                // that moment.
                ChoiceTimeDailog startTimeDialog = new ChoiceTimeDailog(this, R.string.start_time) {
                    @Override
                    protected void onChoiceDuration(int hour, int minute) {
                        if (BraceletManager.getManager().getCmdSender() != null) {
                            // Values are narrowed to byte to match the NotRemind setters.
                            notRemind.setStartHour((byte) hour);
                            notRemind.setStartMin((byte) minute);
                            BraceletManager.getManager().getCmdSender().setNotRemind(notRemind);
                            tvStartTime.setText(String.format(Locale.ENGLISH, "%02d:%02d", hour, minute));
                            Settings.bracelet().putObject("key_notremind", notRemind);
                        }
                    }
                };
                // The dialog opens at the currently stored start time, and the end-time dialog
                // below does the same with the end time.
                startTimeDialog.initValue(notRemind.getStartHour(), notRemind.getStartMin());
                startTimeDialog.showDialog();
                break;
            case R.id.end_time_rl:
                ChoiceTimeDailog endTimeDialog = new ChoiceTimeDailog(this, R.string.end_time) {
                    @Override
                    protected void onChoiceDuration(int hour, int minute) {
                        if (BraceletManager.getManager().getCmdSender() != null) {
                            notRemind.setEndHour((byte) hour);
                            notRemind.setEndMin((byte) minute);
                            BraceletManager.getManager().getCmdSender().setNotRemind(notRemind);
                            tvEndTime.setText(String.format(Locale.ENGLISH, "%02d:%02d", hour, minute));
                            Settings.bracelet().putObject("key_notremind", notRemind);
                        }
                    }
                };
                endTimeDialog.initValue(notRemind.getEndHour(), notRemind.getEndMin());
                endTimeDialog.showDialog();
                break;
            case R.id.notremind_rl:
                if (BraceletManager.getManager().getCmdSender() != null) {
                    // The tap lands on the row rather than the checkbox, so the new state is the
                    // inverse of the current one. For example, a checked switch becomes false: the
                    // mask turns visible and OFF is sent and stored.
                    boolean checked = !switchNotRemind.isChecked();
                    mask_v.setVisibility(checked ? View.GONE : View.VISIBLE);
                    switchNotRemind.setChecked(checked);
                    notRemind.setOpened(checked ? SwithMode.ON : SwithMode.OFF);
                    BraceletManager.getManager().getCmdSender().setNotRemind(notRemind);
                    Settings.bracelet().putObject("key_notremind", notRemind);
                }
                break;
        }
    }
}
