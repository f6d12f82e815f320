/*
 * Callback through which a loader hands over the list of YouTube video categories it fetched.
 */
package com.ixrovel.music.tasks;

import com.google.api.services.youtube.model.VideoCategory;

import java.util.List;

public interface VideoCategoryListener
{
    void onLoadVideoCategory(List<VideoCategory> category);
}
