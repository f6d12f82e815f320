package com.velvodor.fenster.model;

import java.util.List;

/**
 * The last played queue with the index and position (ms) reached, saved as JSON.
 */
public class LastPlayedVideoModel<T> {
    private List<T> queue_list;
    private int position;
    private long duration;

    public List<T> getQueue_list() {
        return queue_list;
    }

    public void setQueue_list(List<T> queue_list) {
        this.queue_list = queue_list;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
