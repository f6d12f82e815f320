package com.ixrovel.music.ytube;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.api.a.a.a.t;
import com.google.api.a.a.a_2;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.ixrovel.music.sort.AnalyticsHelper;

public class MakeRequestTask extends AsyncTask<Void, Void, t> {


    private a_2 mService = null;
    private Exception mLastError = null;
    private Activity mContext;
    FetchDataListener mFetchDataListener;
    private String videocategory="";
    private String mPageToken;



    /**
     * Builds the service client on the calling thread. The request itself runs later in
     * doInBackground.
     */
    public MakeRequestTask(Activity context, FetchDataListener listener, GoogleAccountCredential credential, String pagetoken, String videoCategory) {


        mFetchDataListener = listener;
        mContext = context;
        mPageToken=pagetoken;

        HttpTransport transport = com.google.api.client.a.a.a.a_2.a();
        com.google.api.client.json.a.a_2 jsonFactory = com.google.api.client.json.a.a_2.a();
        mService = new a_2.a_3(transport, jsonFactory, credential).k("example-mediaplayer").a();

        videocategory=videoCategory;

    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected t doInBackground(Void... params) {

        try {
            String userCountry = YoutubeAPIMethods.getCountryCodeFromDevice(mContext);

            // A null country code throws here, and that is handled like any other failure.
            return YoutubeAPIMethods.getVideoListMostPopularWithCategory(mService, userCountry.trim(),videocategory,mPageToken);

        } catch (Exception e) {
            Log.d("Data Error", e.toString());
            mLastError = e;
            // cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, so failures
            // are reported there with mLastError set.
            cancel(true);
        }

        return null;
    }


    @Override
    protected void onPostExecute(t result) {
        // A null or empty result takes the error branch. The listener is told, and the toast and
        // log are sent, only when the listener is an Activity.
        if (result != null && result.size()!= 0) {

            mFetchDataListener.onDataFetched(result);

        } else {
            if (mFetchDataListener != null && mFetchDataListener instanceof Activity) {
                mFetchDataListener.errorOnDataFetched();
                Toast.makeText(((Activity) mFetchDataListener).getApplicationContext(), "No Data found.", Toast.LENGTH_SHORT).show();
                Crashlytics.logException(new Throwable(" Trending Error Empty Data"));
            }
        }
    }


    @Override
    protected void onCancelled() {
        if (mFetchDataListener != null) {
            mFetchDataListener.errorOnDataFetched();
        }
        if (mLastError != null) {
            // A recoverable auth error launches the consent screen. Its result returns to the
            // activity under request code 1001.
            if (mContext != null && mLastError instanceof UserRecoverableAuthIOException) {
                mContext.startActivityForResult(
                        ((UserRecoverableAuthIOException) mLastError).getIntent(),
                        1001);

                AnalyticsHelper.logEvent(mContext,"UserRecoverableAuthIOException","TRENDING_AUTH");
            } else {
                if (mContext != null) {

                    Crashlytics.logException(new Throwable(" Trending Error in Data Fetch",mLastError));

                }

            }
        } else {
            // With no stored error, the task was cancelled from outside rather than by a failed
            // request.
            if (mContext != null) {
                Toast.makeText(mContext, "Error ! Request cancelled" , Toast.LENGTH_LONG).show();
                Crashlytics.logException(new Throwable(" Trending Error Cancelled Request",mLastError));
            }
        }

    }


}
