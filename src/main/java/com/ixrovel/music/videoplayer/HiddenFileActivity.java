/*
 * Shows a PhotoListFragment for the media type in the "TYPE" extra and opens whatever item the
 * user taps. Type 0 is titled "Hidden images" and opens FullScreenPhotos at the tapped photo. Any
 * other type takes its title from the "TITLE_NAME" extra and plays the tapped item as a video: the
 * whole list is converted to VideoFileInfo entries, stored in ExoPlayerDataHolder, and the player
 * is started for result at the tapped position. A banner ad appears only when remote config
 * enables ads.
 */
package com.ixrovel.music.videoplayer;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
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
import com.velvodor.fenster.model.FileSpecUtils;
import com.velvodor.fenster.model.VideoFileInfo;
import com.ixrovel.photosgallery.FullScreenPhotos;
import com.ixrovel.photosgallery.mediadatastore.MediaStoreData;
import com.ixrovel.photosgallery.photo.PhotoListFragment;
import com.ixrovel.themelibrary.RemoteConfigHelper;
import com.ixrovel.themelibrary.ThemeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HiddenFileActivity extends AppCompatActivity implements PhotoListFragment.OnItemClickListener {
    private Toolbar toolbar;
    /**
     * Read once in onCreate from "TYPE", defaulting to 0, and checked on every item click to
     * choose photo or video handling.
     */
    private int mediaType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that views inflated afterwards pick it up.
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_list);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            (findViewById(R.id.gradientShadow)).setVisibility(View.GONE);
        }

        mediaType = getIntent().getIntExtra("TYPE", 0);
        String titleName = getIntent().getStringExtra("TITLE_NAME");

        if(mediaType == 0){
            getSupportActionBar().setTitle("Hidden images");
        } else {
            getSupportActionBar().setTitle(titleName);
        }

        // Runs on every onCreate, including recreation after a configuration change, so a new
        // fragment instance replaces the restored one each time.
        PhotoListFragment photoListFragment = PhotoListFragment.newInstance(mediaType);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, photoListFragment);
        transaction.commit();

        loadAd();
    }

    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void loadAd()
    {
        AdView mAdView = (AdView) findViewById(R.id.adView);
        try {
            // Any exception while checking config or loading the ad hides the banner instead of
            // failing onCreate.
            if (RemoteConfigHelper.areAdsEnabled(this)) {

                mAdView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);

            }else{
                mAdView.setVisibility(View.GONE);
            }
        }catch (Exception ex){
            mAdView.setVisibility(View.GONE);
        }

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so this transition replaces the default exit animation.
        overridePendingTransition(R.anim.scale_to_center, R.anim.push_down_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean toReturn;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                toReturn = true;
                break;
            default:
                toReturn = super.onOptionsItemSelected(item);
                break;
        }
        return toReturn;
    }

    @Override
    public void onItemClick(ArrayList<MediaStoreData> photosList, int position) {
        if (mediaType == 0) {
            FullScreenPhotos.launch(this, FullScreenPhotos.class, photosList, position);
        } else {
            // The conversion keeps list order, so position still points at the tapped item in the
            // new list.
            List<VideoFileInfo> videosList = toVideoFileInfos(photosList, position);

            if (videosList != null && videosList.size() > 0) {

                Intent intent = new Intent(this, ExoVideoPlayerActivity.class);
                // The list goes through the shared holder rather than the intent; only the
                // position and a zero duration travel as extras.
                ExoPlayerDataHolder.setVideoList(videosList);
                intent.putExtra("POS", position);
                intent.putExtra("DURATION", 0);
                // 10000 is the request code; onActivityResult here only defers to super.
                this.startActivityForResult(intent, 10000);

            } else {
                Toast.makeText(this, "Sorry! Video(s) list is empty", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds one entry per MediaStoreData path, reading name, modification time and directory flag
     * from the file on disk. For a missing file, File.lastModified gives 0 and isDirectory gives
     * false.
     */
    private List<VideoFileInfo> toVideoFileInfos(ArrayList<MediaStoreData> photosList, int position) {
        List<VideoFileInfo> videosList = new LinkedList<>();
        for ( MediaStoreData m : photosList) {
            File file = new File(m.path);
            VideoFileInfo videoFileInfo = new VideoFileInfo();
            videoFileInfo.file_name = file.getName();
            videoFileInfo.file_path = file.getPath();
            videoFileInfo.createdTime = file.lastModified();
            videoFileInfo.isDirectory = file.isDirectory();
            videoFileInfo.setFindDuplicate(false);
            videoFileInfo.setFileInfo(FileSpecUtils.getInfo(file, 0));
            videoFileInfo.increment();

            videosList.add(videoFileInfo);
        }
        return videosList;
    }

}
