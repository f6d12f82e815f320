package com.ixrovel.adapter.artwork;

import android.app.Activity;

/**
 * Looks up an image URL for an artist. There is no image service to ask, so no URL is ever
 * found and the rows keep their placeholder.
 */
public class ArtistImageFetcher {
    protected final Activity activity;

    public ArtistImageFetcher(Activity activity) {
        this.activity = activity;
    }

    public void onUrlReady(String url) {
    }

    public String getCachedUrl(String artistName) {
        return null;
    }

    public String fetchUrl(String artistName, int position) {
        return null;
    }
}
