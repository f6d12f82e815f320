/*
 * Hosts a VideoListFragment for one folder or bucket and starts the player when the fragment asks
 * to play. The title, path and bucket id come from intent extras on first creation and from the
 * saved bundle after recreation; onSaveInstanceState writes them back under the same keys.
 * onPlayVideos hands the list to ExoPlayerDataHolder and starts ExoVideoPlayerActivity at the
 * chosen position. A banner ad appears only when remote config enables ads.
 */
package com.ixrovel.music.videoplayer;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.velvodor.fenster.exoplayer.ExoVideoPlayerActivity;
import com.velvodor.fenster.helper.ExoPlayerDataHolder;
import com.velvodor.fenster.model.VideoFileInfo;
import com.ixrovel.music.fragments.VideoListFragment;
import com.ixrovel.themelibrary.RemoteConfigHelper;
import com.ixrovel.themelibrary.ThemeUtils;

import java.util.List;

public class VideoActivity extends AppCompatActivity implements VideoListFragment.OnVideoActionListener {

    Toolbar toolbar;
    int columnCount = 1;
    String path;
    /**
     * This default is overwritten by the "Title" extra or saved value, either of which may be
     * null; null falls back to "Videos" below.
     */
    String title = "Video(s)";
    private AdView adView;
    private String bucketId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the attached one, so only the fields are read back here.
        if (savedInstanceState == null) {
            if (getIntent() != null) {
                title = getIntent().getStringExtra("Title");
                path = getIntent().getStringExtra("Path");
                bucketId = getIntent().getStringExtra("bucket_id");

                showVideoFragment();
            }
        } else {
            title = savedInstanceState.getString("Title");
            path = savedInstanceState.getString("Path");
            bucketId = savedInstanceState.getString("bucket_id");
        }
        // For example, a caller that omits "Title" leaves title null, and the toolbar shows
        // "Videos".
        if (title != null) {
            toolbar.setTitle(title);
        } else {
            toolbar.setTitle("Videos");
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            (findViewById(R.id.gradientShadow)).setVisibility(View.GONE);
        }

        loadAd();
    }

    private void loadAd() {

        // The view lookup sits inside the try, and any exception from remote config or ad loading
        // hides the banner.
        try {
            adView = (AdView) findViewById(R.id.adView);
            if(RemoteConfigHelper.areAdsEnabled(this)) {

                adView.setVisibility(View.VISIBLE);

                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);


            }else{
                adView.setVisibility(View.GONE);
            }
        }catch (Exception ex){
            adView.setVisibility(View.GONE);
        }
    }

    private void showVideoFragment() {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, VideoListFragment.newInstance(1, path, bucketId, false));
        fragmentTransaction.commit();

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // These keys match the extras read in onCreate, so both creation paths use the same names.
        outState.putString("Path", path);
        outState.putString("Title", title);
        outState.putString("bucket_id", bucketId);
        outState.putInt("colom_count", columnCount);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // finish is called directly, and then overridePendingTransition swaps in the scale and
        // push-down exit animations.
        finish();
        overridePendingTransition(R.anim.scale_to_center, R.anim.push_down_out);
    }


    @Override
    public void onVideoSelected(VideoFileInfo videoFileInfo) {

    }

    @Override
    public void onPlayVideos(List<VideoFileInfo> videoList, int position) {
        // A null or empty list shows a toast and starts nothing.
        if (videoList != null && videoList.size() > 0) {

            Intent intent = new Intent(this, ExoVideoPlayerActivity.class);
            // Only the position and a zero duration travel in the intent; the list itself is
            // handed over through the shared holder.
            ExoPlayerDataHolder.setVideoList(videoList);
            intent.putExtra("POS", position);
            intent.putExtra("DURATION", 0);
            startActivity(intent);
        } else {
            Toast.makeText(this, "Sorry! Seems That Video(s) list is empty", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
