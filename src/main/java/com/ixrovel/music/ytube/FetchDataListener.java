/*
 * Callback pair for a video list fetch: success with the response, or a plain error signal.
 */
package com.ixrovel.music.ytube;

import com.google.api.services.youtube.model.VideoListResponse;

public interface FetchDataListener {

    void onDataFetched(VideoListResponse result);

    void errorOnDataFetched();
}
