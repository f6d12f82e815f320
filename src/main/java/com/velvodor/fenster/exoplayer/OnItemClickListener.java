/*
 * Callback that receives the adapter position of a tapped list item.
 */
package com.velvodor.fenster.exoplayer;

public interface OnItemClickListener {
    void onItemClick(int position);
}
