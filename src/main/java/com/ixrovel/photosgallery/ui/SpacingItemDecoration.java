/*
 * Adds equal spacing around RecyclerView items. Every item gets left, right and bottom offsets.
 * Only the item at layout position 0 also gets a top offset, so stacked items are separated by one
 * spacing instead of two.
 */
package com.ixrovel.photosgallery.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {


    /**
     * Offset applied to each side, in the same pixel units as the Rect values it is written into.
     */
    private int spacing;

    public SpacingItemDecoration (int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets (Rect outRect, View view,
                                RecyclerView parent, RecyclerView.State state) {

        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;

        // only the first item gets a top spacing
        if (parent.getChildLayoutPosition(view) == 0) {
            outRect.top = spacing;
        } else {
            outRect.top = 0;
        }
    }
}
