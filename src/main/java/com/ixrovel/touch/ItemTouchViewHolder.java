package com.ixrovel.touch;

/**
 * A row told when a drag or swipe picks it up and lets it go.
 */
public interface ItemTouchViewHolder {
    void onItemSelected();

    void onItemClear();
}
