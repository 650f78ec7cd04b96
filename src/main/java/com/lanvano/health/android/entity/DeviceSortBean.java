package com.lanvano.health.android.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A sort of device with its models.
 */
public class DeviceSortBean implements Serializable {
    public List<DeviceModelBean> list = new ArrayList<>();
}
