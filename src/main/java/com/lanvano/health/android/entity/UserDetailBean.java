/*
 * Holds a user's account details as public fields, with measures such as height, weight and step
 * length kept as strings. It is Serializable, so a bean can be passed or stored whole.
 */
package com.lanvano.health.android.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's account details as the server returns them.
 */
public class UserDetailBean implements Serializable {
    public String sn;
    public String userId;
    public String mobileNo;
    public String email;
    public String nickName;
    public String photoId;
    public String height;
    public String weight;
    public String sex;
    public String birthday;
    public String cityId;
    public String stepLen;
    public String signature;
    public String oauthName;
    public String nicknameWx;
    public String oauthId;
    /**
     * The three lists start out empty rather than null when a bean is constructed.
     */
    public List<DeviceSortBean> deviceSortList = new ArrayList<>();
    public List<DeviceBean> deviceList = new ArrayList<>();
    public List<String> interestList = new ArrayList<>();
}
