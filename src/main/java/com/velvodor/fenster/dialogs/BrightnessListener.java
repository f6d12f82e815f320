/*
 * Callback contract for brightness dialog touch starts and brightness values.
 */
package com.velvodor.fenster.dialogs;

public interface BrightnessListener {
    void onStartTrackingTouch();

    void onBrightnessChanged(int brightness);
}
