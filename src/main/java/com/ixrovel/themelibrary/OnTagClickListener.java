/*
 * Callback interface through which a clicked TagItem is handed to its listener.
 */
package com.ixrovel.themelibrary;

public interface OnTagClickListener {
    void onTagClick(TagItem tagItem);
}
