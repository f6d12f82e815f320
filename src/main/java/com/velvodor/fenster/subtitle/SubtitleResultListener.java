/*
 * Callbacks the subtitle receiver calls: the found items (never null) and the downloaded Uri (null
 * on failure).
 */
package com.velvodor.fenster.subtitle;

import android.net.Uri;

import com.masterwok.opensubtitlesandroid.models.OpenSubtitleItem;

import java.util.ArrayList;

public interface SubtitleResultListener {
    void onSubtitlesFound(ArrayList<OpenSubtitleItem> results);

    void onSubtitleDownloaded(Uri uri);
}
