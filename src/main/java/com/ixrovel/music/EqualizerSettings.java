package com.ixrovel.music;

/**
 * The band positions last set on the equalizer screen (seek-bar progress above the lowest level).
 */
public class EqualizerSettings {
    private static final EqualizerSettings instance = new EqualizerSettings();

    public int band50Hz;
    public int band130Hz;
    public int band320Hz;
    public int band800Hz;
    public int band2kHz;

    public static EqualizerSettings getInstance() {
        return instance;
    }
}
