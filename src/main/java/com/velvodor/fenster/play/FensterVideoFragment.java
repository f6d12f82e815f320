/*
 * Holds only the callback for a click on the video at a position.
 */
package com.velvodor.fenster.play;

public class FensterVideoFragment {
    public interface OnVideoClickListener {
        void onVideoClick(int position);
    }
}
