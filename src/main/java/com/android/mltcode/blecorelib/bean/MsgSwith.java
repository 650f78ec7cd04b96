package com.android.mltcode.blecorelib.bean;

import com.android.mltcode.blecorelib.mode.SwithMode;

import java.io.Serializable;

/**
 * Whether the band shows the phone's messages of one app; id is one of PushUtil's ID_ values.
 */
public class MsgSwith implements Serializable {
    private int id;
    private SwithMode mode = SwithMode.OFF;
}
