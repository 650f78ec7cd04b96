package com.lanvano.health.android.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A contact's name and phone numbers. When flag is set, subscript holds the indices of the chosen
 * numbers (empty: all of them).
 */
public class ConstactBean implements Serializable {
    private String name;
    private boolean flag;
    private ArrayList<Integer> subscript = new ArrayList<>();
    private ArrayList<String> phoneno = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public ArrayList<Integer> getSubscript() {
        return subscript;
    }

    public void setSubscript(ArrayList<Integer> subscript) {
        this.subscript = subscript;
    }

    public ArrayList<String> getPhoneno() {
        return phoneno;
    }

    public void setPhoneno(ArrayList<String> phoneno) {
        this.phoneno = phoneno;
    }
}
