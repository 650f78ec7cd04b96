package com.lanvano.health.android.entity;

import java.io.Serializable;

/**
 * A device bound to the user's account, as the server lists it: androidonlymark is the
 * bracelet's address, sn its serial and wxqrcode its WeChat sports code.
 */
public class DeviceBean implements Serializable {
    public String androidonlymark;
    public String sn;
    public String wxqrcode;
}
