package com.lanvano.health.android.entity;

import java.io.Serializable;

/**
 * A picture to browse or choose: its path (or URL), name and time.
 */
public class PhotoPickerImage implements Serializable {
    public String path;
    public String name;
    public long time;

    public PhotoPickerImage(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }
}
