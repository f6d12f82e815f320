/*
 * Callback interface for per-position view actions, toggles and selections in a list.
 */
package com.ixrovel.themelibrary;

import android.view.View;

public interface ViewActionListener {
    void onViewAction(View view, int position);

    void onToggle(boolean enabled, int position);

    void onPositionSelected(int position);
}
