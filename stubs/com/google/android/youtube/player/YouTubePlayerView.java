// Stand-in for the YouTube Android Player API's YouTubePlayerView (not served): plays nothing; reports itself initialized and shows the cued video id and state.
package com.google.android.youtube.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private final TextView label;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        label.setText("YouTube player");
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Answers on the main thread, after the caller's own onCreate has run, as the service would. */
    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        // Always reports success, with wasRestored false and the developer key ignored; the
        // library can report failure through onInitializationFailure.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationSuccess(YouTubePlayerView.this, new Player(), false);
            }
        });
    }

    private class Player implements YouTubePlayer {
        private String videoId;
        private PlaybackEventListener playbackEventListener;

        @Override
        public void cueVideo(String videoId) {
            this.videoId = videoId;
            label.setText("YouTube video " + videoId + " (cued)");
        }

        @Override
        public void play() {
            if (videoId == null) {
                return;
            }
            label.setText("YouTube video " + videoId + " (playing)");
            if (playbackEventListener != null) {
                playbackEventListener.onPlaying();
            }
        }

        /**
         * Ignored here; the library changes the controls shown.
         */
        @Override
        public void setPlayerStyle(PlayerStyle style) {
        }

        @Override
        public void setPlaybackEventListener(PlaybackEventListener listener) {
            this.playbackEventListener = listener;
        }

        /**
         * Ignored, so fullscreen changes are never reported, unlike the library.
         */
        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
        }
    }
}
