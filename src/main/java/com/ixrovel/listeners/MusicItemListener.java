package com.ixrovel.listeners;

import android.support.v7.widget.RecyclerView;

/**
 * Drag, move and swipe events of the queue list.
 */
public interface MusicItemListener {
    void onStartDrag(RecyclerView.ViewHolder holder);

    void onEndDrag(RecyclerView.ViewHolder holder);

    void onItemRemoved(int position);

    void onItemMoved(int from, int to);
}
