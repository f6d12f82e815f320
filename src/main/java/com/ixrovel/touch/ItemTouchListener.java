package com.ixrovel.touch;

/**
 * Receives the moves and swipes of a list that can be reordered.
 */
public interface ItemTouchListener {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
