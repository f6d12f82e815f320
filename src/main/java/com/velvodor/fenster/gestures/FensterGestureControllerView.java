/*
 * Touch view that passes each event to a ScaleGestureDetector, once setScaleEventsListener has
 * bound one to a PlayScreenController, and then to the normal View handling. It also holds the
 * audio service and the display size, and reads the media duration through the
 * MediaEventsListener.
 */
package com.velvodor.fenster.gestures;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.velvodor.fenster.play.PlayScreenController;

public class FensterGestureControllerView extends View {

    private FensterEventsListener fensterEventsListener;
    
    /**
     * These are read once while the view is constructed, so screenWidth and screenHeight keep the
     * size from that moment and do not follow a later rotation.
     */
    protected AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
    protected int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
    protected int screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
    

    public FensterGestureControllerView(Context context) {
        super(context);
    }

    public FensterGestureControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FensterGestureControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Being clickable makes View.onTouchEvent return true, so the view keeps getting the rest
        // of each gesture after ACTION_DOWN. This runs only when the view is inflated from XML.
        setClickable(true);
        setFocusable(true);

    }

    public void setFensterEventsListener(final FensterEventsListener fensterEventsListener) {
        this.fensterEventsListener = fensterEventsListener;
    }



    private MediaEventsListener mediaEventsListener;

    public void setMediaEventsListener(MediaEventsListener mediaEventsListener) {
        this.mediaEventsListener = mediaEventsListener;
    }

    public void setScaleEventsListener(final PlayScreenController playScreenController) {
        // Each call makes a new detector, which replaces the previous one.
        scaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleListener(playScreenController));
    }

    private ScaleGestureDetector scaleGestureDetector;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pinches reach the scale detector once setScaleEventsListener has made it.
        if (scaleGestureDetector != null) {
            scaleGestureDetector.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }


    /**
     * mediaEventsListener must be set first. Only IllegalStateException from the player is caught,
     * and in that case 0 is returned.
     */
    public int getDuration() {
        int duration = 0;
        try {
            duration = mediaEventsListener.getMediaPlayer().getDuration();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return duration;
    }

}
