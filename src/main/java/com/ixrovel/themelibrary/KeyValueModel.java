package com.ixrovel.themelibrary;

/**
 * One labelled row of a details dialog.
 */
public class KeyValueModel {
    public String key;
    public String value;

    public KeyValueModel(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
