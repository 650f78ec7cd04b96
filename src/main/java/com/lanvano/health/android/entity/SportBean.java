package com.lanvano.health.android.entity;

import com.android.mltcode.blecorelib.mode.SportsMode;

import java.io.Serializable;

/**
 * A sport the user can start. isReady skips the countdown of the sport screen.
 */
public class SportBean implements Serializable {
    public int icon;
    public String name;
    public SportsMode mode;
    public boolean isReady;
}
