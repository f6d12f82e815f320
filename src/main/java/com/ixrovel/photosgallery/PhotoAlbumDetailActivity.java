/*
 * Shows the photos of one album. It reads the bucket id and album name from the "bucket_id" and
 * "BUCKET_NAME" intent extras, puts the name in the toolbar, and fills the content area with a
 * PhotoListFragment for that bucket. A banner ad is loaded only when remote config allows it. On
 * back, the photosDeleted flag decides whether the caller receives RESULT_OK or RESULT_CANCELED.
 */
package com.ixrovel.photosgallery;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ixrovel.photosgallery.photolist.PhotoListFragment;
import com.ixrovel.themelibrary.RemoteConfigHelper;
import com.ixrovel.themelibrary.ThemeUtils;

/**
 *  Activity Class to Show the Photos of one bucket (album) from the Photo Gallery
 */

public class PhotoAlbumDetailActivity extends AppCompatActivity implements PhotoListFragment.OnPhotoListInteractionListener{

    private Toolbar toolbar;
    public boolean adsEnabled=false;
    /**
     * Public so other code can record deletions. onBackPressed maps true to RESULT_OK.
     */
    public boolean photosDeleted=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that views inflated afterwards use it.
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_album_detail);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.gradientShadow).setVisibility(View.GONE);
        }


        String bucketId = getIntent().getStringExtra("bucket_id");
        String albumName = getIntent().getStringExtra("BUCKET_NAME");
        getSupportActionBar().setTitle(albumName);

        PhotoListFragment fragment= PhotoListFragment.newInstance(3,bucketId,false);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, fragment);
        transaction.commit();

        loadAd();

    }


    private void loadAd() {

        AdView adView = (AdView) findViewById(R.id.adView);
        try {
            // Any exception while checking remote config or loading the ad hides the ad view
            // instead of crashing the activity.
            if (RemoteConfigHelper.areAdsEnabled(this)) {
                adView.setVisibility(View.VISIBLE);
                adView.loadAd(new AdRequest.Builder().build());
            } else {
                adView.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // The result carries no intent data, so the result code alone tells the caller whether
        // photos were deleted.
        setResult(photosDeleted ? RESULT_OK : RESULT_CANCELED);
        super.onBackPressed();
        overridePendingTransition(R.anim.scale_to_center, R.anim.push_down_out);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's home button goes through onBackPressed, so it sets the same result
                // and closing transition.
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

}
