/*
 * Builds a YouTube Data API client from the given account credential and, off the main thread,
 * requests the video categories through YoutubeAPIMethods. The result reaches the
 * VideoCategoryListener only when the response and its item list are both non-null; otherwise the
 * listener is never called. The client is created once per task in the constructor and used only
 * by doInBackground.
 */
package com.ixrovel.music.tasks;

import android.os.AsyncTask;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.VideoCategoryListResponse;
import com.ixrovel.music.ytube.YTubeConstant;
import com.ixrovel.music.ytube.YoutubeAPIMethods;

/**
 * Background task that loads the YouTube video categories.
 */

public class YoutubeCategoryLoader extends AsyncTask<Void,Void,VideoCategoryListResponse>
{
    private VideoCategoryListener listener;
    private YouTube youtube;

    public YoutubeCategoryLoader(GoogleAccountCredential credential, VideoCategoryListener listener)
    {
        // The transport and GSON JSON factory are what YouTube.Builder needs; the root URL comes
        // from YTubeConstant instead of the library default.
        HttpTransport transport =
                AndroidHttp.newCompatibleTransport();

        com.google.api.client.json.gson.GsonFactory jsonFactory = com.google.api.client.json.gson.GsonFactory.getDefaultInstance();

        youtube = new YouTube.Builder(transport,
                jsonFactory, credential).setApplicationName("sample-media-app").setRootUrl(YTubeConstant.getRootUrl())
                .build();

        this.listener = listener;

    }


    @Override
    protected VideoCategoryListResponse doInBackground(Void... params) {

        return YoutubeAPIMethods.getVideoCategoryByRegion(youtube,null);
    }

    @Override
    protected void onPostExecute(VideoCategoryListResponse response) {
        deliverCategories(response);
    }

    /**
     * Reached from onPostExecute, so the listener runs on the main thread.
     */
    protected void deliverCategories(VideoCategoryListResponse response)
    {
        super.onPostExecute(response);

        if(response!=null && response.getItems()!=null){

            listener.onLoadVideoCategory(response.getItems());
        }

    }
}
