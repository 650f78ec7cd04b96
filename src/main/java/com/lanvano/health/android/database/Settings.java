package com.lanvano.health.android.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.litepal.LitePalApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Key-value store of the bracelet's settings, kept in SharedPreferences so it survives restarts.
 * Objects are written in their own key space, as Base64 text of their Java serialization, so a key
 * can hold a switch ordinal (putInt) and an object (putObject) side by side, and getObject of a key
 * that holds no object returns null.
 */
public class Settings {
    private static final String OBJECT_KEY = "object:";
    private static final Settings BRACELET = new Settings("bracelet");
    private final String name;

    private Settings(String name) {
        this.name = name;
    }

    public static Settings bracelet() {
        return BRACELET;
    }

    /**
     * Looked up on every call, so the store always belongs to the running application.
     */
    private SharedPreferences preferences() {
        return LitePalApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return preferences().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences().getString(key, defValue);
    }

    public void putString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    /**
     * value must be Serializable (lists of beans included); otherwise nothing is stored.
     */
    public void putObject(String key, Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            preferences().edit().putString(OBJECT_KEY + key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Object getObject(String key) {
        String text = preferences().getString(OBJECT_KEY + key, null);
        if (text == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            Object value = in.readObject();
            in.close();
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void remove(String key) {
        preferences().edit().remove(key).remove(OBJECT_KEY + key).apply();
    }

    public void clear() {
        preferences().edit().clear().apply();
    }
}
