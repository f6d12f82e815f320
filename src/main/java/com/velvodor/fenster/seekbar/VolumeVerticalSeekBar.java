/*
 * Vertical seek bar whose constructors only pass through to VerticalSeekBar. VolumeChangeListener
 * declares start and stop callbacks for a volume drag, which nothing in this class calls.
 */
package com.velvodor.fenster.seekbar;

import android.content.Context;
import android.util.AttributeSet;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;

/**
 * Vertical bar for the music stream volume.
 */
public class VolumeVerticalSeekBar extends VerticalSeekBar {

    public VolumeVerticalSeekBar(Context context) {
        super(context);
    }

    public VolumeVerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VolumeVerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public interface VolumeChangeListener {
        void onVolumeSeekStarted();

        void onVolumeSeekStopped();
    }
}
