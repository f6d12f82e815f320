/*
 * Hosts one list screen, and the integer FILTER extra picks what goes in the container: 0 adds a
 * DuplicateVideoFragment for the Path extra, 1 adds a PhotoListFragment, and any other value
 * leaves the container empty. Title, Path and FILTER come from the launching intent on the first
 * creation and from the saved bundle after recreation. The activity is the video list's listener:
 * a row tap sends the displayed list to the ExoPlayer activity. Leaving by back or the up arrow
 * always returns RESULT_OK with a custom exit animation.
 */
package com.ixrovel.music.distinct;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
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
import com.ixrovel.photosgallery.photolist.PhotoListFragment;
import com.ixrovel.themelibrary.RemoteConfigHelper;
import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.music.videoplayer.R;

import java.util.List;

public class DitinctVideoActivity extends AppCompatActivity implements DuplicateVideoFragment.OnVideoInteractionListener, PhotoListFragment.OnPhotoListInteractionListener {
    String path;

    Toolbar toolbar;

    int columnCount=1;

    String title ="Duplicate files";

    private int filterType=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that the views inflated by setContentView
        // already use it.
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_item_list);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // A null bundle means a fresh launch, so the values come from the intent extras;
        // getExtras() is dereferenced directly, so the launcher must always supply extras.
        if(savedInstanceState==null)
        {

            title=getIntent().getExtras().getString("Title");
            path =getIntent().getExtras().getString("Path");
            filterType=getIntent().getExtras().getInt("FILTER");

        }
        else
        {
            // On recreation the same three keys are read back from the bundle that
            // onSaveInstanceState wrote.
            title = savedInstanceState.getString("Title");
            filterType = savedInstanceState.getInt("FILTER");
            path = savedInstanceState.getString("Path");
        }

        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.gradientShadow).setVisibility(View.GONE);
        }

        loadAd();
        // Both fragments get a column count of 2, and the container is replaced on every onCreate,
        // including after recreation.
        if (filterType == 0) {
            showVideoFragment();
        }
        else if(filterType == 1)
            showGalleryFragment();



    }

    private AdView adView;
    /**
     * The banner is shown and requested only when RemoteConfigHelper reports ads as enabled; an
     * exception during the request hides the view instead of ending the screen.
     */
    private void loadAd() {
        try {


            adView = (AdView) findViewById(R.id.adView);

            if(RemoteConfigHelper.areAdsEnabled(this))
            {
                adView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            }else
            {
                adView.setVisibility(View.GONE);
            }


        }catch (Exception e)
        {
            adView.setVisibility(View.GONE);
        }


    }

    private void showVideoFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The true flag becomes the fragment's showAll value, which it passes on to each
        // VideoFilesLoader run.
        transaction.replace(R.id.container, DuplicateVideoFragment.newInstance(2,path,true));

        transaction.commit();



    }

    private void showGalleryFragment() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.container, PhotoListFragment.newInstance(2, null,true));

        transaction.commit();

    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {


        // These keys match the ones onCreate reads when the bundle is not null.
        savedInstanceState.putString("Path", path);
        savedInstanceState.putString("Title",title);
        savedInstanceState.putInt("FILTER", filterType);
        savedInstanceState.putInt("colom_count", columnCount);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean coveredWithSelectedMenu = false;
        int i = item.getItemId();
        // The toolbar's up arrow behaves like back, so it also sets RESULT_OK and plays the exit
        // animation.
        if (i == android.R.id.home) {
            onBackPressed();
            coveredWithSelectedMenu = true;
        } else {
            return super.onOptionsItemSelected(item);
        }

        return coveredWithSelectedMenu;
    }

    @Override
    public void onBackPressed() {

        // An empty result intent is always set before finishing; overridePendingTransition comes
        // after finish() so that it replaces the default exit animation.
        Intent intent = new Intent();

        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.scale_to_center, R.anim.push_down_out);

    }

    /**
     * Left empty: the adapter calls this just before onPlayVideos on every row tap, and playback
     * is handled there.
     */
    @Override
    public void onVideoSelected(VideoFileInfo item) {

    }

    /**
     * The list goes through ExoPlayerDataHolder, not as an extra, so the intent carries only the
     * start index POS and DURATION 0; a null or empty list shows a toast instead.
     */
    @Override
    public void onPlayVideos(List<VideoFileInfo> items, int position) {
        if (items != null && items.size() > 0) {
            Intent i = new Intent(this, ExoVideoPlayerActivity.class);

            ExoPlayerDataHolder.setVideoList(items);

            i.putExtra("POS", position);
            i.putExtra("DURATION", 0);
            startActivity(i);
        } else {
            Toast.makeText(this,"Sorry! Seems That Video(s) list is empty",Toast.LENGTH_SHORT).show();
        }
    }
}
