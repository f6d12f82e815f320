/*
 * Pads each RecyclerView item by spacing on left, right and bottom, and on top only at layout
 * position 0.
 */
package com.ixrovel.music.sort;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration
{
    private int spacing;

    public SpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state)
    {
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.bottom = spacing;

        // Add top margin only for the first item
        if(parent.getChildLayoutPosition(view) == 0) {
            outRect.top = spacing;
        }
        else {
            outRect.top = 0;
        }
    }
}
