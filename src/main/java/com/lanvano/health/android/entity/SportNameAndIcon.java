package com.lanvano.health.android.entity;

/**
 * The name (string resource) and icon (mipmap) of a sport.
 */
public class SportNameAndIcon {
    public int name;
    public int iconId;

    public SportNameAndIcon(int name, int iconId) {
        this.name = name;
        this.iconId = iconId;
    }
}
