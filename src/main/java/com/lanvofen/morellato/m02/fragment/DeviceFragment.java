/*
 * Runs the band settings screen: it shows connection state, battery, versions and cached settings,
 * and turns row taps into commands sent through BraceletManager's command sender. Cached values
 * live in Settings.bracelet(). onResume first paints from that cache, then asks the band to
 * re-read its state. The band's answers arrive through the public callback methods registered by
 * name in onCreate, which rewrite the cache and the matching switches. Connection changes reach
 * the screen through EventBus subscribers, a broadcast receiver and onBonded, mostly by way of
 * initConnStatus, and every registration made in onCreate is undone in onDestroy.
 */
package com.lanvofen.morellato.m02.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.android.mltcode.blecorelib.bean.Alarm;
import com.android.mltcode.blecorelib.bean.DisplayItem;
import com.android.mltcode.blecorelib.bean.DrinkWater;
import com.android.mltcode.blecorelib.bean.EvenMessage;
import com.android.mltcode.blecorelib.bean.Longsit;
import com.android.mltcode.blecorelib.bean.MsgSwith;
import com.android.mltcode.blecorelib.bean.NotRemind;
import com.android.mltcode.blecorelib.bean.TimeStyleItem;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.BatteryMode;
import com.android.mltcode.blecorelib.mode.ResetMode;
import com.android.mltcode.blecorelib.mode.SportsUnitMode;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.blecorelib.mode.SyncStatusMode;
import com.android.lanvofen.blecorelib.ota.SoftwareManager;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.lanvano.health.android.BaseFragment;
import com.lanvano.health.android.activity.AlldayHeartActivity;
import com.lanvano.health.android.activity.CameraActivity;
import com.lanvano.health.android.activity.ClockActivity;
import com.lanvano.health.android.activity.ContactsActivity;
import com.lanvano.health.android.activity.CountryListActivity;
import com.lanvano.health.android.activity.DisplaySortActivity;
import com.lanvano.health.android.activity.NotremindActivity;
import com.lanvano.health.android.activity.TimeStyleActivity;
import com.lanvano.health.android.activity.WatchfaceActivity;
import com.lanvano.health.android.activity.WechatSportsActivity;
import com.lanvano.health.android.database.BloodORowItem;
import com.lanvano.health.android.database.BloodPRowItem;
import com.lanvano.health.android.database.ClockRowItem;
import com.lanvano.health.android.database.HeartrateRowItem;
import com.lanvano.health.android.database.ProtocolModelItem;
import com.lanvano.health.android.database.RunningRowItem;
import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.database.SleepRowItem;
import com.lanvano.health.android.database.SportsRowItem;
import com.lanvano.health.android.database.StepRowItem;
import com.lanvano.health.android.entity.DeviceModelBean;
import com.lanvano.health.android.entity.DeviceSortBean;
import com.lanvano.health.android.entity.UserBean;
import com.lanvano.health.android.network.NetWorkManager;
import com.lanvano.health.android.utils.ContextUtil;
import com.lanvano.health.android.utils.DialogUtil;
import com.lanvano.health.android.utils.ToastUtils;
import com.lanvano.health.android.view.CustomDialog;
import com.lanvano.health.android.view.GillsansTextView;
import com.lanvofen.commcenter.utils.SPUtils;
import com.lanvofen.morellato.m02.App;
import com.lanvofen.morellato.m02.HomeActivity;
import com.lanvofen.morellato.m02.R;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.weigan.loopview.LoopView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Implements View.OnClickListener itself, so one onClick switch serves every clickable row. The
 * public on...Received methods below implement no interface shown here; their names are the same
 * strings passed to addCallback and removeCallback.
 */
public class DeviceFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Log tag used by DebugLogger in requestUnbind and the broadcast receiver.
     */
    private final String TAG = DeviceFragment.class.getSimpleName();
    /**
     * Views are bound in onCreateView and then updated in place by onResume, the band callbacks,
     * the receiver and the dialog buttons.
     */
    private GillsansTextView tvConnStatus;
    private GillsansTextView tvTarget;
    private GillsansTextView tvMacAdrress;
    private GillsansTextView tvOtaVersion;
    /**
     * The click listeners sit on the surrounding rows, not on these boxes; each row handler flips
     * its box in code, then sends the new mode to the band and stores its ordinal.
     */
    private CheckBox switchHandup;
    private CheckBox switchLongsit;
    private CheckBox switchNotremind;
    private CheckBox switchDrinkwater;
    /**
     * Shown whenever a band is connected or a last MAC is stored; unbindUpdateUi hides it again.
     */
    private Button unbindBtn;
    private final int REQUEST_TIME_STYLE = 0x01;
    /**
     * Request code checked in onActivityResult to pick up the city chosen in CountryListActivity.
     */
    private final int REQUEST_WEATHER_CITY = 0x02;
    /**
     * Made visible by initViewStatus while no band is connected; within this class only onBonded
     * hides it again.
     */
    private View vMask;
    /**
     * Runtime permissions checked by hasCompletePhoneAuth and requested when the view is created;
     * the array holds only the camera permission.
     */
    private String[] authComArr = {Manifest.permission.CAMERA};
    /**
     * Both the lowest step target and the picker's step size, so picker index i stands for
     * MIN_STEP * (i + 1) steps.
     */
    private final int MIN_STEP = 1000;
    private ImageView ivWatch;
    /**
     * Battery icon, chosen from six images by the ranges in onBatteryReceived.
     */
    private ImageView ivBattery;
    private GillsansTextView tvBandName;
    private GillsansTextView tvUiVersion;
    private GillsansTextView tvBattery;
    private GillsansTextView tvWeatherCity;
    /**
     * Registers the broadcast receiver, the EventBus subscriber and the band callbacks once per
     * fragment instance, before any view exists; onDestroy removes all three.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This custom action string must equal the one tested in mReceiver, or the update-dot
        // broadcast is never handled; Bluetooth adapter state changes share the same receiver.
        IntentFilter intentFilter = new IntentFilter("com.lanvofen.morellato.androd.update");
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        getActivity().registerReceiver(mReceiver, intentFilter);
        EventBus.getDefault().register(this);
        addCallbacks();
    }

    /**
     * Inflates the layout without a parent, binds every view field, routes each row to onClick,
     * asks for missing permissions and sets the fixed band name text.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_settings, null);
        ivWatch = view.findViewById(R.id.iv_watch);
        tvConnStatus = view.findViewById(R.id.connect_status_tv);
        tvTarget = view.findViewById(R.id.target_tv);
        tvMacAdrress = view.findViewById(R.id.mac_version);
        tvOtaVersion = view.findViewById(R.id.ota_version);
        switchHandup = view.findViewById(R.id.handup_switch);
        switchLongsit = view.findViewById(R.id.longsit_switch);
        switchNotremind = view.findViewById(R.id.notremind_switch);
        switchDrinkwater = view.findViewById(R.id.drink_water_switch);

        tvBandName = view.findViewById(R.id.band_name_tv);
        vMask = view.findViewById(R.id.mask_v);
        tvUiVersion = view.findViewById(R.id.ui_version_tv);
        tvBattery = view.findViewById(R.id.battery_tv);
        ivBattery = view.findViewById(R.id.battery_iv);
        tvWeatherCity = view.findViewById(R.id.weather_city_tv);
        // Every row uses this fragment as its listener; onClick tells them apart by view id.
        view.findViewById(R.id.handup_rl).setOnClickListener(this);
        view.findViewById(R.id.longsit_rl).setOnClickListener(this);
        view.findViewById(R.id.drink_water_rl).setOnClickListener(this);
        view.findViewById(R.id.notremind_rl).setOnClickListener(this);
        view.findViewById(R.id.notremind_time_rl).setOnClickListener(this);
        view.findViewById(R.id.watchface_rl).setOnClickListener(this);
        view.findViewById(R.id.contact_rl).setOnClickListener(this);
        view.findViewById(R.id.alram_rl).setOnClickListener(this);
        view.findViewById(R.id.camera_rl).setOnClickListener(this);
        view.findViewById(R.id.findwatch_rl).setOnClickListener(this);
        view.findViewById(R.id.heart_rl).setOnClickListener(this);
        view.findViewById(R.id.bp_rl).setOnClickListener(this);
        view.findViewById(R.id.bo_rl).setOnClickListener(this);
        view.findViewById(R.id.temp_rl).setOnClickListener(this);
        view.findViewById(R.id.time_rl).setOnClickListener(this);
        view.findViewById(R.id.display_rl).setOnClickListener(this);
        view.findViewById(R.id.wechat_sports_tv).setOnClickListener(this);
        view.findViewById(R.id.target_rl).setOnClickListener(this);
        view.findViewById(R.id.ota_rl).setOnClickListener(this);
        view.findViewById(R.id.ui_update_rl).setOnClickListener(this);
        view.findViewById(R.id.factory_rl).setOnClickListener(this);

        // Kept as a field because initConnStatus, onBonded, unbindUpdateUi and the receiver change
        // its visibility.
        unbindBtn = view.findViewById(R.id.unbind_rl);
        unbindBtn.setOnClickListener(this);
        view.findViewById(R.id.weather_rl).setOnClickListener(this);
        // The device header row; onClick treats it, like unbind, before the connected check so it
        // also works while disconnected.
        view.findViewById(R.id.ll_device).setOnClickListener(this);

        // Runs on every view creation, so a refused permission is asked for again the next time
        // the view is built.
        requstPermissions();

        tvBandName.setText("MORELLATO M-02");
        return view;
    }

    /**
     * Returns false as soon as one entry of authComArr is not granted, and true only when every
     * entry is; with the single camera entry it reflects just that permission.
     */
    private boolean hasCompletePhoneAuth() {
        PackageManager pm = getActivity().getPackageManager();
        for (String auth : authComArr) {
            int check = pm.checkPermission(auth, getActivity().getPackageName());
            if (check != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runtime permission requests exist only from Android M on; on older versions permissions come
     * with installation, so nothing is requested.
     */
    private void requstPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasCompletePhoneAuth()) {
                requestPermissions(authComArr, 0x01);
            }
        }
    }

    /**
     * Order matters: initData paints cached values, initViewStatus fixes the connection display,
     * and readAllStatus then asks the band, whose answers later overwrite the cache and switches
     * through the callbacks.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
        initViewStatus();
        readAllStatus();
    }

    /**
     * Fills the target, city, four switches, update dot and watch image from stored values only;
     * no band command is sent here.
     */
    private void initData() {
        // Falls back to 5000 when no target has been cached yet, e.g. before the band ever
        // reported one.
        tvTarget.setText(String.valueOf(Settings.bracelet().getInt("key_target", 5000)));
        tvWeatherCity.setText(Settings.bracelet().getString("key_weather_city", ""));
        // Each switch is stored as a SwithMode ordinal; a missing key yields OFF's ordinal, so the
        // box starts unchecked.
        switchHandup.setChecked(Settings.bracelet().getInt("key_handup", SwithMode.OFF.ordinal()) == SwithMode.ON.ordinal());
        switchLongsit.setChecked(Settings.bracelet().getInt("key_longsit", SwithMode.OFF.ordinal()) == SwithMode.ON.ordinal());
        switchNotremind.setChecked(Settings.bracelet().getInt("key_notremind", SwithMode.OFF.ordinal()) == SwithMode.ON.ordinal());
        switchDrinkwater.setChecked(Settings.bracelet().getInt("key_dink_water_alarm", SwithMode.OFF.ordinal()) == SwithMode.ON.ordinal());
        // Shows a red dot at the right of the software version when SoftwareManager reports a
        // pending update, and clears it otherwise so an old dot does not stay.
        if(SoftwareManager.getManager().isNeedUpdate()){
            Drawable drawable = getActivity().getResources().getDrawable(R.drawable.ic_red_circle, null);
            // setCompoundDrawables draws with the drawable's own bounds, so they must be set first
            // or the dot has no size.
            drawable.setBounds(1, 1, 30, 30);
            tvOtaVersion.setCompoundDrawables(null, null, drawable, null);
        }else{
            tvOtaVersion.setCompoundDrawables(null, null, null, null);
        }

        // Picks the watch picture from the stored ImageColor value "0" to "4"; "1" and "4" share
        // watch2, and any other value, including none, keeps the layout's image.
        String value = SPUtils.getStringValue(getContext(), "ImageColor");
        if ("0".equals(value)) {
            ivWatch.setImageResource(R.mipmap.watch1);
        }else if("1".equals(value)) {
            ivWatch.setImageResource(R.mipmap.watch2);
        }else if("2".equals(value)) {
            ivWatch.setImageResource(R.mipmap.watch3);
        }else if("3".equals(value)) {
            ivWatch.setImageResource(R.mipmap.watch4);
        }else if("4".equals(value)) {
            ivWatch.setImageResource(R.mipmap.watch2);
        }
    }

    /**
     * Removes the band callbacks, the EventBus registration and the receiver, matching what
     * onCreate added.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindService();
        EventBus.getDefault().unregister(this);
        getActivity().unregisterReceiver(mReceiver);
    }

    /**
     * Handles every row tap. Unbind and the device header run first and return; every other row
     * needs a connected band and otherwise only shows the please-connect toast.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.unbind_rl) {
            showUnbindDialog();
            return;
        }else if(v.getId() == R.id.ll_device) {
            // Only when no band was ever stored and none is connected does the header start a new
            // pairing; otherwise the tap does nothing.
            String address = Settings.bracelet().getString("key_latst_connected_mac", "");
            if(TextUtils.isEmpty(address) && !BraceletManager.getManager().isConnected()) {
                // If Bluetooth is off it is switched on and the method returns, so the user taps
                // again once the adapter is on to reach the permission step.
                if(!BluetoothAdapter.getDefaultAdapter().isEnabled()){
                    BluetoothAdapter.getDefaultAdapter().enable();
                    return;
                }
                ((HomeActivity) getActivity()).requstLocationPermissions2();
            }
            return;
        }
        if (!BraceletManager.getManager().isConnected()) {
            ToastUtils.showShort(getActivity(), R.string.please_connect_device);
            return;
        }
        Intent intent;
        switch (v.getId()) {
            case R.id.target_rl:
                // Dialogs and toggles that send commands check the command sender first; without
                // one the tap does nothing.
                if (BraceletManager.getManager().getCmdSender() != null) {
                    showTargetDialog();
                }
                break;
            case R.id.alram_rl:
                intent = new Intent(getActivity(), ClockActivity.class);
                startActivity(intent);
                break;
            case R.id.weather_rl:
                // Started for a result so onActivityResult can store the chosen city.
                startActivityForResult(new Intent(getActivity(), CountryListActivity.class), REQUEST_WEATHER_CITY);
                break;
            case R.id.handup_rl:
                if (BraceletManager.getManager().getCmdSender() != null) {
                    // The box is flipped before the command is sent, so the stored ordinal and the
                    // command both use the new state.
                    boolean isSelected = !switchHandup.isChecked();
                    switchHandup.setChecked(isSelected);
                    SwithMode swithMode = SwithMode.OFF;
                    if (isSelected) {
                        swithMode = SwithMode.ON;
                    }
                    // The same mode goes to both gesture arguments and is cached under both
                    // key_handup and key_wrist, so hand-up and wrist settings always toggle
                    // together from this row.
                    BraceletManager.getManager().getCmdSender().setGestureEnable(swithMode, swithMode);
                    Settings.bracelet().putInt("key_handup", swithMode.ordinal());
                    Settings.bracelet().putInt("key_wrist", swithMode.ordinal());
                }
                break;
            case R.id.time_rl:
                Intent timeIntent = new Intent(getActivity(), TimeStyleActivity.class);
                startActivity(timeIntent);
                break;
            case R.id.drink_water_rl:
                if (BraceletManager.getManager().getCmdSender() != null) {
                    boolean isSelected = !switchDrinkwater.isChecked();
                    switchDrinkwater.setChecked(isSelected);
                    SwithMode swithMode = SwithMode.OFF;
                    if (isSelected) {
                        swithMode = SwithMode.ON;
                    }
                    // Sends the new drink-water alarm mode and caches its ordinal under the same
                    // key initData and onDrinkWaterAlarmReceiver use.
                    BraceletManager.getManager().getCmdSender().setDrinkWaterAlarm(swithMode);
                    Settings.bracelet().putInt("key_dink_water_alarm", swithMode.ordinal());
                }
                break;
            case R.id.display_rl:
                intent = new Intent(getActivity(), DisplaySortActivity.class);
                startActivity(intent);
                break;
            case R.id.notremind_rl:
                if (BraceletManager.getManager().getCmdSender() != null) {
                    boolean isSelected = !switchNotremind.isChecked();
                    switchNotremind.setChecked(isSelected);
                    SwithMode swithMode = SwithMode.OFF;
                    if (isSelected) {
                        swithMode = SwithMode.ON;
                    }
                    // The quiet period is fixed to the whole day, 00:00 to 23:59; only the on or
                    // off state comes from the switch. NotremindActivity is a separate row.
                    NotRemind notRemind = new NotRemind();
                    notRemind.setOpened(swithMode);
                    notRemind.setStartHour(00);
                    notRemind.setStartMin(00);
                    notRemind.setEndHour(23);
                    notRemind.setEndMin(59);
                    BraceletManager.getManager().getCmdSender().setNotRemind(notRemind);
                    Settings.bracelet().putInt("key_notremind", swithMode.ordinal());
                    // The ordinal and the full NotRemind object are both written under
                    // key_notremind, just as onNotRemindReceied does.
                    Settings.bracelet().putObject("key_notremind", notRemind);
                }
                break;
            case R.id.notremind_time_rl:
                startActivity(new Intent(getActivity(), NotremindActivity.class));
                break;
            case R.id.longsit_rl:
                if (BraceletManager.getManager().getCmdSender() != null) {
                    boolean isSelected = !switchLongsit.isChecked();
                    switchLongsit.setChecked(isSelected);
                    SwithMode swithMode = SwithMode.OFF;
                    if (isSelected) {
                        swithMode = SwithMode.ON;
                    }
                    Longsit longsit = new Longsit();
                    // This row always sends a fixed reminder: 9:00 to 18:00 with a duration value
                    // of 60, and only the mode follows the switch.
                    int duration = 60;
                    longsit.setStartHour(9);
                    longsit.setStartMin(00);
                    longsit.setEndHour(18);
                    longsit.setEndMin(00);
                    longsit.setDuration(duration);
                    // 0b1111111 is 127, all seven low bits set.
                    longsit.setRepeat(0b1111111);
                    longsit.setMode(swithMode);
                    BraceletManager.getManager().getCmdSender().setLongsit(longsit);
                    Settings.bracelet().putInt("key_longsit", swithMode.ordinal());
                }
                break;
            case R.id.watchface_rl:
                intent = new Intent(getActivity(), WatchfaceActivity.class);
                startActivity(intent);
                break;
            case R.id.contact_rl:
                intent = new Intent(getActivity(), ContactsActivity.class);
                startActivity(intent);
                break;
            case R.id.camera_rl:
                intent = new Intent(getActivity(), CameraActivity.class);
                startActivity(intent);
                break;
            case R.id.findwatch_rl:
                if (BraceletManager.getManager().getCmdSender() != null) {
                    // The hint dialog is shown first, then the find command is sent.
                    showFindBandDilog();
                    BraceletManager.getManager().getCmdSender().findDevice();
                }
                break;
            case R.id.ui_update_rl:
                // Blocks the UI update only when one is pending and the band battery is below 10:
                // with battery 8 and a pending update the low-battery toast shows; with battery 8
                // and nothing pending checkUI still runs.
                if(SoftwareManager.getManager().isNeedUpdateUI() && BraceletManager.getManager().getBattery() < 10) {
                        ToastUtils.showShort(getActivity(), R.string.battery_low);
                }else{
                    App.getAPP().checkUI();
                }
                break;
            case R.id.ota_rl:
                // showUpdateOtaDialog returns false when it shows no dialog, and then the
                // setting_softversion_new toast is shown instead.
                if(!App.getAPP().showUpdateOtaDialog(getActivity(), false)) {
                    ToastUtils.showShort(getActivity(), R.string.setting_softversion_new);
                }
                break;
            case R.id.factory_rl:
                if (BraceletManager.getManager().getCmdSender() != null) {
                    showResetFactory();
                }
                break;
            case R.id.heart_rl:
                intent = new Intent(getActivity(), AlldayHeartActivity.class);
                // The four health rows open the same activity; the AllDayDetectType extra, 0 to 3,
                // tells it which measurement to show.
                intent.putExtra("AllDayDetectType", 0);
                startActivity(intent);
                break;
            case R.id.bp_rl:
                intent = new Intent(getActivity(), AlldayHeartActivity.class);
                intent.putExtra("AllDayDetectType", 1);
                startActivity(intent);
                break;
            case R.id.bo_rl:
                intent = new Intent(getActivity(), AlldayHeartActivity.class);
                intent.putExtra("AllDayDetectType", 2);
                startActivity(intent);
                break;
            case R.id.temp_rl:
                intent = new Intent(getActivity(), AlldayHeartActivity.class);
                intent.putExtra("AllDayDetectType", 3);
                startActivity(intent);
                break;
            case R.id.wechat_sports_tv://微信运动
                // A stored code for this band's address opens the sports screen at once, gated by
                // firmware support; with no stored code one is requested from the server.
                String deviceAddress = BraceletManager.getManager().getDeviceAddress();
                String wechatCode = UserBean.getInstance().getBandDeviceWechatCode(deviceAddress);
                if (!TextUtils.isEmpty(wechatCode)) {
                    if(isSupportWechatSports()) {
                        Intent wechatIntent = new Intent(getActivity(), WechatSportsActivity.class).putExtra("extra_code", wechatCode);
                        startActivity(wechatIntent);
                    }else{
                        ToastUtils.showShort(getActivity(), R.string.ota_is_too_old);
                    }
                } else {
                    String code = Settings.bracelet().getString("key_bracelet_code", "");//用户绑定的二维码
                    requestWxqrcode(deviceAddress, code);
                }
                break;
        }
    }

    /**
     * Finds the model whose bluetooth name equals the last connected band name, then compares the
     * band's software version with that model's minimum. It returns false when the model list is
     * null, no model matches or no software info is available.
     */
    private boolean isSupportWechatSports() {
        String deviceName = Settings.bracelet().getString("key_latst_connected_name", "");
        List<DeviceSortBean> beanList = UserBean.getInstance().deviceSortList;
        DeviceModelBean modelBean = null;
        if (beanList != null) {
            // the first model with a matching bluetooth name is used
            search:
            for (DeviceSortBean bean : beanList) {
                for (DeviceModelBean model : bean.list) {
                    if (deviceName.equals(model.bloothname)) {
                        modelBean = model;
                        break search;
                    }
                }
            }
            if (modelBean != null) {
                // An unparseable minimum version leaves supportVersion at 0, so any band software
                // passes the check.
                int supportVersion = 0;
                try {
                    supportVersion = Integer.parseInt(modelBean.suportwechatversion);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                SoftwareManager.SoftwareInfo info = SoftwareManager.getManager().getDeviceSoftwareInfo();
                if (info != null) {
                    // The three version parts are joined as decimal digits, not weighed: main 1,
                    // major 2, minor 3 gives "123", i.e. 123, which passes when the model's
                    // minimum is 123 or lower.
                    String otaVersion = String.format(Locale.ENGLISH, "%d%d%d", info.getMain(), info.getMajor(), info.getMinor());
                    int ota = Integer.parseInt(otaVersion);
                    if (ota >= supportVersion) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void requestWxqrcode(String mac, String code) {
        // The address must be non-empty, and a missing bind code is looked up by the band's name.
        // Otherwise the "not in sports" toast is shown.
        if (!TextUtils.isEmpty(mac)) {
            if (TextUtils.isEmpty(code)) {
                String deivceName = Settings.bracelet().getString("key_latst_connected_name", null);
                code = UserBean.getInstance().getCurBraceletCode(deivceName);
            }

            if(TextUtils.isEmpty(code)) {
                ToastUtils.showShort(getActivity(), R.string.not_in_wechat_sports);
                return;
            }
            // Sends the user id, the app package name, the band address and the bind code; only
            // the callback decides whether the sports screen opens.
            NetWorkManager.getInstance().appDealDeviceWechat(UserBean.getInstance().userid, getActivity().getPackageName(), mac, code, new RequestCallback() {
                @Override
                public void onSuccess(Object o) {
                    // Stays false unless the screen is opened, so a non-string reply, a retCode
                    // other than "0", empty data or a JSON error all end in the same toast.
                    boolean hasInWechatSports = false;
                    if (o instanceof String) {
                        try {
                            JSONObject obj = new JSONObject((String) o);
                            String retCode = obj.optString("retCode");
                            String msg = obj.optString("message");

                            // Only retCode "0" counts as success; the message field is read but
                            // not used.
                            if ("0".equals(retCode)) {
                                String data = obj.optString("data");
                                if (!TextUtils.isEmpty(data)) {
                                    obj = new JSONObject(data);
                                    String wexinCode = obj.optString("wxqrcode");
                                    // The returned code is cached under key_wechat_sports and
                                    // passed to the screen as extra_code.
                                    Settings.bracelet().putString("key_wechat_sports", wexinCode);

                                    Intent wechtIntent = new Intent(getActivity(), WechatSportsActivity.class).putExtra("extra_code", wexinCode);
                                    startActivity(wechtIntent);
                                    hasInWechatSports = true;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (!hasInWechatSports) {
                        ToastUtils.showShort(getActivity(), R.string.not_in_wechat_sports);
                    }
                }

                @Override
                public void onFail(ServerError error) {
                    // A network failure gives the same toast as a refused request.
                    ToastUtils.showShort(getActivity(), R.string.not_in_wechat_sports);
                }
            });
        } else {
            ToastUtils.showShort(getActivity(), R.string.not_in_wechat_sports);
        }
    }


    /**
     * Builds the unbind confirmation from the shared message layout; cancel only closes it, and
     * confirm runs the unbind steps in the order noted below.
     */
    private void showUnbindDialog() {
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_message, null);
        final CustomDialog actionSheetDialog = new CustomDialog(getActivity());
        actionSheetDialog.setContentView(dialogView);
        dialogView.findViewById(R.id.dialog_title_layout).setVisibility(View.VISIBLE);
        GillsansTextView title = dialogView.findViewById(R.id.dialog_title);
        GillsansTextView msg = dialogView.findViewById(R.id.dialog_msg);
        title.setText(R.string.sure_unbind_band);
        msg.setText(R.string.unbind_band_tips);
        Button cancelBtn = dialogView.findViewById(R.id.dialog_cancel_btn);
        cancelBtn.setText(R.string.cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSheetDialog.dismiss();
            }
        });

        Button okBtn = dialogView.findViewById(R.id.dialog_ok_btn);
        okBtn.setText(R.string.confirm);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server is notified first, while the stored address still names the band.
                // Then the band is unbound, or disconnected, and the dialog closes before the UI
                // fields are blanked.
                requestUnbind();
                resetUnbindStatus();
                actionSheetDialog.dismiss();
                unbindUpdateUi();
            }
        });
        // Touching outside does not close the dialog, so only the two buttons end it.
        actionSheetDialog.setCanceledOnTouchOutside(false);
        actionSheetDialog.show();
    }

    /**
     * Clears the device-specific fields and hides the unbind button; used after an unbind and by
     * initConnStatus when no band is stored.
     */
    private void unbindUpdateUi() {
        unbindBtn.setVisibility(View.GONE);
        tvOtaVersion.setCompoundDrawables(null, null, null, null);
        tvMacAdrress.setText("");
        tvOtaVersion.setText("");
        tvUiVersion.setText("");
    }

    /**
     * Builds the factory-reset confirmation; cancel only closes it. The command sender was checked
     * in onClick before this dialog opened.
     */
    private void showResetFactory() {
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_message, null);
        final CustomDialog actionSheetDialog = new CustomDialog(getActivity());
        actionSheetDialog.setContentView(dialogView);
        dialogView.findViewById(R.id.dialog_title_layout).setVisibility(View.VISIBLE);
        GillsansTextView title = dialogView.findViewById(R.id.dialog_title);
        GillsansTextView msg = dialogView.findViewById(R.id.dialog_msg);
        title.setText(R.string.sure_reset_factory);
        msg.setText(R.string.reset_factory_tips);

        Button cancelBtn = dialogView.findViewById(R.id.dialog_cancel_btn);
        cancelBtn.setText(R.string.cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSheetDialog.dismiss();
            }
        });

        Button okBtn = dialogView.findViewById(R.id.dialog_ok_btn);
        okBtn.setText(R.string.confirm);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order: the band is told to reset, local history and settings are wiped, then
                // readAllStatus asks the band again so its callbacks refill the cache before the
                // dialog closes.
                BraceletManager.getManager().getCmdSender().setReset(ResetMode.FACTORY);
                clearHistoryData();
                ToastUtils.showSuccShort(getActivity(), R.string.reset_factory);
                readAllStatus();
                actionSheetDialog.dismiss();
            }
        });
        actionSheetDialog.setCanceledOnTouchOutside(false);
        actionSheetDialog.show();
    }

    /**
     * Single-button hint shown while the band vibrates; the title, the cancel button and the
     * divider between the buttons are hidden.
     */
    private void showFindBandDilog() {
        final View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_message, null);
        final CustomDialog actionSheetDialog = new CustomDialog(getActivity());
        actionSheetDialog.setContentView(dialogView);
        dialogView.findViewById(R.id.dialog_title_layout).setVisibility(View.GONE);
        GillsansTextView msg = dialogView.findViewById(R.id.dialog_msg);
        msg.setText(R.string.band_vibrate_10s);

        Button cancelBtn = dialogView.findViewById(R.id.dialog_cancel_btn);
        cancelBtn.setVisibility(View.GONE);
        dialogView.findViewById(R.id.view).setVisibility(View.GONE);
        Button okBtn = dialogView.findViewById(R.id.dialog_ok_btn);
        okBtn.setText(R.string.dialog_hd);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionSheetDialog.dismiss();
            }
        });
        actionSheetDialog.setCanceledOnTouchOutside(false);
        actionSheetDialog.show();
    }

    /**
     * Tells the server to unbind the band named by the stored last MAC, looked up by its serial
     * number. It stops without a request when offline, when the MAC is empty or when no serial is
     * known.
     */
    private void requestUnbind() {
        String mac = Settings.bracelet().getString("key_latst_connected_mac", "");
        // The Settings entry keyed by the MAC is removed before the network and empty checks, so
        // it is dropped even when offline.
        Settings.bracelet().remove(mac);
        if (!ContextUtil.isNetworkAvailable(getActivity())) {
            return;
        }
        if (TextUtils.isEmpty(mac)) {
            DebugLogger.e(TAG, "unbind device mac is null");
            return;
        }
        String sn = UserBean.getInstance().getBandDeviceSN(mac);
        if (TextUtils.isEmpty(sn)) {
            DebugLogger.e(TAG, "unbind device sn is null");
            return;
        }

        // On retCode "0" the user details are fetched again.
        NetWorkManager.getInstance().unbindDevice(UserBean.getInstance().userid, sn, new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                try {
                    JSONObject json = new JSONObject((String) o);
                    DebugLogger.i(TAG, json.toString());
                    String retCode = json.optString("retCode");
                    if ("0".equals(retCode)) {
                        App.getAPP().getUserDetailInfo();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFail(ServerError error) {

            }
        });
    }

    /**
     * Prefers an unbind command when the band is connected and a sender exists; if the command is
     * not sent or returns false, the connection is dropped instead.
     */
    private void resetUnbindStatus() {
        boolean commandSuccess = false;
        if (BraceletManager.getManager().isConnected() && BraceletManager.getManager().getCmdSender() != null) {
            commandSuccess = BraceletManager.getManager().getCmdSender().unbindDevice(true);
        }
        if (!commandSuccess) {
            BraceletManager.getManager().disconnect();
        }
        // Blanking the last name and MAC makes initConnStatus show the bind prompt afterwards and
        // makes the header row start a new pairing.
        Settings.bracelet().putString("key_latst_connected_name", "");
        Settings.bracelet().putString("key_latst_connected_mac", "");

        // Clears SoftwareManager's stored state, so the old band's update status is gone.
        SoftwareManager.reSet();
        ToastUtils.showSuccShort(getActivity(), R.string.unbind_succ);
        // Sets the disconnected display here; unbindUpdateUi, called after the dialog closes,
        // clears the remaining fields.
        tvConnStatus.setText(R.string.click_bind_device);
        tvBattery.setText("--");
    }

    /**
     * Deletes every row of nine LitePal tables, including the clock rows written by
     * onClockReceived, then clears the bracelet settings store.
     */
    private void clearHistoryData() {
        DataSupport.deleteAll(SportsRowItem.class);
        DataSupport.deleteAll(HeartrateRowItem.class);
        DataSupport.deleteAll(StepRowItem.class);
        DataSupport.deleteAll(SleepRowItem.class);
        DataSupport.deleteAll(BloodORowItem.class);
        DataSupport.deleteAll(BloodPRowItem.class);
        DataSupport.deleteAll(ClockRowItem.class);
        DataSupport.deleteAll(RunningRowItem.class);
        DataSupport.deleteAll(ProtocolModelItem.class);
        Settings.bracelet().clear();
    }

    /**
     * Stores the chosen city and then reads it back from Settings to fill the label, so the label
     * shows what was saved.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_WEATHER_CITY && resultCode == Activity.RESULT_OK) {
            Settings.bracelet().putString("key_weather_city", data.getStringExtra(CountryListActivity.EXTRA_COUNTRY));
            tvWeatherCity.setText(Settings.bracelet().getString("key_weather_city", ""));
        }
    }

    /**
     * Shows the connection text, then either the mask when disconnected or the address and cached
     * software and UI versions when connected.
     */
    private void initViewStatus() {
        boolean isConnect = BraceletManager.getManager().isConnected();
        DebugLogger.d("initViewStatus", "connected:" + isConnect);
        initConnStatus(isConnect);

        if (!isConnect) {
            vMask.setVisibility(View.VISIBLE);
        } else {
            tvMacAdrress.setText(BraceletManager.getManager().getDeviceAddress());
            tvOtaVersion.setText(Settings.bracelet().getString("key_soft_version", ""));
            tvUiVersion.setText(Settings.bracelet().getString("key_ui_version", ""));
        }
    }

    /**
     * Picks one of three states: connected; disconnected with a stored MAC, shown as connecting
     * with unbind still offered; or nothing stored, shown as the bind prompt with device fields
     * cleared.
     */
    private void initConnStatus(boolean conn) {
        if (!conn) {
            String address = Settings.bracelet().getString("key_latst_connected_mac", "");
            if(TextUtils.isEmpty(address)){
                tvConnStatus.setText(R.string.click_bind_device);
                unbindUpdateUi();
            }else{
                tvConnStatus.setText(R.string.connecting1);
                unbindBtn.setVisibility(View.VISIBLE);
            }
        } else {
            tvConnStatus.setText(R.string.connected);
            unbindBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only removes the band callbacks; EventBus and the receiver are released separately in
     * onDestroy.
     */
    private void unbindService() {
        removeCalbacks();
    }

    /**
     * Sends eight read requests and returns without waiting; answers come back later through the
     * callbacks below. Without a command sender nothing is sent and the screen keeps its cached
     * values.
     */
    private void readAllStatus() {
        if (BraceletManager.getManager().getCmdSender() != null) {
            BraceletManager.getManager().getCmdSender().readAllDayHeartrate();
            BraceletManager.getManager().getCmdSender().readAllDayBP();
            BraceletManager.getManager().getCmdSender().readLongsit();
            BraceletManager.getManager().getCmdSender().readGestureEnable();
            BraceletManager.getManager().getCmdSender().readNotRemind();
            BraceletManager.getManager().getCmdSender().readSportTarget();
            BraceletManager.getManager().getCmdSender().readDrinkWaterAlarm();
            BraceletManager.getManager().getCmdSender().readBattery();
        }
    }

    /**
     * Each name equals a public method of this fragment declared below; onDestroy removes the same
     * names through removeCalbacks.
     */
    private void addCallbacks() {
        BraceletManager.getManager().addCallback("onBonded", this);
        BraceletManager.getManager().addCallback("onClockReceived", this);
        BraceletManager.getManager().addCallback("onLongsitReceived", this);
        BraceletManager.getManager().addCallback("onNoticeWaysReceived", this);
        BraceletManager.getManager().addCallback("onGestureSwitchReceived", this);
        BraceletManager.getManager().addCallback("onDisplayItemsReceived", this);
        BraceletManager.getManager().addCallback("onTimeStyleReceived", this);
        BraceletManager.getManager().addCallback("onNotRemindReceied", this);
        BraceletManager.getManager().addCallback("onHeartrateAlarmReceived", this);
        BraceletManager.getManager().addCallback("onTargetReceived", this);
        BraceletManager.getManager().addCallback("onMessageSwitchReceived", this);
        BraceletManager.getManager().addCallback("onSyncStatusReceived", this);
        BraceletManager.getManager().addCallback("onSportsUnitReceived", this);
        BraceletManager.getManager().addCallback("onDrinkWaterAlarmReceiver", this);
        BraceletManager.getManager().addCallback("onAlldayHeartrateReceived", this);
        BraceletManager.getManager().addCallback("onDrinkWaterReceived", this);

        BraceletManager.getManager().addCallback("onAlldayBpReceived", this);
        BraceletManager.getManager().addCallback("onAlldayBoReceived", this);
        BraceletManager.getManager().addCallback("onAlldayTempReceived", this);
        BraceletManager.getManager().addCallback("onBatteryReceived", this);
    }

    /**
     * Must list the same names as addCallbacks so no registration is left behind after onDestroy.
     */
    private void removeCalbacks() {
        BraceletManager.getManager().removeCallback("onBonded", this);
        BraceletManager.getManager().removeCallback("onClockReceived", this);
        BraceletManager.getManager().removeCallback("onLongsitReceived", this);
        BraceletManager.getManager().removeCallback("onNoticeWaysReceived", this);
        BraceletManager.getManager().removeCallback("onGestureSwitchReceived", this);
        BraceletManager.getManager().removeCallback("onDisplayItemsReceived", this);
        BraceletManager.getManager().removeCallback("onTimeStyleReceived", this);
        BraceletManager.getManager().removeCallback("onNotRemindReceied", this);
        BraceletManager.getManager().removeCallback("onHeartrateAlarmReceived", this);
        BraceletManager.getManager().removeCallback("onTargetReceived", this);
        BraceletManager.getManager().removeCallback("onMessageSwitchReceived", this);
        BraceletManager.getManager().removeCallback("onSyncStatusReceived", this);
        BraceletManager.getManager().removeCallback("onSportsUnitReceived", this);
        BraceletManager.getManager().removeCallback("onDrinkWaterAlarmReceiver", this);
        BraceletManager.getManager().removeCallback("onAlldayHeartrateReceived", this);
        BraceletManager.getManager().removeCallback("onDrinkWaterReceived", this);

        BraceletManager.getManager().removeCallback("onAlldayBpReceived", this);
        BraceletManager.getManager().removeCallback("onAlldayBoReceived", this);
        BraceletManager.getManager().removeCallback("onAlldayTempReceived", this);
        BraceletManager.getManager().removeCallback("onBatteryReceived", this);
    }

    /**
     * Runs its view work on the UI thread: hides the mask, closes the progress dialog, shows the
     * connected state and fills the address and cached software version.
     */
    public void onBonded() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initViewStatus();
                tvMacAdrress.setText(BraceletManager.getManager().getDeviceAddress());
                DialogUtil.closeProgress();
                vMask.setVisibility(View.GONE);
                tvConnStatus.setText(R.string.connected);
                unbindBtn.setVisibility(View.VISIBLE);
                tvOtaVersion.setText(Settings.bracelet().getString("key_soft_version", ""));
            }
        });
    }

    /**
     * Replaces the stored alarms with the band's list: the clock table is emptied, then one
     * ClockRowItem is saved per Alarm. A failed delete is logged and saving still goes on.
     */
    public void onClockReceived(List<Alarm> list) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    DataSupport.deleteAll(ClockRowItem.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (Alarm alarm : list) {
                    ClockRowItem rowItem = new ClockRowItem();
                    rowItem.initClock(alarm);
                    rowItem.save();
                }
            }
        });
    }

    /**
     * Writes only to Settings and touches no views, so it runs directly on the calling thread.
     */
    public void onAlldayHeartrateReceived(SwithMode onOrOff, int duraion) {
        Settings.bracelet().putInt("key_alldayheartrate_switch", onOrOff.ordinal());
        // A reported interval of 0 is stored as the default interval. The other all-day callbacks below apply the
        // same substitution.
        Settings.bracelet().putInt("key_alldayheartrate_duration", duraion == 0 ? AlldayHeartActivity.DEFAULT_TIME : duraion);
    }

    /**
     * Caches the blood-pressure switch ordinal and interval under its own keys.
     */
    public void onAlldayBpReceived(SwithMode onOrOff, int duraion) {
        Settings.bracelet().putInt("key_alldaybp_switch", onOrOff.ordinal());
        Settings.bracelet().putInt("key_alldaybp_duration", duraion == 0 ? AlldayHeartActivity.DEFAULT_TIME : duraion);
    }

    /**
     * The cache is written on the calling thread at once; only the checkbox change is posted to
     * the UI thread.
     */
    public void onLongsitReceived(final Longsit longsit) {
        Settings.bracelet().putInt("key_longsit", longsit.getMode().ordinal());
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switchLongsit.setChecked(longsit.getMode() == SwithMode.ON);
            }
        });
    }

    /**
     * Stores both the ordinal and the whole object under key_notremind, then mirrors the on state
     * in the switch.
     */
    public void onNotRemindReceied(final NotRemind notRemind) {
        Settings.bracelet().putInt("key_notremind", notRemind.getOpened().ordinal());
        Settings.bracelet().putObject("key_notremind", notRemind);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switchNotremind.setChecked(notRemind.getOpened() == SwithMode.ON);
            }
        });
    }

    /**
     * Caches the target that initData and showTargetDialog later read, then shows it on the UI
     * thread.
     */
    public void onTargetReceived(final int target) {
        Settings.bracelet().putInt("key_target", target);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvTarget.setText(String.valueOf(target));
            }
        });
    }

    /**
     * Both gesture modes are cached, but only the hand-up mode drives a switch on this screen.
     */
    public void onGestureSwitchReceived(final SwithMode handUpEnable, SwithMode wristMode) {
        Settings.bracelet().putInt("key_handup", handUpEnable.ordinal());
        Settings.bracelet().putInt("key_wrist", wristMode.ordinal());
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switchHandup.setChecked(handUpEnable == SwithMode.ON);
            }
        });
    }

    /**
     * Caches the blood-oxygen switch ordinal and interval.
     */
    public void onAlldayBoReceived(SwithMode onOrOff, int duraion) {
        Settings.bracelet().putInt("key_alldaybo_switch", onOrOff.ordinal());
        Settings.bracelet().putInt("key_alldaybo_duration", duraion == 0 ? AlldayHeartActivity.DEFAULT_TIME : duraion);
    }

    /**
     * Caches the temperature switch ordinal and interval.
     */
    public void onAlldayTempReceived(SwithMode onOrOff, int duraion) {
        Settings.bracelet().putInt("key_alldaytemp_switch", onOrOff.ordinal());
        Settings.bracelet().putInt("key_alldaytemp_duration", duraion == 0 ? AlldayHeartActivity.DEFAULT_TIME : duraion);
    }

    /**
     * Stored as an object for other screens; this fragment does not read it back.
     */
    public void onDrinkWaterReceived(DrinkWater drinkWater) {
        Settings.bracelet().putObject("key_drinkwater", drinkWater);
    }

    /**
     * Caches the vibrate and screen modes as ordinals.
     */
    public void onNoticeWaysReceived(SwithMode vibrate, SwithMode screen) {
        Settings.bracelet().putInt("key_vibrate", vibrate.ordinal());
        Settings.bracelet().putInt("key_screen", screen.ordinal());
    }

    /**
     * Display items and time styles are cached whole as lists under their own keys.
     */
    public void onDisplayItemsReceived(List<DisplayItem> list) {
        Settings.bracelet().putObject("key_display", list);
    }

    public void onTimeStyleReceived(List<TimeStyleItem> list) {
        Settings.bracelet().putObject("key_time_style", list);
    }

    /**
     * Caches the heart-rate alarm switch ordinal and threshold.
     */
    public void onHeartrateAlarmReceived(SwithMode enable, int heartrate) {
        Settings.bracelet().putInt("key_heartratealarm_switch", enable.ordinal());
        Settings.bracelet().putInt("key_heartratealarm_value", heartrate);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Caches the per-message switch list as one object.
     */
    public void onMessageSwitchReceived(List<MsgSwith> list) {
        Settings.bracelet().putObject("key_msg_switch", list);
    }

    public void onSyncStatusReceived(SyncStatusMode mode) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void onSportsUnitReceived(SportsUnitMode mode) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Cached first, then the drink-water box is set on the UI thread.
     */
    public void onDrinkWaterAlarmReceiver(final SwithMode on) {
        Settings.bracelet().putInt("key_dink_water_alarm", on.ordinal());
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean isSelected = on == SwithMode.ON;
                switchDrinkwater.setChecked(isSelected);
            }
        });
    }

    /**
     * Offers targets from 1000 to 30000 in steps of 1000 in a non-looping picker, starting at the
     * value shown on screen.
     */
    private void showTargetDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_height_weight_view, null);
        Button btnOk = view.findViewById(R.id.dialog_ok_btn);
        Button btnCancel = view.findViewById(R.id.dialog_cancel_btn);
        GillsansTextView dialogTitle = view.findViewById(R.id.dialog_title);
        dialogTitle.setText(getString(R.string.setting_target));
        final LoopView loopView = view.findViewById(R.id.loopView);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_HOLO_LIGHT).setView(view).create();
        ArrayList<String> items = new ArrayList<>();
        // 30 entries: 1000, 2000, ... 30000, at indices 0 to 29.
        for (int i = MIN_STEP; i <= 30000; i += MIN_STEP) {
            items.add(String.valueOf(i));
        }
        loopView.setNotLoop();
        loopView.setItems(items);
        try {
            // Shown target 5000 gives (5000 - 1000) / 1000 = 4, the index of "5000". Text that is
            // not a number is caught and the picker keeps its default position.
            int target = Integer.parseInt(tvTarget.getText().toString());
            int curr = (target - MIN_STEP) / MIN_STEP;
            loopView.setCurrentPosition(curr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 4 gives 1000 + 4 * 1000 = 5000.
                int target = MIN_STEP + (loopView.getSelectedItem() * MIN_STEP);
                tvTarget.setText(String.valueOf(target));
                dialog.dismiss();
                // The label and dialog change before this check, so without a sender the label
                // shows the new target but nothing is sent or cached.
                if (BraceletManager.getManager().getCmdSender() != null) {
                    BraceletManager.getManager().getCmdSender().setSportTarget(target);
                    Settings.bracelet().putInt("key_target", target);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Maps the percentage to six icons in bands of 20 after the first: 45 falls in 30 to 49 and
     * shows battery_2, 9 shows battery_0, 90 and above show battery_5.
     */
    public void onBatteryReceived(BatteryMode state, final int batteryValue) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(batteryValue < 10) {
                    ivBattery.setImageResource(R.mipmap.battery_0);
                }else if(batteryValue >= 10 && batteryValue < 30) {
                    ivBattery.setImageResource(R.mipmap.battery_1);
                }else if(batteryValue >= 30 && batteryValue < 50) {
                    ivBattery.setImageResource(R.mipmap.battery_2);
                }else if(batteryValue >= 50 && batteryValue < 70) {
                    ivBattery.setImageResource(R.mipmap.battery_3);
                }else if(batteryValue >= 70 && batteryValue < 90) {
                    ivBattery.setImageResource(R.mipmap.battery_4);
                }else if(batteryValue >= 90) {
                    ivBattery.setImageResource(R.mipmap.battery_5);
                }

                tvBattery.setText(String.valueOf(batteryValue) + "%");
            }
        });
    }

    /**
     * Handles two actions: the update broadcast toggles the red dot, and Bluetooth adapter changes
     * recompute the connection text.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
            DebugLogger.d(TAG, "action = " + action);
            // Read for every action but used only by the update action; a missing extra counts as
            // no update and removes the dot.
            boolean isUpdate = intent.getBooleanExtra("isUpdate", false);
        if ("com.lanvofen.morellato.androd.update".equals(action)) {
            if(isUpdate) {
                Drawable drawable = getActivity().getResources().getDrawable(R.drawable.ic_red_circle, null);
                drawable.setBounds(1, 1, 30, 30);
                tvOtaVersion.setCompoundDrawables(null, null, drawable, null);
            }else{
                tvOtaVersion.setCompoundDrawables(null, null, null, null);
            }
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            switch (blueState) {
                // Only the final on and off states are handled; intermediate states fall to
                // default and change nothing.
                case BluetoothAdapter.STATE_ON:
                case BluetoothAdapter.STATE_OFF:
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    // A live band connection wins; otherwise an enabled adapter shows connecting
                    // and a disabled one shows disconnected.
                    if (BraceletManager.getManager().isConnected()) {
                        tvConnStatus.setText(R.string.connected);
                        unbindBtn.setVisibility(View.VISIBLE);
                    } else if (adapter != null && adapter.isEnabled()) {
                        tvConnStatus.setText(R.string.connecting1);
                    } else {
                        tvConnStatus.setText(R.string.disconnected);
                    }
                    break;

                default:
                    break;
            }
        }
    }
    };

    /**
     * The EventBus subscribers run on the main thread, so they can touch views directly; each
     * failure event shows the disconnected state through initConnStatus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceDisconnected(EvenMessage.BLEConnect.Disconnected event) {
        initConnStatus(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLinklossOccur(EvenMessage.BLEConnect.LinkLoss event) {
        initConnStatus(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onError(EvenMessage.BLEConnect.Error error) {
        initConnStatus(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceNotSupported(EvenMessage.BLEConnect.NotSupported deviceNotSupported) {
        initConnStatus(false);
    }

    /**
     * Shows connected only once a command sender exists; otherwise the display is left unchanged
     * and the missing sender is logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceConnected(EvenMessage.BLEConnect.Connected connected) {
        if (BraceletManager.getManager().getCmdSender() != null) {
            initConnStatus(true);
        } else {
            DebugLogger.e("onConnectionStateChange", "cmdsender is null");
        }
    }
}
