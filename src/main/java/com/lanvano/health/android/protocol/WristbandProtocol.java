package com.lanvano.health.android.protocol;

import com.lanvano.health.android.database.Settings;
import com.lanvano.health.android.entity.UserBean;

public class WristbandProtocol {

    /**
     * The serial of the last connected bracelet as the user's account lists it, or "" when it is
     * not listed.
     */
    public static String getBraceletSN() {
        String sn = UserBean.getInstance().getBandDeviceSN(Settings.bracelet().getString("key_latst_connected_mac", ""));
        return sn == null ? "" : sn;
    }
}
