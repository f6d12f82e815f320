/*
 * Sets and reads the brightness of an Activity's own window. Input is on 0..255 and output on
 * 0..100.
 */
package com.velvodor.fenster.helper;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * Brightness of the player window (no system setting is written).
 */
public class BrightnessHelper {

    /**
     * @param brightness 0..255
     */
    public static void setBrightness(Context context, int brightness) {
        // With a context that is not an Activity nothing happens.
        if (context instanceof Activity) {
            WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
            // Maps 0..255 onto 0..1 with a floor of 0.01, e.g. 128 -> about 0.50 and 0 -> 0.01.
            lp.screenBrightness = Math.max(0.01f, brightness / 255f);
            ((Activity) context).getWindow().setAttributes(lp);
        }
    }

    /**
     * @return the window's brightness, else the system's, on 0..100
     */
    public static int getScreenBrightness(Context context) {
        if (context instanceof Activity) {
            float windowBrightness = ((Activity) context).getWindow().getAttributes().screenBrightness;
            // A negative value means the window follows the system setting, so the system value is
            // read instead.
            if (windowBrightness >= 0) {
                return (int) (windowBrightness * 100);
            }
        }
        int system = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        // The system value is on 0..255 and defaults to 128 when unset, e.g. 128 * 100 / 255 ->
        // 50.
        return system * 100 / 255;
    }
}
