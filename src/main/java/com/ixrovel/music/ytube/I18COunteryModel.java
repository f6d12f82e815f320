package com.ixrovel.music.ytube;

import android.content.Context;
import android.os.AsyncTask;

import com.google.api.a.a.a.e;
import com.google.api.a.a.a_2;

import java.io.Serializable;

public class I18COunteryModel implements Serializable {

    private Context mContext;
    private I18DataListener mDataListener;
    private a_2 mYouTube;
    public I18COunteryModel(Context context,a_2 youtube2,I18DataListener dataListener)
    {
        this.mContext = context;
        this.mDataListener=dataListener;
        mYouTube = youtube2;
    }

    /**
     * Each call starts a new background task. The listener is called on the main thread with
     * whatever the lookup returns, which may be null.
     */
    public void fetchCountryCode()
    {
        new FetchI18Data(mContext,mYouTube,mDataListener).execute();
    }

    class FetchI18Data extends AsyncTask<Void, Void, e> {


        private final I18DataListener mDataListener;
        private a_2 mYouTube;

        /**
         * The context argument is not kept. Only the client and listener are used.
         */
        FetchI18Data(Context context, a_2 youtube, I18DataListener dataListener) {

            this.mYouTube = youtube;
            this.mDataListener = dataListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected e doInBackground(Void... voids) {

            return YoutubeAPIMethods.getCountryI18List(mYouTube);
        }

        @Override
        protected void onPostExecute(e countries) {
            super.onPostExecute(countries);
            // Runs on the main thread, and the listener must not be null.
            mDataListener.fetchedCountryCode(countries);

        }
    }
}
