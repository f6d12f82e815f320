package com.ixrovel.music.ytube;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.YouTubeScopes;

public class YTubeConstant {

    /**
     * Read-only YouTube scope requested for the account credential.
     */
    public static final String[] SCOPES = {YouTubeScopes.YOUTUBE_READONLY};

    /**
     * Root URL for the YouTube Data API clients: the client's own unless the system property
     * "ytube.root.url" points it elsewhere.
     */
    public static String getRootUrl() {
        return System.getProperty("ytube.root.url", YouTube.DEFAULT_ROOT_URL);
    }
}
