package com.ixrovel.listeners;

import android.view.View;

/**
 * Receives the adapter position of a tapped row together with the row's image view.
 */
public interface ImageItemClickListener {
    void onItemClick(int position, View view);
}
