package com.lanvano.health.android.entity;

import com.lanvano.health.android.database.Settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's session. sn is the session id given at login; the rest comes from the
 * account details (init) and is emptied again by destory on logout.
 */
public class UserBean implements Serializable {
    private static UserBean instance;

    public String sn;
    public String userid;
    public String mobileNo;
    public String email;
    /**
     * The bound device that is the last connected bracelet, or null.
     */
    public DeviceBean deviceBean;
    public List<DeviceBean> deviceList = new ArrayList<>();
    public List<DeviceSortBean> deviceSortList = new ArrayList<>();

    public static synchronized UserBean getInstance() {
        if (instance == null) {
            instance = new UserBean();
        }
        return instance;
    }

    public void init(UserDetailBean bean) {
        userid = bean.userId;
        mobileNo = bean.mobileNo;
        email = bean.email;
        deviceList = new ArrayList<>(bean.deviceList);
        deviceSortList = new ArrayList<>(bean.deviceSortList);
        deviceBean = findDevice(Settings.bracelet().getString("key_latst_connected_mac", ""));
    }

    public void destory() {
        sn = null;
        userid = null;
        mobileNo = null;
        email = null;
        deviceBean = null;
        deviceList = new ArrayList<>();
        deviceSortList = new ArrayList<>();
    }

    private DeviceBean findDevice(String mac) {
        for (DeviceBean device : deviceList) {
            if (device.androidonlymark != null && device.androidonlymark.equals(mac)) {
                return device;
            }
        }
        return null;
    }

    public String getBandDeviceSN(String mac) {
        DeviceBean device = findDevice(mac);
        return device == null ? null : device.sn;
    }

    public String getBandDeviceWechatCode(String mac) {
        DeviceBean device = findDevice(mac);
        return device == null ? null : device.wxqrcode;
    }

    /**
     * The code of the first model whose bluetooth name is deviceName, or null.
     */
    public String getCurBraceletCode(String deviceName) {
        for (DeviceSortBean sort : deviceSortList) {
            for (DeviceModelBean model : sort.list) {
                if (model.bloothname != null && model.bloothname.equals(deviceName)) {
                    return model.code;
                }
            }
        }
        return null;
    }
}
