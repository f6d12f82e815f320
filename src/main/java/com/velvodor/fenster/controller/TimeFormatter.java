package com.velvodor.fenster.controller;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import java.util.Locale;

public class TimeFormatter {

    /**
     * "mm:ss", or "h:mm:ss" from one hour on; negative times show as 00:00.
     */
    public static String format(long timeMs) {
        long totalSeconds = Math.max(0L, timeMs) / 1000L;
        long seconds = totalSeconds % 60, minutes = totalSeconds / 60 % 60, hours = totalSeconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * "expand" slides the view up into sight; "colapse" slides it down and leaves it GONE.
     */
    public static void animateLayout(final View view, String mode) {
        if (view == null) return;
        final boolean expand = "expand".equals(mode);
        TranslateAnimation animation = expand
                ? new TranslateAnimation(0, 0, view.getHeight(), 0)
                : new TranslateAnimation(0, 0, 0, view.getHeight());
        animation.setDuration(200L);
        view.setVisibility(expand ? View.VISIBLE : View.GONE);
        view.startAnimation(animation);
    }
}
