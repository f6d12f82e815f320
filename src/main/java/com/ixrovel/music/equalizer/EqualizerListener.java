package com.ixrovel.music.equalizer;

public interface EqualizerListener {

    /** Implemented by the host that opens the equalizer screen. */
    interface OnEqualizerRequestListener {
        void openEqualizer();
    }
}
