/*
 * Plays one YouTube video in a YouTubePlayerView and shows a banner ad below it. onCreate reads
 * the video id from the launching intent's VIDEO_CODE extra, starts player initialization with
 * this activity as the callback, then sets ad visibility from remote config. On success the player
 * cues the id and starts playback. On a user-recoverable failure the stored result opens an error
 * dialog; its request code is matched in onActivityResult to retry initialization, and cancelling
 * the dialog closes the activity.
 */
package com.ixrovel.music.ytube;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.ixrovel.themelibrary.RemoteConfigHelper;
import com.ixrovel.music.videoplayer.R;

public class YPlayerActivity extends YouTubeBaseActivity implements DialogInterface.OnCancelListener, YouTubePlayer.PlaybackEventListener, YouTubePlayer.OnInitializedListener, YouTubePlayer.OnFullscreenListener
{
    private String videoCode;
    private YouTubePlayerView mContentView;
    private YouTubeInitializationResult youTubeInitializationResult;
    private boolean adsEnable;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_player);

        // This is null when the extra is absent; onInitializationSuccess substitutes a default id
        // in that case.
        videoCode = getIntent().getStringExtra("VIDEO_CODE");

        mContentView = (YouTubePlayerView) findViewById(R.id.player);

        // An exception thrown while starting initialization is only reported to Crashlytics, so
        // the activity stays open with no working player while ads still load.
        try
        {
            mContentView.initialize("YOUR_YOUTUBE_API_KEY", this);
        }catch (Exception e){
            Crashlytics.logException(e);
        }
        // Must be assigned before loadAds runs, because loadAds reads this flag.
        adsEnable = RemoteConfigHelper.areAdsEnabled(getApplicationContext());
        loadAds();

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {

        // fall back to a default video when none was passed in
        if(videoCode == null)
        {
            videoCode = "NbCFG7ywnHg";
        }

        // cueVideo only loads the video without starting it, so the play call below is what begins
        // playback.
        player.cueVideo(videoCode);

        player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);

        // The callbacks registered here have empty bodies in this class.
        player.setPlaybackEventListener(this);
        player.setOnFullscreenListener(this);

        player.play();

    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        // Kept so onActivityResult can recognise the error dialog's result; the enum ordinal
        // serves as that request code.
        this.youTubeInitializationResult = youTubeInitializationResult;
        if (youTubeInitializationResult.isUserRecoverableError()) {
            // Passing this activity as the cancel listener means dismissing the dialog runs
            // onCancel and finishes the activity.
            youTubeInitializationResult.getErrorDialog(this, youTubeInitializationResult.ordinal(), this).show();
        }
    }

    @Override
    public void onPlaying() {

    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onStopped() {

    }

    @Override
    public void onBuffering(boolean b) {

    }

    @Override
    public void onSeekTo(int i) {

    }

    @Override
    public void onFullscreen(boolean b) {

    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {

        // Runs when the recovery dialog is cancelled, so the user leaves a player that failed to
        // initialize.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only a failed initialization sets this field, so results that arrive before any failure
        // go straight to super.
        if (!(youTubeInitializationResult == null)) {
            if (requestCode == youTubeInitializationResult.ordinal()) {
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(getApplicationContext(), "Call Back", Toast.LENGTH_LONG).show();
                    // Retries with the same listener, so the new success or failure goes through
                    // the same callbacks again.
                    mContentView.initialize("YOUR_YOUTUBE_API_KEY", this);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
    private void loadAds()
    {
        // An exception from building or loading the request hides the banner instead of
        // propagating.
        mAdView = (AdView) findViewById(R.id.adMobView);
        try {
            if(adsEnable) {
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
                mAdView.setVisibility(View.VISIBLE);
            }
            else
            {
                mAdView.setVisibility(View.GONE);
            }

        }
        catch (Exception e){
            mAdView.setVisibility(View.GONE);
        }

    }

}
