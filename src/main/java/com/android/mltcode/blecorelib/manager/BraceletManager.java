package com.android.mltcode.blecorelib.manager;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.android.lanvofen.blecorelib.ota.SoftwareManager;
import com.android.lanvofen.blecorelib.utils.DebugLogger;
import com.android.mltcode.blecorelib.bean.EvenMessage;
import com.lanvano.health.android.database.Settings;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import standin.band.BandLink;

/**
 * The app's one way to the band. It finds and connects the band over the link, and hands the
 * band's answers to the callbacks registered by name: a callback is the public method of that name
 * on the registered object, called with the answer's values (e.g. "onTargetReceived" calls
 * onTargetReceived(int)). Connection changes are posted on the default EventBus as
 * EvenMessage.BLEConnect events. Answers arrive on the main thread.
 */
public class BraceletManager implements BandLink.Listener {
    private static final String TAG = "BraceletManager";
    private static BraceletManager manager;

    private final BandLink link = new BandLink(this);
    private final Map<String, List<Object>> callbacks = new HashMap<>();
    private CmdSender cmdSender;
    private String deviceAddress;
    private int battery;
    private boolean scanning;

    private BraceletManager() {
    }

    /**
     * A new manager for the application; callbacks and the link of an earlier one are dropped.
     */
    public static void init(Context context) {
        if (manager != null) {
            manager.link.disconnect();
        }
        manager = new BraceletManager();
        DebugLogger.d(TAG, "init " + context.getPackageName());
    }

    public static BraceletManager getManager() {
        return manager;
    }

    public boolean isConnected() {
        return cmdSender != null;
    }

    /**
     * The command sender, or null while no band is connected.
     */
    public CmdSender getCmdSender() {
        return cmdSender;
    }

    /**
     * The address of the band connected, or being connected to.
     */
    public String getDeviceAddress() {
        return deviceAddress;
    }

    /**
     * The last battery level the band reported, 0 until it reports one.
     */
    public int getBattery() {
        return battery;
    }

    /**
     * Finds the bands in range and connects to the first one found. False while Bluetooth is off.
     */
    public boolean scanAndConnect() {
        scanning = link.scan();
        return scanning;
    }

    /**
     * Connects to the band at address; when it is not in range, as soon as it comes.
     */
    public boolean connect(String address) {
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            EventBus.getDefault().post(new EvenMessage.BLEConnect.Error());
            return false;
        }
        deviceAddress = address;
        return link.connect(address);
    }

    public void disconnect() {
        scanning = false;
        link.disconnect();
        cmdSender = null;
        EventBus.getDefault().post(new EvenMessage.BLEConnect.Disconnected());
    }

    public synchronized void addCallback(String name, Object callback) {
        List<Object> list = callbacks.get(name);
        if (list == null) {
            list = new ArrayList<>();
            callbacks.put(name, list);
        }
        if (!list.contains(callback)) {
            list.add(callback);
        }
    }

    public synchronized void removeCallback(String name, Object callback) {
        List<Object> list = callbacks.get(name);
        if (list != null) {
            list.remove(callback);
        }
    }

    private void notifyCallbacks(String name, Object... values) {
        List<Object> targets;
        synchronized (this) {
            targets = callbacks.containsKey(name) ? new ArrayList<>(callbacks.get(name)) : new ArrayList<>();
        }
        for (Object target : targets) {
            for (Method method : target.getClass().getMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == values.length) {
                    try {
                        method.invoke(target, values);
                    } catch (Exception e) {
                        DebugLogger.e(TAG, name + " failed on " + target + ": " + (e.getCause() != null ? e.getCause() : e));
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onFound(String address, String name) {
        if (scanning) {
            scanning = false;
            DebugLogger.d(TAG, "found " + name + " " + address);
            connect(address);
        }
    }

    /**
     * Stores the band as the last connected one with its versions (a new one as not yet bound on
     * the server), tells the "onBonded" callbacks, gives SoftwareManager the versions, posts
     * Connected and reads the band's settings.
     */
    @Override
    public void onConnected(String address, String name, String firmware, String uiVersion) {
        deviceAddress = address;
        cmdSender = new CmdSender(link);
        SoftwareManager.SoftwareInfo softwareInfo = SoftwareManager.parserFromDevice(firmware, 0);
        if (!address.equals(Settings.bracelet().getString("key_latst_connected_mac", ""))) {
            // a band not connected before is bound on the server by App.checkDeviceIsBond
            Settings.bracelet().putBoolean(address, false);
        }
        Settings.bracelet().putString("key_latst_connected_mac", address);
        Settings.bracelet().putString("key_latst_connected_name", name);
        Settings.bracelet().putString("key_soft_version", softwareInfo.getVersionCode());
        Settings.bracelet().putString("key_ui_version", uiVersion);
        notifyCallbacks("onBonded");
        SoftwareManager.getManager().setDeviceUiSoftwareInfo(SoftwareManager.parserUiVersion(uiVersion));
        SoftwareManager.getManager().deviceSoftwareInfo(softwareInfo);
        EventBus.getDefault().post(new EvenMessage.BLEConnect.Connected());
        link.send("readAll");
    }

    @Override
    public void onLost() {
        cmdSender = null;
        EventBus.getDefault().post(new EvenMessage.BLEConnect.LinkLoss());
    }

    @Override
    public void onAnswer(String name, Object... values) {
        if ("onBatteryReceived".equals(name)) {
            battery = (Integer) values[1];
        }
        notifyCallbacks(name, values);
    }
}
