/*
 * Pinch listener that the gesture view gives its ScaleGestureDetector; it stores the play screen
 * controller but overrides none of the default scale callbacks.
 */
package com.velvodor.fenster.gestures;

import android.view.ScaleGestureDetector;

import com.velvodor.fenster.play.PlayScreenController;

public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    private final PlayScreenController playScreenController;

    public ScaleListener(PlayScreenController playScreenController) {
        this.playScreenController = playScreenController;
    }
}
