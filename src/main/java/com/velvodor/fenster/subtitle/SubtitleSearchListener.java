/*
 * Callback that takes a subtitle search query string.
 */
package com.velvodor.fenster.subtitle;

public interface SubtitleSearchListener {
    void onSearchQuery(String query);
}
