/*
 * A GridLayoutManager with only a two-argument constructor, which passes the context and span
 * count straight to the superclass.
 */
package com.ixrovel.themelibrary;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

public class WrappableGridLayoutManager extends GridLayoutManager {

    public WrappableGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
