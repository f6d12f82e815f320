/*
 * Fetches one page of most-popular videos for a category in the device's country, using a YouTube
 * client it builds from the given credential. doInBackground calls YoutubeAPIMethods. When that
 * throws, it stores the error and cancels the task, so onCancelled runs instead of onPostExecute.
 * onPostExecute gives a non-empty result to the listener. An empty or null result triggers
 * errorOnDataFetched, a toast and a Crashlytics entry. onCancelled always notifies the listener,
 * then either launches the auth consent screen or logs the failure.
 */
package com.ixrovel.music.ytube;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.VideoListResponse;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.ixrovel.music.sort.AnalyticsHelper;

public class MakeRequestTask extends AsyncTask<Void, Void, VideoListResponse> {


    private YouTube mService = null;
    private Exception mLastError = null;
    private Activity mContext;
    FetchDataListener mFetchDataListener;
    private String videocategory="";
    /**
     * The page token is forwarded unchanged to the API call to pick the page of results.
     */
    private String mPageToken;



    public MakeRequestTask(Activity context, FetchDataListener listener, GoogleAccountCredential credential, String pagetoken, String videoCategory) {


        mFetchDataListener = listener;
        mContext = context;
        mPageToken=pagetoken;

        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        GsonFactory jsonFactory = GsonFactory.getDefaultInstance();
        // Each request is authorized through the credential and sent to the root URL from
        // YTubeConstant.
        mService = new YouTube.Builder(transport, jsonFactory, credential).setApplicationName("example-mediaplayer").setRootUrl(YTubeConstant.getRootUrl()).build();

        videocategory=videoCategory;

    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected VideoListResponse doInBackground(Void... params) {

        try {
            // A null country code makes trim() throw a NullPointerException. The catch below
            // handles it like any other request failure.
            String userCountry = YoutubeAPIMethods.getCountryCodeFromDevice(mContext);

            return YoutubeAPIMethods.getVideoListMostPopularWithCategory(mService, userCountry.trim(),videocategory,mPageToken);

        } catch (Exception e) {
            Log.d("Data Error", e.toString());
            mLastError = e;
            // Cancelling here routes the error to onCancelled, since AsyncTask skips onPostExecute
            // for a cancelled task. The null returned afterwards is never delivered.
            cancel(true);
        }

        return null;
    }


    @Override
    protected void onPostExecute(VideoListResponse result) {
        // A null result or one without items takes the error branch, which tells the listener.
        if (result != null && result.getItems() != null && result.getItems().size()!= 0) {

            mFetchDataListener.onDataFetched(result);

        } else {
            if (mFetchDataListener != null) {
                mFetchDataListener.errorOnDataFetched();
                Toast.makeText(mContext.getApplicationContext(), "No Data found.", Toast.LENGTH_SHORT).show();
                // Crashlytics records this as a non-fatal exception, with no underlying cause
                // attached.
                Crashlytics.logException(new Throwable(" Trending Error Empty Data"));
            }
        }
    }


    @Override
    protected void onCancelled() {
        if (mFetchDataListener != null) {
            // The listener is notified first, whatever the cause of cancellation.
            mFetchDataListener.errorOnDataFetched();
        }
        if (mLastError != null) {
            // A recoverable auth error launches the consent screen. Its result returns to the
            // activity under REQUEST_AUTHORIZATION.
            if (mContext != null && mLastError instanceof UserRecoverableAuthIOException) {
                mContext.startActivityForResult(
                        ((UserRecoverableAuthIOException) mLastError).getIntent(),
                        YTubeDataActivity.REQUEST_AUTHORIZATION);

                AnalyticsHelper.logEvent(mContext,"UserRecoverableAuthIOException","TRENDING_AUTH");
            } else {
                if (mContext != null) {

                    Crashlytics.logException(new Throwable(" Trending Error in Data Fetch",mLastError));

                }

            }
        } else {
            // Without a stored error, the task was cancelled by a caller rather than by
            // doInBackground. The logged Throwable then has a null cause.
            if (mContext != null) {
                Toast.makeText(mContext, "Error ! Request cancelled" , Toast.LENGTH_LONG).show();
                Crashlytics.logException(new Throwable(" Trending Error Cancelled Request",mLastError));
            }
        }

    }


}
