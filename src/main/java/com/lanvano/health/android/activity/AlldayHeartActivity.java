/*
 * Lets the user switch one of four all-day bracelet measurements on or off and pick its interval
 * from 30, 60 or 120 minutes. The intent extra AllDayDetectType picks the measurement: 1 is blood
 * pressure, 2 blood oxygen, 3 temperature, and any other value heart rate, each with its own
 * switch and duration keys in Settings.bracelet(). onCreate restores the stored switch state and
 * interval. onClick toggles the switch or opens the picker dialog, and both paths send the current
 * switch and time through sendToBracelet before storing them. The mask view covers the settings
 * while the switch is off.
 */
package com.lanvano.health.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.lanvano.health.android.BaseActivity;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.view.GillsansTextView;
import com.lanvofen.morellato.m02.R;
import com.weigan.loopview.LoopView;

import java.util.ArrayList;
import java.util.Locale;

public class AlldayHeartActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Interval in minutes used when no duration has been stored for the chosen measurement; it
     * equals the last entry of durationArray.
     */
    public static final int DEFAULT_TIME = 120;
    /**
     * Current interval in minutes; read from Settings in onCreate, replaced by the dialog's OK
     * button, and sent with every bracelet command.
     */
    private int time;

    private CheckBox swithAlldayHeart;
    private View vMask;
    private GillsansTextView tvTime;

    private int allDayDetectType = 0;//0代表心率 1代表血压 2代表血氧 3代表体温

    /**
     * Picker choices in minutes; the dialog lists them in this order, so the wheel's selected
     * index maps straight back to an entry here.
     */
    private int[] durationArray = new int[]{30, 60, 120};//检测时间


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allday_heart);
        Intent intent = getIntent();
        // A missing extra gives 0, which falls into the default heart-rate branch of every switch
        // on this value.
        allDayDetectType = intent.getIntExtra("AllDayDetectType", 0);
        GillsansTextView tvHeartName = findViewById(R.id.heart_name);
        GillsansTextView tvDetectDuration = findViewById(R.id.detect_duration);
        vMask = findViewById(R.id.mask_v);
        tvTime = findViewById(R.id.time_tv);
        swithAlldayHeart = findViewById(R.id.heart_switch);

        // default is written first but still only catches values other than 1, 2 and 3. A switch
        // counts as on when its stored int equals SwithMode.ON's ordinal; a missing key reads as
        // OFF's ordinal.
        switch (allDayDetectType) {
            default:
                initTitleBar(R.string.settings_all_day_heart);
                tvHeartName.setText(R.string.settings_all_day_heart);
                tvDetectDuration.setText(R.string.all_day_heart_time);
                swithAlldayHeart.setChecked(Settings.bracelet().getInt("key_alldayheartrate_switch", SwithMode.OFF.ordinal()) == SwithMode.ON.ordinal());
                time = Settings.bracelet().getInt("key_alldayheartrate_duration",DEFAULT_TIME);
                break;
            case 1:
                initTitleBar(R.string.settings_all_day_bp);
                tvHeartName.setText(R.string.settings_all_day_bp);
                tvDetectDuration.setText(R.string.all_day_bp_time);
                swithAlldayHeart.setChecked(Settings.bracelet().getInt("key_alldaybp_switch", SwithMode.OFF.ordinal())== SwithMode.ON.ordinal());
                time = Settings.bracelet().getInt("key_alldaybp_duration",DEFAULT_TIME);
                break;
            case 2:
                initTitleBar(R.string.settings_all_day_bo);
                tvHeartName.setText(R.string.settings_all_day_bo);
                tvDetectDuration.setText(R.string.all_day_bo_time);
                swithAlldayHeart.setChecked(Settings.bracelet().getInt("key_alldaybo_switch", SwithMode.OFF.ordinal())== SwithMode.ON.ordinal());
                time = Settings.bracelet().getInt("key_alldaybo_duration",DEFAULT_TIME);
                break;
            case 3:
                initTitleBar(R.string.settings_all_day_temp);
                tvHeartName.setText(R.string.settings_all_day_temp);
                tvDetectDuration.setText(R.string.all_day_temp_time);
                swithAlldayHeart.setChecked(Settings.bracelet().getInt("key_alldaytemp_switch", SwithMode.OFF.ordinal())== SwithMode.ON.ordinal());
                time = Settings.bracelet().getInt("key_alldaytemp_duration",DEFAULT_TIME);
                break;
        }

        vMask.setOnClickListener(this);

        // Both run after the branch above, so the label and mask reflect the restored time and
        // switch state.
        timeChange();
        showOrHideMask();
    }

    private void timeChange() {
        // Locale.ENGLISH keeps Western digits whatever the device language; for example, time 60
        // shows as 60, a space, then the minute string.
        tvTime.setText(String.format(Locale.ENGLISH,"%d %s", time, getString(R.string.minute)));
    }

    private void showOrHideMask() {
        // The mask is visible while the switch is off and gone while it is on; it is called after
        // each toggle to stay in step with the checkbox.
        if (!swithAlldayHeart.isChecked()) {
            vMask.setVisibility(View.VISIBLE);
        } else {
            vMask.setVisibility(View.GONE);
        }
    }


    private void showDialog() {
        // Inflated with a null parent because the view is placed into an AlertDialog, which
        // supplies its own container.
        View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_height_weight_view, null);
        Button okBtn = dialogView.findViewById(R.id.dialog_ok_btn);
        Button cancelBtn = dialogView.findViewById(R.id.dialog_cancel_btn);
        GillsansTextView title = dialogView.findViewById(R.id.dialog_title);
        title.setText(getString(R.string.all_day_heart_time));
        switch (allDayDetectType) {
            default:
                title.setText(R.string.all_day_heart_time);
                break;
            case 1:
                title.setText(R.string.all_day_bp_time);
                break;
            case 2:
                title.setText(R.string.all_day_bo_time);
                break;
            case 3:
                title.setText(R.string.all_day_temp_time);
                break;
        }
        final LoopView loopView = dialogView.findViewById(R.id.loopView);
        final AlertDialog dialog = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT).setView(dialogView).create();

        // Each label is the number followed directly by the minite string, e.g. 60 then that
        // string, with no space added.
        ArrayList<String> values = new ArrayList<>();
        values.add(durationArray[0] + getString(R.string.minite));
        values.add(durationArray[1] + getString(R.string.minite));
        values.add(durationArray[2] + getString(R.string.minite));
        loopView.setNotLoop();
        loopView.setItems(values);
        // indexOf returns -1 when no label equals the formatted current time; any exception from
        // setCurrentPosition is printed and the dialog still opens.
        try {
            loopView.setCurrentPosition(values.indexOf(String.format(Locale.ENGLISH, "%02d %s", time, getString(R.string.minute))));
        } catch (Exception e) {
            e.printStackTrace();
        }


        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the switch, nothing changes without a command sender.
                if (BraceletManager.getManager().getCmdSender() == null) {
                    dialog.dismiss();
                    return;
                }
                // The wheel's selected index is used directly as an index into durationArray; e.g.
                // index 1 sets time to 60.
                if (durationArray.length >= loopView.getSelectedItem())
                    time = durationArray[loopView.getSelectedItem()];
                // The label is refreshed first, then the bracelet receives the new time with the
                // current switch state, and only then is the value stored under this measurement's
                // duration key.
                timeChange();
                sendToBracelet();
                switch (allDayDetectType) {
                    default:
                        Settings.bracelet().putInt("key_alldayheartrate_duration",time);
                        break;
                    case 1:
                        Settings.bracelet().putInt("key_alldaybp_duration",time);
                        break;
                    case 2:
                        Settings.bracelet().putInt("key_alldaybo_duration",time);
                        break;
                    case 3:
                        Settings.bracelet().putInt("key_alldaytemp_duration",time);
                        break;
                }
                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Every branch dereferences getCmdSender(), so both callers check it for null first. Blood
     * pressure takes the interval as a short; the other three take the int.
     */
    private void sendToBracelet() {

        SwithMode mode = swithAlldayHeart.isChecked() ? SwithMode.ON : SwithMode.OFF;
        switch (allDayDetectType) {
            default:
                BraceletManager.getManager().getCmdSender().setAllDayHeartrate(mode, time);
                break;
            case 1:
                BraceletManager.getManager().getCmdSender().setAllDayBP(mode, (short) time);
                break;
            case 2:
                BraceletManager.getManager().getCmdSender().setAllDayBO(mode, time);
                break;
            case 3:
                BraceletManager.getManager().getCmdSender().setAllDayTEMP(mode, time);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the switch row and the time row are handled here; any other id does nothing.
        switch (v.getId()) {
            case R.id.heart_rl:
                // Without a command sender the tap is ignored, so the checkbox, mask, bracelet and
                // stored value stay consistent with one another.
                if (BraceletManager.getManager().getCmdSender() != null) {
                    // The checkbox is flipped by hand rather than by its own click. The mask,
                    // bracelet command and Settings entry then follow in that order.
                    boolean checked = !swithAlldayHeart.isChecked();
                    swithAlldayHeart.setChecked(checked);
                    showOrHideMask();
                    sendToBracelet();
                    switch (allDayDetectType) {
                        default:
                            Settings.bracelet().putInt("key_alldayheartrate_switch",(checked ? SwithMode.ON : SwithMode.OFF).ordinal());
                            break;
                        case 1:
                            Settings.bracelet().putInt("key_alldaybp_switch",(checked ? SwithMode.ON : SwithMode.OFF).ordinal());
                            break;
                        case 2:
                            Settings.bracelet().putInt("key_alldaybo_switch",(checked ? SwithMode.ON : SwithMode.OFF).ordinal());
                            break;
                        case 3:
                            Settings.bracelet().putInt("key_alldaytemp_switch",(checked ? SwithMode.ON : SwithMode.OFF).ordinal());
                            break;
                    }
                }
                break;
            case R.id.heart_time_rl:
                showDialog();
                break;
        }
    }

}
