/*
 * Builds two small settings dialogs. The speed dialog moves a speed value in steps and sends each
 * new value to a PlayerControlListener. The brightness dialog seeds a SeekBar from the stored
 * screen-brightness preference, or from the system setting, and sends every progress change to a
 * BrightnessListener. Both inflate a layout, show the dialog, then resize its window and give it a
 * semi-transparent rounded background.
 */
package com.velvodor.fenster.dialogs;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velvodor.fenster.R;
import com.ixrovel.themelibrary.PreferenceUtils;
import com.ixrovel.themelibrary.ThemeUtils;
import com.velvodor.fenster.helper.BrightnessHelper;

public class SettingsDialogs {

    /**
     * Amount added or removed per tap; it is also the lower bound in the decrease check.
     */
    private static int speedStep = 10;



    public static void showSpeedDialog(Context context, final PlayerControlListener listener, int currentSpeed) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.speed_settings_dialog, null);
        builder.setView(view);
        final TextView et_speed = (TextView) view.findViewById(R.id.et_speed);

        et_speed.setText(currentSpeed + "");
        ImageView decrease_speed_image = (ImageView) view.findViewById(R.id.decrease_speed);
        // A one-element array lets both anonymous click listeners read and update the same current
        // speed, since captured locals must be final.
        final int speed[] = {currentSpeed};
        decrease_speed_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The check is made on the value before the step, so from 100 one tap gives 90 and
                // the speed never reaches 0.
                if (speed[0] > speedStep) {
                    int finalSpeed = speed[0] - speedStep;
                    et_speed.setText(finalSpeed + "");
                    listener.onPlaybackSpeedChanged(finalSpeed);
                    speed[0] = finalSpeed;
                }
            }
        });
        ((ImageView) view.findViewById(R.id.increase_speed)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The check is on the value before the step, so from 390 one tap gives 400 and
                // further taps do nothing.
                if (speed[0] < 400) {
                    int finalSpeed = speed[0] + speedStep;
                    et_speed.setText(finalSpeed + "");
                    listener.onPlaybackSpeedChanged(finalSpeed);
                    speed[0] = finalSpeed;
                }
            }
        });
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        AlertDialog alert = builder.create();
        // The size is set after show() by copying the shown window's attributes and overriding
        // only width and height, here 200 by 120 dp.
        alert.show();
        lp.copyFrom(alert.getWindow().getAttributes());
        lp.width = (int) ThemeUtils.dpToPx(200.0f, context);
        lp.height = (int) ThemeUtils.dpToPx(120.0f, context);
        alert.getWindow().setAttributes(lp);
        alert.getWindow().setBackgroundDrawableResource(R.drawable.rectangle_border_semitranparent_bg_corner);

    }

    public static void showBrightnessDialog(Context context, final BrightnessListener listener, int currentBrightness) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.brightness_settings_dialog, null);
        builder.setView(view);
        final TextView brightness = (TextView) view.findViewById(R.id.brightness);
        SeekBar brightnessBar = (SeekBar) view.findViewById(R.id.media_brightness_progress);

        // The caller's currentBrightness is replaced, because the stored fraction is scaled to a
        // percentage: 0.5 gives 50.
        float storedBrightness = PreferenceUtils.getFloat(context, "SCREEN_BRIGHTNESS");
        currentBrightness = (int) ((storedBrightness)*100);
        // A result below 4, such as 0.03 scaled to 3, falls back to the system screen brightness
        // from BrightnessHelper.
        if(currentBrightness < 4) {
            currentBrightness = BrightnessHelper.getScreenBrightness(context);
        }
        brightnessBar.setProgress(currentBrightness);
        brightness.setText(currentBrightness + "");
        // The listener is attached after the initial setProgress, so seeding the bar does not call
        // onBrightnessChanged.
        brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser flag is not checked, so any later progress change reaches the
                // listener and the label.
                listener.onBrightnessChanged(progress);
                brightness.setText(progress + "");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        AlertDialog alert = builder.create();

        alert.show();

        // The same sizing after show(), here 300 by 130 dp.
        lp.copyFrom(alert.getWindow().getAttributes());
        lp.width = (int) ThemeUtils.dpToPx(300.0f, context);
        lp.height = (int) ThemeUtils.dpToPx(130.0f, context);
        alert.getWindow().setAttributes(lp);
        alert.getWindow().setBackgroundDrawableResource(R.drawable.rectangle_border_semitranparent_bg_corner);
    }
}
