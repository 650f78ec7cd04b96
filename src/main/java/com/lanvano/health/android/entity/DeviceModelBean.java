package com.lanvano.health.android.entity;

import java.io.Serializable;

/**
 * A bracelet model known to the server: its bluetooth name, its code and the lowest software
 * version (digits of main, major and minor) that supports WeChat sports.
 */
public class DeviceModelBean implements Serializable {
    public String bloothname;
    public String code;
    public String suportwechatversion;
}
