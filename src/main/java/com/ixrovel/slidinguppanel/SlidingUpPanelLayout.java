/*
 * Lays out exactly two children: the main content at the top, shortened by panelHeight, and a
 * panel measured to the full height whose top edge depends on panelState. setPanelState stores the
 * state and requests a new layout, and onLayout moves the panel to match, with no animation. A
 * click anywhere on the panel view flips it between EXPANDED and COLLAPSED. The layout needs two
 * children once inflation ends, because the click listener, onMeasure and onLayout all read child
 * 1.
 */
package com.ixrovel.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Two children: the main content, and a panel that shows only its top strip (panelHeight) at the
 * bottom while collapsed and covers the layout while expanded. Tapping the strip toggles it.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * Only EXPANDED and HIDDEN change where the panel sits; COLLAPSED, ANCHORED and DRAGGING all
     * lay it out as collapsed.
     */
    public enum PanelState {
        EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING
    }

    private PanelState panelState = PanelState.COLLAPSED;
    private int panelHeight;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 56 density-independent pixels turned into pixels; at density 2 the visible strip is 112
        // px.
        panelHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
    }

    public PanelState getPanelState() {
        return panelState;
    }

    public void setPanelState(PanelState state) {
        panelState = state;
        // Changing the state only asks for a new layout pass, so the panel jumps to its new place
        // on the next layout.
        requestLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Any state other than EXPANDED, HIDDEN included, goes to EXPANDED on a click, and
        // EXPANDED goes back to COLLAPSED.
        getChildAt(1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setPanelState(panelState == PanelState.EXPANDED ? PanelState.COLLAPSED : PanelState.EXPANDED);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are taken whatever their mode, so the layout fills what its parent
        // offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // The content is shortened by the strip height so the collapsed strip does not cover it;
        // it is clamped at 0 when the layout is shorter than the strip.
        getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, height - panelHeight), MeasureSpec.EXACTLY));
        // The panel is always as tall as the layout so that, when expanded at top 0, it covers
        // everything.
        getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        View main = getChildAt(0);
        main.layout(0, 0, r - l, main.getMeasuredHeight());
        // With a height of 1920 and a panelHeight of 112, the top is 0 when expanded, 1808 when
        // collapsed (leaving a 112 px strip) and 1920 when hidden (entirely below the bottom
        // edge).
        int top = panelState == PanelState.EXPANDED ? 0
                : panelState == PanelState.HIDDEN ? height : height - panelHeight;
        getChildAt(1).layout(0, top, r - l, top + height);
    }
}
