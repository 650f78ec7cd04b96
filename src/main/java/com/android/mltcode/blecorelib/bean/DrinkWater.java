package com.android.mltcode.blecorelib.bean;

import java.io.Serializable;

/**
 * The drink water reminder as the band reports it; the app only stores what it receives.
 */
public class DrinkWater implements Serializable {
}
