/*
 * Fetches the list of YouTube i18n regions off the main thread and hands the response to an
 * I18DataListener. The constructor stores the YouTube client and the listener. Each call to
 * fetchCountryCode runs a new FetchI18Data task. That task calls
 * YoutubeAPIMethods.getCountryI18List in the background and passes the result to the listener on
 * the UI thread.
 */
package com.ixrovel.music.ytube;

import android.content.Context;
import android.os.AsyncTask;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.I18nRegionListResponse;

import java.io.Serializable;

public class I18COunteryModel implements Serializable {

    private Context mContext;
    private I18DataListener mDataListener;
    private YouTube mYouTube;
    public I18COunteryModel(Context context,YouTube youtube,I18DataListener dataListener)
    {
        this.mContext = context;
        this.mDataListener=dataListener;
        mYouTube = youtube;
    }

    public void fetchCountryCode()
    {
        // A fresh task is created on each call, because an AsyncTask instance can be executed only
        // once.
        new FetchI18Data(mContext,mYouTube,mDataListener).execute();
    }

    class FetchI18Data extends AsyncTask<Void, Void, I18nRegionListResponse> {


        private final I18DataListener mDataListener;
        private YouTube mYouTube;

        FetchI18Data(Context context, YouTube youtube, I18DataListener dataListener) {

            this.mYouTube = youtube;
            this.mDataListener = dataListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected I18nRegionListResponse doInBackground(Void... voids) {

            return YoutubeAPIMethods.getCountryI18List(mYouTube);
        }

        @Override
        protected void onPostExecute(I18nRegionListResponse countries) {
            super.onPostExecute(countries);
            // The listener gets whatever the helper returned, with no null check, so it must
            // handle a missing response itself.
            mDataListener.fetchedCountryCode(countries);

        }
    }
}
