package com.android.mltcode.blecorelib.bean;

import java.io.Serializable;

/**
 * Whether the band shows the phone's messages of one app, as the band reports it; the app only
 * stores the list it receives.
 */
public class MsgSwith implements Serializable {
}
