/*
 * Runs the main screen: a drawer, bottom tabs and a music mini player bar around one fragment
 * container that shows video, music, photo and tool sections. Each section has a drawer position
 * held in currentSection, and when remote config hides trending, menuOffset shifts every later
 * position down by one. Drawer clicks and tab taps both go through loadFragment, which updates the
 * checks, closes the drawer and posts the section's show method after delayMillis. The mini player
 * reads the bound MediaPlaybackService through MusicUtils.playbackService and falls back to the
 * saved PlaybackQueue. Views are built only once storage permissions are held, either in onCreate
 * or after they are granted.
 */
package com.ixrovel.music.hamburger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.velvodor.fenster.exoplayer.ExoVideoPlayerActivity;
import com.velvodor.fenster.helper.BottomNavigationHelper;
import com.velvodor.fenster.helper.ExoPlayerDataHolder;
import com.velvodor.fenster.model.VideoFileInfo;
import com.velvodor.fenster.model.VideoFolderinfo;
import com.ixrovel.queue.PlaybackQueue;
import com.ixrovel.music.MediaPlaybackService;
import com.ixrovel.music.MusicUtils;
import com.ixrovel.music.storage.StorageFragment;
import com.ixrovel.music.folder.FolderListFragment;
import com.ixrovel.music.dialogs.DialogHelper;
import com.ixrovel.music.equalizer.EqualizerListener;
import com.ixrovel.music.fragments.VideoFolderFragment;
import com.ixrovel.music.fragments.VideoListFragment;
import com.ixrovel.music.fragments.EqualizerFragment;
import com.ixrovel.music.fragments.LibraryTabFragment;
import com.ixrovel.music.fragments.PlayerFragment;
import com.ixrovel.music.fragments.PlaylistFragment;
import com.ixrovel.music.fragments.SongListFragment;
import com.ixrovel.music.hamburger.adapter.DrawerAdapter;
import com.ixrovel.music.hamburger.adapter.DrawerItem;
import com.ixrovel.music.hamburger.adapter.DrawerItemsBuilder;
import com.ixrovel.music.legalpolicy.LegalPolicyActivity;
import com.ixrovel.music.sort.AnalyticsHelper;
import com.ixrovel.music.sort.UriHelper;
import com.ixrovel.music.videoplayer.AppHelper;
import com.ixrovel.themelibrary.PreferenceUtils;
import com.ixrovel.music.videoplayer.VideoActivity;
import com.ixrovel.music.ytube.YTubeDataActivity;
import com.ixrovel.photosgallery.PhotoAlbumDetailActivity;
import com.ixrovel.photosgallery.model.Album;
import com.ixrovel.photosgallery.photolist.AlbumFragment;
import com.ixrovel.photosgallery.photolist.PhotoListFragment;
import com.ixrovel.sdcard.SdCardDetailFragment;
import com.ixrovel.slidinguppanel.SlidingUpPanelLayout;
import com.ixrovel.themelibrary.PermissionUtils;
import com.ixrovel.themelibrary.RemoteConfigHelper;
import com.ixrovel.themelibrary.ThemeUtils;
import com.ixrovel.utils.AppUtils;
import com.ixrovel.music.videoplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The fragments hosted in R.id.container call back into the activity through these listener
 * interfaces. The activity then swaps the container, pushes a detail fragment onto the back stack,
 * or starts another activity, so the fragments never navigate on their own.
 */
public class BaseActivity extends AppCompatActivity implements ServiceConnection,
        BottomNavigationView.OnNavigationItemSelectedListener, NavigationView.OnNavigationItemSelectedListener,
        StorageFragment.StorageListener, FolderListFragment.FolderOpenListener, PlaylistFragment.PlaylistSelectionListener,
        PlayerFragment.PlayerListener ,  LibraryTabFragment.OnFragmentInteractionListener,  EqualizerListener.OnEqualizerRequestListener
                , VideoFolderFragment.FolderClickListener,VideoListFragment.OnVideoActionListener,AlbumFragment.OnAlbumClickListener,PhotoListFragment.OnPhotoListInteractionListener,EasyPermissions.PermissionCallbacks
        {

    /**
     * Set when the service binds and cleared on disconnect. updateNowPlaying and
     * connectPlaybackService copy it again from MusicUtils.playbackService. While it is null, the
     * mini player and the play button work from the saved queue instead of the live service.
     */
    protected MediaPlaybackService playbackService;

    /**
     * Loaded from remote config in initViews. Only its sign is used in this class: a negative
     * value hides trending and sets menuOffset to 1.
     */
    private long trendingMaxResult = 20;

    /**
     * Either 0 or 1. It is subtracted from every drawer position after trending (position 2). For
     * example, with trending hidden the music library sits at 3 - 1 = 2 and the duplicate finder
     * at 7 - 1 = 6.
     */
    private int menuOffset = 0;
    /**
     * Drawer position of the section now in the container. It is saved as LAST_POSITION, used to
     * pick the checked drawer row and tab, and compared in loadFragment so that tapping the
     * current section only closes the drawer.
     */
    private int currentSection = 0;
    private TextView songTitleText;
    private TextView queueText;
    private ImageButton playPauseButton;
    private ImageView albumArtView;
    private View bottomBar,miniPlayerShadow;
    /**
     * Filled by showUpdateIfNeeded before the settings row's click listener reads it.
     */
    private boolean updateAvailable = false;
    /**
     * Set by showPlayer when no service is bound yet. onServiceConnected reads it and reopens the
     * player once the binder arrives.
     */
    private boolean openPlayerOnConnect = false;

    /**
     * Delay in milliseconds between starting to close the drawer and running the chosen action,
     * such as a fragment swap, a new activity or the store page.
     */
    private int delayMillis = 300;
    private PlaybackQueue currentQueue;
    private BottomNavigationView bottomNavigation;
    /**
     * Token returned by MusicUtils.bindToService. Only showPlayer assigns it, and onDestroy
     * unbinds only when it is non-null.
     */
    private MusicUtils.MusicServiceBinder musicConnection;
    protected NavigationView navigationView;
    protected Toolbar toolbar;
    private List<DrawerItem> hamburgerItems;
    private ListView drawerList;
    private DrawerAdapter drawerAdapter;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle drawerToggle;
    private PlayerFragment playerFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme and language are applied before super.onCreate and setContentView, so the views
        // inflated below already use them.
        ThemeUtils.applyTheme(this);
        AppUtils.setAppLanguage(getApplicationContext());
        super.onCreate(savedInstanceState);

        // While this activity is in front, the hardware volume keys change the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        setContentView(R.layout.activity_base_single);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // From API 21 on, the gradient shadow view is hidden; below that it stays as laid out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.gradientShadow).setVisibility(View.GONE);
        }

        // Without storage permission nothing is wired here. The request uses code 120, and
        // onPermissionsGranted calls initViews later.
        if (EasyPermissions.hasPermissions(this, PermissionUtils.storageAllPermissions)) {
            if (savedInstanceState != null) {
                // initViews already loads the home section and sets currentSection. The saved
                // LAST_POSITION then overwrites it, so the drawer row and tab checks match the
                // restored position.
                initViews();

                setCurrentSection(savedInstanceState.getInt("LAST_POSITION"));
                updateActionBarTitle();

                // Every drawer row is cleared first, so exactly the restored section's row ends up
                // checked.
                drawerAdapter.clearAllChecked();

                drawerAdapter.setItemChecked(currentSection, true);

                selectMenuForSection();
            } else {
                initViews();
                selectMenuForSection();
            }
        }
        else
            {
            // The same request code 120 is used by connectPlaybackService. Both requests end in
            // onPermissionsGranted or onPermissionsDenied through onRequestPermissionsResult.
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.read_extrenal), 120, PermissionUtils.storageAllPermissions);
        }
    }

    private void selectMenuForSection(){
        // Sections 0 and 1 map to the video tab, 3 and 4 to music, 5 and 6 to photos (one less
        // each with trending hidden). Other sections leave the tab selection unchanged.
        if (currentSection == 0 || currentSection == 1) {
            checkMenuItem(R.id.action_video);
        } else if (currentSection == 3 - menuOffset || currentSection == 4 - menuOffset) {
            checkMenuItem(R.id.action_music);
        } else if (currentSection == 5 - menuOffset || currentSection == 6 - menuOffset) {
            checkMenuItem(R.id.action_photos);
        }
    }

    /**
     * Wires every view field, the drawer adapter and the listeners, then loads a section. Any
     * method that touches drawerAdapter, bottomNavigation or the mini player views depends on this
     * having run.
     */
    private void initViews() {
        bottomNavigation = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        BottomNavigationHelper.disableShiftMode(bottomNavigation);
        bottomNavigation.setOnNavigationItemSelectedListener(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        drawerLayout.setScrimColor(Color.parseColor("#000000"));
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open, R.string.close);

        drawerLayout.setDrawerListener(drawerToggle);
        // Matches the toolbar's hamburger icon to the drawer's current open or closed state.
        drawerToggle.syncState();

        // This translucent scrim replaces the opaque colour set a few lines above.
        drawerLayout.setScrimColor(Color.parseColor("#69000000"));
        drawerList = (ListView) findViewById(R.id.drawerLV);
        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        if (drawerList != null) {
            List<Integer> checkedIndexes = new ArrayList<>();

            // a negative trending limit hides the trending entry and shifts the drawer positions by one
            trendingMaxResult = RemoteConfigHelper.getTrendingMaxResult(BaseActivity.this);
            if (trendingMaxResult < 0) {
                checkedIndexes.add(7);
                menuOffset = 1;

                // The trending tab is removed together with the drawer entry, so the tabs and the
                // shifted drawer positions stay in step.
                bottomNavigation.getMenu().removeItem(R.id.action_trending);
            } else {
                checkedIndexes.add(8);
                menuOffset = 0;
            }

            hamburgerItems = DrawerItemsBuilder.buildItems(this, checkedIndexes, new SparseIntArray(), null);
            drawerAdapter = new DrawerAdapter(this, hamburgerItems);
        }
        drawerList.setAdapter(drawerAdapter);
        drawerList.setOnItemClickListener(new DrawerItemClickListener());

        playPauseButton = (ImageButton) findViewById(R.id.playpause);
        playPauseButton.setOnClickListener(playPauseListener);
        songTitleText = (TextView) findViewById(R.id.album_title);
        queueText = (TextView) findViewById(R.id.queueText);
        albumArtView = (ImageView) findViewById(R.id.album_art);
        bottomBar = findViewById(R.id.bottombar);
        miniPlayerShadow = findViewById(R.id.mini_player_shadow);

        // Any failure while inflating or wiring the drawer header is only logged. The header
        // buttons then stay without listeners, but ads, night mode and the section loading below
        // still run.
        try {
            navigationView.inflateHeaderView(R.layout.nav_header_hamburger);
            View headerTopLayout =  navigationView.getHeaderView(0);

            View settingsLayout = headerTopLayout.findViewById(R.id.settings_layout);

            // Must run before the settings listener is attached, because that listener reads
            // updateAvailable.
            showUpdateIfNeeded(headerTopLayout.findViewById(R.id.update_all));

            headerTopLayout.findViewById(R.id.update_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The drawer starts closing first, so the store page opens behind a closing
                    // drawer rather than an open one.
                    if(drawerLayout!=null)
                    {
                        drawerLayout.closeDrawer(GravityCompat.START);
                    }

                    // The store page opens delayMillis after the drawer starts closing.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            UriHelper.openStorePage(BaseActivity.this);
                        }
                    }, delayMillis);
                }

            });

            settingsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The update dialog shows when no update is available, until its "don't show
                    // again" box was ticked (the dialog stores UPDATE_DIALOG_NOT_SHOW = !checked).
                    // Every other case opens the store page.
                    if(PreferenceUtils.getBooleanWithDefault(BaseActivity.this,"UPDATE_DIALOG_NOT_SHOW",true)&&!updateAvailable)
                    {
                        DialogHelper.showUpdateDialog(BaseActivity.this,updateAvailable);
                    }
                    else
                    {
                        drawerLayout.closeDrawer(GravityCompat.START);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                UriHelper.openStorePage(BaseActivity.this);
                            }
                        }, delayMillis);
                    }

                }
            });
        } catch (Exception e) {
            Log.e("Erro on create",e.toString());
        }

        loadAds();
        setupNightMode();
        setupBackStackListener();

        // The title, the art frame and the art image all open the full player through showPlayer.
        songTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayer();
            }
        });

        findViewById(R.id.album_art_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayer();
            }
        });

        albumArtView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayer();
            }
        });

        // A FROM_MUSIC extra opens the music library directly. Any other launch loads the section
        // stored in the HOME preference. With trending hidden, the library's section is 3 - 1 = 2.
        if (getIntent() != null) {
            if (getIntent().getBooleanExtra("FROM_MUSIC", false)) {
                showMusicLibrary();
                currentSection = 3 - menuOffset;
                selectMenuForSection();
            } else {
                loadHomeSection();
            }
        } else {
            loadHomeSection();
        }
    }

    /**
     * Both the meta change and the play state change refresh the mini player through
     * updateNowPlaying. The receiver is registered in onStart and unregistered in onStop, so
     * updates arrive only while the activity is started.
     */
    private BroadcastReceiver metaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent i) {
            String action = i.getAction();

            if (action.equals("com.android.music.metachanged")) {
                updateNowPlaying();
            } else if (action.equals("com.android.music.playstatechanged")) {
                updateNowPlaying();
            }
        }
    };

    @Override
    protected void onStart() {
        // A failure to register is ignored, and the mini player then updates only through the
        // other paths, such as service connection or queue reads.
        try {
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("com.android.music.playstatechanged");
            iFilter.addAction("com.android.music.metachanged");
            registerReceiver(metaReceiver, new IntentFilter(iFilter));
        } catch (Exception e) {
        }

        super.onStart();
    }

    @Override
    protected void onStop() {

        if (metaReceiver != null) {
            unregisterReceiver(metaReceiver);
        }

        super.onStop();
    }

    /**
     * An ad is requested only when remote config enables ads. In every other case, including any
     * exception, the ad view is hidden.
     */
    private void loadAds() {
        AdView adView = (AdView) findViewById(R.id.adView);
        try {
            if (RemoteConfigHelper.areAdsEnabled(this)) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } else {
                adView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * When MusicUtils.playbackService is set, this pushes a fresh PlayerFragment onto the back
     * stack under "player_fragment" and hides the tabs. Otherwise it binds to the service and
     * leaves openPlayerOnConnect set, so onServiceConnected calls back into this method.
     * commitAllowingStateLoss lets the swap go through even after the state has been saved.
     */
    private void showPlayer() {
        openPlayerOnConnect = false;

        if (MusicUtils.playbackService != null) {

            if (!isFinishing()) {

                playerFragment = PlayerFragment.newInstance();

                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, playerFragment, "player_fragment")
                        .addToBackStack("player_fragment")
                        .commitAllowingStateLoss();

                bottomNavigation.setVisibility(View.GONE);
            }

        } else {
            // open the player once the service is bound
            openPlayerOnConnect = true;
            musicConnection = MusicUtils.bindToService(this, this);
        }
    }

    /**
     * Keeps the chrome in step with the back stack. With entries, the toolbar icon steps back and
     * the drawer indicator is off; with an empty stack, the drawer indicator, the stored title and
     * an open-drawer click return. The back stack listener applies all of these changes.
     */
    private void setupBackStackListener() {
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {

            @Override
            @SuppressLint("ResourceType")
            public void onBackStackChanged() {
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {

                    drawerToggle.setDrawerIndicatorEnabled(false);

                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                    // With the full player on top, the mini bar, its shadow and the ad are hidden,
                    // and a close icon picked by theme replaces the toggle.
                    if (fragment != null && fragment instanceof PlayerFragment) {
                        if (toolbar != null) {
                            setToolbarNavIcon(toolbar);
                        }
                        bottomBar.setVisibility(View.GONE);
                        miniPlayerShadow.setVisibility(View.GONE);
                        findViewById(R.id.adView).setVisibility(View.GONE);
                    }
                    else if(fragment!=null && fragment instanceof PlayerFragment)
                    {
                        hideBottomNav();
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    }
                    else {
                        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    }

                    // While anything is stacked, the toolbar navigation button acts like the back
                    // key, so it goes through the same drawer, player and equalizer handling as
                    // onBackPressed.
                    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });

                } else {

                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                    // On the root screen, the mini bar is shown only under the music library tabs
                    // or the music folder list. Every other root fragment hides it.
                    if ( (fragment != null && fragment instanceof LibraryTabFragment) || fragment instanceof FolderListFragment) {
                        bottomBar.setVisibility(View.VISIBLE);
                        miniPlayerShadow.setVisibility(View.VISIBLE);
                    } else {
                        bottomBar.setVisibility(View.GONE);
                        miniPlayerShadow.setVisibility(View.GONE);
                    }

                    findViewById(R.id.adView).setVisibility(View.VISIBLE);

                    if (drawerToggle != null) {
                        drawerToggle.setDrawerIndicatorEnabled(true);
                        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

                        // The title goes back to the stored HOME value, because detail screens
                        // such as a genre or a playlist replace it with their own name.
                        updateActionBarTitle();

                        drawerToggle.syncState();

                        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                drawerLayout.openDrawer(GravityCompat.START);
                            }
                        });
                    }
                }
            }
        });
    }

    private void hideBottomNav() {
        if(bottomNavigation!=null)
        {
            bottomNavigation.setVisibility(View.GONE);
        }
    }

    /**
     * The title is the HOME preference value, for example "Music library", which the show methods
     * write. It falls back to a fixed app name when the value is missing or empty.
     */
    private void updateActionBarTitle() {
        String home = PreferenceUtils.getString(BaseActivity.this, "HOME");
        if (home != null && !home.equalsIgnoreCase("")) {
            getSupportActionBar().setTitle(home);
        } else {
            getSupportActionBar().setTitle("Media Player Hd");
        }
    }

    /**
     * The white close icon is used for themes listed in ThemeUtils.themeIds and for night or
     * gradient themes; all other themes get the grey one.
     */
    private void setToolbarNavIcon(Toolbar toolbar) {
        if (ThemeUtils.containsInt(ThemeUtils.themeIds, ThemeUtils.getThemeIndex(BaseActivity.this))) {
            toolbar.setNavigationIcon(R.drawable.ic_close_white);
        } else if (ThemeUtils.isNightMode(BaseActivity.this) || ThemeUtils.isGradientTheme(BaseActivity.this)) {
            toolbar.setNavigationIcon(R.drawable.ic_close_white);
        } else {
            toolbar.setNavigationIcon(R.drawable.ic_close_grey);
        }
    }

    /**
     * The shadow is hidden together with the bar, and only when the bar is currently visible.
     */
    private void hideBottomBar() {
        if (bottomBar != null && bottomBar.getVisibility() == View.VISIBLE) {
            bottomBar.setVisibility(View.GONE);
            miniPlayerShadow.setVisibility(View.GONE);
        }
    }

    private void showBottomBar() {
        if (bottomBar != null && bottomBar.getVisibility() == View.GONE) {
            bottomBar.setVisibility(View.VISIBLE);
            miniPlayerShadow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The bar appears only when the library tab fragment fills the container. Lookup errors are
     * ignored.
     */
    private void showBarForLibrary() {
        try {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment != null && fragment instanceof LibraryTabFragment) {
                showBottomBar();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Picks the start section from the HOME preference. A missing value or "FOLDER" gives the
     * video folders; "Photos", "Photo Collections", "Music library" and "Music folders" map to
     * their sections. Any other value, including the "Video(s)" written by showAllVideos, gives
     * all videos. Afterwards the drawer row and the tab are synced to the new currentSection.
     */
    private void loadHomeSection() {
        showBottomNav();
        hideBottomBar();
        String home = PreferenceUtils.getString(BaseActivity.this, "HOME");
        if (home == null) {
            showVideoFolders();
        } else if (home != null && home.equalsIgnoreCase("FOLDER")) {
            showVideoFolders();
            currentSection = 0;
            getSupportActionBar().setTitle("Video folders");
        } else if (home != null && home.equalsIgnoreCase("Photos")) {
            showPhotos();
        } else if (home != null && home.equalsIgnoreCase("Photo Collections")) {
            showPhotoCollections();
        } else if (home != null && home.equalsIgnoreCase("Music library")) {
            showMusicLibrary();
        } else if (home != null && home.equalsIgnoreCase("Music folders")) {
            showMusicFolders();
        } else {
            showAllVideos();
        }

        if (drawerAdapter != null) {
            drawerAdapter.clearAllChecked();

            drawerAdapter.setItemChecked(currentSection, true);

            selectMenuForSection();
        }
    }

    /**
     * The switch is set to the current mode before its listener is attached, so this initial
     * setChecked call does not store NIGHT_MODE or restart the activity.
     */
    private void setupNightMode() {
        SwitchCompat aSwitch = (SwitchCompat) findViewById(R.id.nightMode);

        if (ThemeUtils.isNightMode(this)) {
            aSwitch.setChecked(true);
        } else {
            aSwitch.setChecked(false);
        }

        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    PreferenceUtils.putBoolean(BaseActivity.this,"NIGHT_MODE",true);

                    restartActivity();
                } else {
                    PreferenceUtils.putBoolean(BaseActivity.this,"NIGHT_MODE",false);

                    restartActivity();
                }
            }
        });

        // Tapping the whole row flips the stored mode directly, without going through the switch,
        // and then restarts the activity in the same way.
        findViewById(R.id.nightModeLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ThemeUtils.isNightMode(BaseActivity.this)) {
                    PreferenceUtils.putBoolean(BaseActivity.this,"NIGHT_MODE",false);

                    restartActivity();

                } else {
                    PreferenceUtils.putBoolean(BaseActivity.this,"NIGHT_MODE",true);

                    restartActivity();
                }
            }
        });
    }

    /**
     * Closes the drawer, then 200 ms later finishes and starts a fresh BaseActivity with the
     * clear-top and clear-task flags. onCreate then applies the newly stored theme.
     */
    private void restartActivity() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();

                Intent intent = new Intent(BaseActivity.this,BaseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.scale_to_center,R.anim.scaleup);
            }
        }, 200);
    }


    /**
     * An update counts as available only when the installed version code is strictly below the
     * remote config version. For example, 40 against 41 shows the update button, while 41 against
     * 41 hides it.
     */
    private void showUpdateIfNeeded(View updateAll) {
        if (AppHelper.getVersionCode(getApplicationContext()) < RemoteConfigHelper.getAppVersion(this)) {
            updateAvailable = true;
            updateAll.setVisibility(View.VISIBLE);
        } else {
            updateAvailable = false;
            updateAll.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        try {
            // Remote config is initialised again on every resume. Failures are reported to
            // Crashlytics and are not rethrown.
            RemoteConfigHelper.initRemoteConfig();
        } catch (Exception e) {
            com.crashlytics.android.Crashlytics.logException(new Exception("CUSTOM ERROR RemoteConfig error " + e.getMessage()));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);

        if (drawerToggle != null) {
            // The drawer toggle must receive configuration changes to keep its icon correct. The
            // mini bar is also hidden on any configuration change.
            drawerToggle.onConfigurationChanged(config);
        }

        hideBottomBar();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerToggle != null) {
            drawerToggle.syncState();
        }
    }

    @Override
    public void onVideoSelected(VideoFileInfo videoFile) {
    }

    /**
     * The list goes to the player through ExoPlayerDataHolder, and only the start index travels as
     * an extra. Request code 10000 is neither the theme code nor 3456, so its result is forwarded
     * to the container fragment in onActivityResult.
     */
    @Override
    public void onPlayVideos(List<VideoFileInfo> videos, int indexToPlay) {
        if (videos != null && videos.size() > 0) {
            Intent videoIntent = new Intent(BaseActivity.this, ExoVideoPlayerActivity.class);
            ExoPlayerDataHolder.setVideoList(videos);
            videoIntent.putExtra("POS", indexToPlay);
            videoIntent.putExtra("DURATION", 0);
            startActivityForResult(videoIntent, 10000);
        } else {
            Toast.makeText(BaseActivity.this, "Sorry! Video(s) list is empty", Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * The folder's path, name and bucket id are handed to VideoActivity as extras.
     */
    @Override
    public void onFolderSelected(VideoFolderinfo folderInfo) {
        Intent folderIntent = new Intent(this, VideoActivity.class);
        folderIntent.putExtra("Path", folderInfo.folderPath);
        folderIntent.putExtra("Title", folderInfo.folderName);
        folderIntent.putExtra("bucket_id", folderInfo.bucket_id);
        startActivity(folderIntent);
    }

    /**
     * Handles the back key in this order: an open drawer only closes; an expanded player panel
     * only collapses; otherwise the tabs are restored and the stack pops. For example, with the
     * player's panel expanded, the first back press collapses the panel and the second pops the
     * player.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        Fragment fragment = getSupportFragmentManager().
                findFragmentById(R.id.container);

        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }

        else if(fragment!=null && fragment instanceof PlayerFragment)
        {
            if((((PlayerFragment) fragment).slidingPanel)!=null){

                if(((PlayerFragment) fragment).slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED){
                    ((PlayerFragment) fragment).slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }else {
                    showBottomNav();
                    super.onBackPressed();
                }
            }
            else
            {
                showBottomNav();
                super.onBackPressed();
            }
        }


        else {
            // When leaving the equalizer, the bar and the tabs are hidden before the pop; for any
            // other fragment, the tabs are shown again.
            if(fragment!=null && fragment instanceof EqualizerFragment)
            {
                hideBottomBar();
                hideBottomNav();
            }
            else {
                showBottomNav();
            }

            super.onBackPressed();
        }
    }

    /**
     * Tabs map to drawer positions: video to 0, music to 3 - menuOffset, photos to 5 - menuOffset
     * and trending to 2. Returning true lets the tapped tab become the selected one.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        boolean flag = false;
        switch (item.getItemId()) {
            case R.id.action_video:
                hideBottomBar();
                loadFragment(0);
                break;
            case R.id.action_music:
                bottomBar.setVisibility(View.VISIBLE);
                miniPlayerShadow.setVisibility(View.VISIBLE);
                loadFragment(3 - menuOffset);
                break;

            case R.id.action_photos:
                hideBottomBar();
                loadFragment(5 - menuOffset);
                break;

            // The trending tab exists only when menuOffset is 0, so position 2 reaches the
            // trending branch in loadFragment.
            case R.id.action_trending:
                loadFragment(2);
                // trending opens another activity, so the tab is not selected
                return flag;

            default:
                break;
        }
        return true;
    }

    /**
     * Routes drawer positions to actions. Tapping the current section only closes the drawer.
     * Otherwise orientation is unlocked, because music screens lock portrait, and then the
     * matching branch runs. Positions 0 and 1 are tested first, so with trending hidden, position
     * 1 still means all videos. Trending, legal, theme, share and language leave currentSection
     * unchanged.
     */
    private void loadFragment(int fragmentToLoad) {
        showBottomNav();
        if (fragmentToLoad == currentSection) {
            DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
            mDrawerLayout.closeDrawer(GravityCompat.START);
            return;
        }

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        hideBottomBar();

        if (fragmentToLoad == 0 ) {
            // The back stack is emptied before the delayed swap, so the new section becomes the
            // root and the empty-stack chrome applies.
            clearBackStack();

            drawerAdapter.clearItemChecked(currentSection);
            drawerAdapter.setItemChecked(fragmentToLoad, true);

            checkMenuItem(R.id.action_video);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showVideoFolders();
                }
            }, delayMillis);

        } else if (fragmentToLoad ==  1) {
            drawerAdapter.clearItemChecked(currentSection);
            drawerAdapter.setItemChecked(fragmentToLoad, true);

            checkMenuItem(R.id.action_video);

            clearBackStack();

            AnalyticsHelper.logEvent(getApplicationContext(), "ALL_VIDEO", "TAP_HAMBURGER");

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showBottomNav();
                    showAllVideos();
                }
            }, delayMillis);

        } else if (fragmentToLoad == 7 - menuOffset) {
            AnalyticsHelper.logEvent(getApplicationContext(), "REMOVE_DUPLICATE", "TAP_HAMBURGER");
            drawerAdapter.clearItemChecked(currentSection);
            drawerAdapter.setItemChecked(fragmentToLoad, true);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showDuplicateFiles();
                }
            }, delayMillis);

        } else if (fragmentToLoad == 4 - menuOffset) {
            AnalyticsHelper.logEvent(getApplicationContext(), "MUSIC_FOLDER", "TAP_HAMBURGER");
            drawerAdapter.clearItemChecked(currentSection);
            drawerAdapter.setItemChecked(fragmentToLoad, true);

            checkMenuItem(R.id.action_music);

            clearBackStack();


            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showMusicFolders();
                }
            }, delayMillis);

            AnalyticsHelper.logScreen(this, "PHOTO_ALBUM");

        } else if (fragmentToLoad == 5 - menuOffset) {
            AnalyticsHelper.logEvent(getApplicationContext(), "PHOTO_ALBUM", "TAP_HAMBURGER");
            drawerAdapter.clearItemChecked(currentSection);
            drawerAdapter.setItemChecked(fragmentToLoad, true);
            checkMenuItem(R.id.action_photos);

            clearBackStack();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPhotoCollections();
                }
            }, delayMillis);

            AnalyticsHelper.logScreen(this, "PHOTO_ALBUM");

        } else if (fragmentToLoad == 6 - menuOffset) {
            AnalyticsHelper.logEvent(getApplicationContext(), "ALL_PHOTO", "TAP_HAMBURGER");
            drawerAdapter.clearItemChecked(currentSection);
            drawerAdapter.setItemChecked(fragmentToLoad, true);
            checkMenuItem(R.id.action_photos);

            clearBackStack();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPhotos();
                }
            }, delayMillis);

            AnalyticsHelper.logScreen(this, "PHOTO_SCREEN");

        } else if (fragmentToLoad == 3 - menuOffset) {
            drawerAdapter.clearItemChecked(currentSection);
            drawerAdapter.setItemChecked(fragmentToLoad, true);
            checkMenuItem(R.id.action_music);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showMusicLibrary();
                }
            }, delayMillis);

            AnalyticsHelper.logScreen(this, "MUSIC_SECTION");

        } else if (fragmentToLoad == 2 - menuOffset) {
            AnalyticsHelper.logEvent(getApplicationContext(), "TRENDING", "TAP_HAMBURGER");

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openTrending();
                }
            }, delayMillis);

            AnalyticsHelper.logScreen(this, "TRENDING_SCREEN");

        }

        else if (fragmentToLoad == 11 - menuOffset) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    openLegalPolicy();
                }
            }, delayMillis);

        }

        else if (fragmentToLoad == 9 - menuOffset) {
            AnalyticsHelper.logEvent(getApplicationContext(), "THEME", "TAP_HAMBURGER");

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.openThemeChooser(BaseActivity.this);
                }
            }, delayMillis);

            AnalyticsHelper.logScreen(this, "THEME_SCREEN");

        } else if (fragmentToLoad == 10 - menuOffset) {
            AnalyticsHelper.logEvent(getApplicationContext(), "SHARE_APP", "TAP_HAMBURGER");

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppHelper.shareApp(BaseActivity.this);
                }
            }, delayMillis);

        } else if (fragmentToLoad == 12 - menuOffset) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.openLanguageSettings(BaseActivity.this,"");
                }
            }, delayMillis);
        }

        // Reached by every path except the early return for the current section.
        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        mDrawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Clears the currently selected tab's check and then checks the requested one. A missing id,
     * such as a removed trending tab, leaves no tab checked.
     */
    private void checkMenuItem(int id) {
        bottomNavigation.getMenu().findItem(bottomNavigation.getSelectedItemId()).setChecked(false);

        MenuItem item = bottomNavigation.getMenu().findItem(id);
        if (item != null) {
            item.setChecked(true);
        }
    }

    /**
     * Lists all videos from the external storage root. It sets section 1 and stores HOME as
     * "Video(s)", which loadHomeSection maps back to all videos on the next launch.
     */
    private void showAllVideos() {
        File videoDirectory = Environment.getExternalStorageDirectory();

        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.container, VideoListFragment.newInstance(1, videoDirectory.getPath(),
                null, true), "video");
        tx.commitAllowingStateLoss();
        setCurrentSection(1);
        drawerAdapter.notifyDataSetChanged();

        getSupportActionBar().setTitle("All videos");

        PreferenceUtils.putString(BaseActivity.this, "HOME", "Video(s)");
    }

    private void showMusicLibrary() {
        // The service reference and the mini player are refreshed before the swap, so the bar
        // shows the current track as the library appears.
        connectPlaybackService();
        showBottomBar();

        updateFromQueue();

        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.container, LibraryTabFragment.newInstance());
        tx.commitAllowingStateLoss();

        getSupportActionBar().setTitle("Music library");
        setCurrentSection(3 - menuOffset);
        drawerAdapter.setItemChecked(currentSection, true);

        PreferenceUtils.putString(BaseActivity.this, "HOME", "Music library");

        // The music library is locked to portrait. loadFragment unlocks orientation again when
        // another section is chosen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void showMusicFolders() {

        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.container, FolderListFragment.newInstance());
        tx.commitAllowingStateLoss();

        getSupportActionBar().setTitle("Music folders");
        setCurrentSection(4 - menuOffset);
        drawerAdapter.setItemChecked(currentSection, true);

        PreferenceUtils.putString(BaseActivity.this, "HOME", "Music folders");

        // Same portrait lock as the library. The bar is shown after the swap so the folder list
        // has the mini player under it.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        showBottomBar();
    }

    private void openLegalPolicy() {
        Intent intent = new Intent(BaseActivity.this, LegalPolicyActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.zoom_in_activity,R.anim.scale_to_center);
    }

    /**
     * Request code 3456 is skipped in onActivityResult, so the album screen's result never reaches
     * the container fragment.
     */
    @Override
    public void onAlbumClick(Album album) {
        if (album != null) {

            Intent activityPhoto = new Intent(BaseActivity.this, PhotoAlbumDetailActivity.class);
            activityPhoto.putExtra("bucket_id", album.getBucketId());
            activityPhoto.putExtra("BUCKET_NAME", album.getBucketName());

            startActivityForResult(activityPhoto, 3456);
            overridePendingTransition(R.anim.zoom_in_activity,R.anim.scale_to_center);
        } else {
            Toast.makeText(getApplicationContext(), "Error! Please try again.", Toast.LENGTH_LONG)
                    .show();
        }
    }


    /**
     * Genre, playlist and folder details are pushed onto the back stack with their own title. Back
     * pops them, and the back stack listener restores the stored title once the stack is empty.
     */
    @Override
    public void openGenre(String genreName, int genreId) {
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.container,
                SongListFragment.newInstance(false, genreId, genreName), "Genre_fragment")
                .addToBackStack("Genre_fragment");
        tx.commitAllowingStateLoss();

        getSupportActionBar().setTitle(genreName);
    }

    @Override
    public void openPlaylist(String playlistName, long playlistId) {
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.container,
                SongListFragment.newInstance(true, playlistId, playlistName),
                "Playlist_fragment")
                .addToBackStack("Playlist_fragment");
        tx.commitAllowingStateLoss();

        getSupportActionBar().setTitle(playlistName);
    }

    @Override
    public void openFolder(String folderName, String folderPath) {
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.container,
                SdCardDetailFragment.newInstance(folderPath, folderName),
                "Folder_Details_fragment")
                .addToBackStack("sdcard_fragment");
        tx.commitAllowingStateLoss();

        getSupportActionBar().setTitle(folderName);
    }



    /**
     * IS_SHOWN_EQUALIZER_DIALOG holds the state of the dialog's "don't show" box. Once it was
     * ticked, the equalizer opens directly.
     */
    @Override
    public void openEqualizer() {
        if(PreferenceUtils.getBoolean(BaseActivity.this,"IS_SHOWN_EQUALIZER_DIALOG")){
            openEqualizerScreen();
        }
        else {
            showEqualizerDialog(BaseActivity.this);
        }
    }


    /**
     * Pushes the equalizer onto the back stack and hides the tabs. Pressing back on it keeps them
     * hidden, according to onBackPressed.
     */
    public void openEqualizerScreen() {
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.container, EqualizerFragment.newInstance(), "eqalizer_fragment")
                .addToBackStack("eqalizer_fragment");
        tx.commitAllowingStateLoss();

        getSupportActionBar().setTitle("Equalizer");

        bottomNavigation.setVisibility(View.GONE);
    }

    private void showBottomNav() {
        if(bottomNavigation!=null && bottomNavigation.getVisibility() == View.GONE) {
            bottomNavigation.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called for any granted request, including the one made by connectPlaybackService, and it
     * builds all the views at that point.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        initViews();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial leads to the app settings dialog. A plain denial leaves the
        // screen without views until permission is requested again.
        if (perms != null && EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * The binder is also stored in MusicUtils.playbackService, because updateNowPlaying reads it
     * from there. The saved queue's ids are passed to playAll from index 0 only when the service
     * neither plays nor holds a queue of its own. The player then opens if showPlayer asked for it
     * before the bind.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        playbackService = ((MediaPlaybackService.LocalBinder) service).getService();
        MusicUtils.playbackService = playbackService;

        long[] ids = MusicUtils.getQueue(getApplicationContext()).getSongIds();
        if (ids != null && !playbackService.isPlaying() && playbackService.getSongIds().length == 0) {
            MusicUtils.playAll(this, ids, 0);
        }

        updateNowPlaying();

        if(openPlayerOnConnect){
            showPlayer();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the local field is cleared here. updateNowPlaying reassigns it from
        // MusicUtils.playbackService the next time it runs.
        playbackService = null;
    }

    /**
     * The list position is used directly as the section number, so the drawer's item order must
     * match the positions tested in loadFragment.
     */
    private class DrawerItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            loadFragment(position);
        }
    }

    /**
     * currentSection becomes 7, or 6 with trending hidden.
     */
    private void showDuplicateFiles() {

        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.container, StorageFragment.newInstance(), "FilesManager");
        tx.commitAllowingStateLoss();

        getSupportActionBar().setTitle("Filter Duplicate");
        setCurrentSection(7 - menuOffset);
        drawerAdapter.notifyDataSetChanged();

    }

    /**
     * Trending is a separate activity. currentSection and the checked drawer row stay on the
     * previous section.
     */
    private void openTrending() {
        startActivity(new Intent(BaseActivity.this, YTubeDataActivity.class));
    }

    /**
     * Shows all photos as section 6 - menuOffset and stores HOME as "Photos" for the next launch.
     */
    private void showPhotos() {
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.container, PhotoListFragment.newInstance(3, null, false));
        tx.commitAllowingStateLoss();

        getSupportActionBar().setTitle("Photos");
        setCurrentSection(6 - menuOffset);
        drawerAdapter.notifyDataSetChanged();

        PreferenceUtils.putString(BaseActivity.this, "HOME", "Photos");
    }

    /**
     * Shows photo albums as section 5 - menuOffset and stores HOME as "Photo Collections".
     */
    private void showPhotoCollections() {

        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.container, AlbumFragment.newInstance(2), "Photo_Collections");
        tx.commitAllowingStateLoss();

        getSupportActionBar().setTitle("Photo albums");
        setCurrentSection(5 - menuOffset);
        drawerAdapter.notifyDataSetChanged();

        PreferenceUtils.putString(BaseActivity.this, "HOME", "Photo Collections");
    }

    /**
     * Section 0. Unlike the other show methods, it writes no HOME value, so the previously stored
     * start section is kept.
     */
    private void showVideoFolders() {
        FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        tx.replace(R.id.container,
                VideoFolderFragment.newInstance(1, Environment.getExternalStorageDirectory().getPath()),
                "Folder");
        tx.commitAllowingStateLoss();

        getSupportActionBar().setTitle("Video folders");

        setCurrentSection(0);
        drawerAdapter.notifyDataSetChanged();
    }


    public void setCurrentSection(int section) {
        currentSection = section;
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    /**
     * The unbind happens only when this activity bound the service itself through showPlayer.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (musicConnection != null) {
            MusicUtils.unbindFromService(musicConnection);
        }
    }


    /**
     * A result for the theme chooser's code with RESULT_OK restarts the activity so the new theme
     * applies. Code 3456 from the photo album screen is dropped. All other codes go to the
     * fragment in the container. The superclass call runs in every case.
     */
    @Override
    protected void onActivityResult(int reqCode, int resCode,
                                    Intent intent) {

        if (reqCode == ThemeUtils.defaultThemeIndex) {

            if (resCode == Activity.RESULT_OK) {

                restartActivity();
            }

        }
        else if (reqCode != 3456) {
            Fragment fragment = currentFragment();
            if (fragment != null) {
                fragment.onActivityResult(reqCode, resCode, intent);
            }
        }
        super.onActivityResult(reqCode, resCode, intent);
    }

    public Fragment currentFragment() {
        return getSupportFragmentManager()
                .findFragmentById(R.id.container);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate to restore the drawer and tab checks after recreation.
        outState.putInt("LAST_POSITION", currentSection);
        super.onSaveInstanceState(outState);
    }

    /**
     * Shows the pause icon while the service plays and the play icon otherwise. It does nothing
     * without a button or a service, and any exception is ignored.
     */
    private void updatePlayButton() {
        try {

            if (playPauseButton != null && playbackService != null) {
                if (playbackService.isPlaying()) {
                    playPauseButton.setImageResource(R.drawable.ic_pause_white_36dp);
                } else {
                    playPauseButton.setImageResource(R.drawable.ic_play_arrow_white_36dp);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Refreshes the bar from the live service. The queue position is shown 1-based: position 0 of
     * 12 songs reads "Queue- 1/12". With no service, or before the views exist, it falls back to
     * the saved queue.
     */
    private void updateNowPlaying() {
        showBarForLibrary();

        playbackService = MusicUtils.playbackService;

        if (playbackService != null && songTitleText != null) {
            int queuePosition = playbackService.getQueuePosition() + 1;
            queueText.setText("Queue- " + queuePosition + "/" + playbackService.getSongIds().length);
            songTitleText.setText(playbackService.getTrackName());
            long albumId = playbackService.getAlbumId();
            loadAlbumArt(albumArtView, albumId);

            updatePlayButton();
        } else {
            updateFromQueue();
        }
    }

    /**
     * Fills the bar from the saved queue: its position plus one, its title when not empty, and its
     * album art. The bar is hidden when no queue or no song ids are stored.
     */
    private void updateFromQueue() {
        PlaybackQueue queue = MusicUtils.getQueue(getApplicationContext());

        if(queue!=null && queue.getSongIds() != null) {
            currentQueue = queue;

            if (queueText != null) {
                queueText.setText("Queue- " + (currentQueue.position + 1L) + "/" + currentQueue.getSongIds().length);
            }

            if (!TextUtils.isEmpty(currentQueue.title) && songTitleText != null) {
                songTitleText.setText(currentQueue.title);
            }

            if (!TextUtils.isEmpty("" + currentQueue.albumId)) {
                loadAlbumArt(albumArtView, currentQueue.albumId);
            }

            updatePlayButton();
        }
        else {
            hideBottomBar();
        }
    }

    /**
     * Builds the media store album art content URI from the album id and loads it with Glide,
     * using a placeholder and a 0.6 thumbnail. When the activity is no longer alive, the image is
     * cleared instead. Errors are only sent to Crashlytics.
     */
    private void loadAlbumArt(ImageView albumArtView, long albumId) {
        if (albumArtView != null) {
            try {
                Uri uri = Uri.parse("content://media/external/audio/albumart/" + albumId);
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
                options.placeholder(R.drawable.ic_album_white_24dp).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.AUTOMATIC);
                if (uri != null && albumArtView != null && ThemeUtils.isActivityAlive(this)) {
                        Glide.with(albumArtView.getContext())
                                .applyDefaultRequestOptions(options)
                                .load(uri)
                                .thumbnail(0.6f)
                                .into(albumArtView);
                } else {
                    albumArtView.setImageResource(0);
                }
            } catch (Exception e) {
                com.crashlytics.android.Crashlytics.logException(new Throwable("Error in Set Album Image", e));
            }
        }
    }


    private View.OnClickListener playPauseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            togglePlayback();
        }
    };

    /**
     * With a service, this toggles between play and pause and refreshes the icon. Without one, it
     * starts the saved queue's ids from index 0 through MusicUtils.playAll. Any failure is shown
     * as a toast with the exception message.
     */
    private void togglePlayback() {

        try {
            if (playbackService != null) {
                if (playbackService.isPlaying()) {
                    playbackService.pause();
                } else {
                    playbackService.play();
                }

                updatePlayButton();
            } else {
                long [] ids = MusicUtils.getQueue(getApplicationContext()).getSongIds();
                if (ids != null) {
                    MusicUtils.playAll(this, ids, 0);
                }
            }
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The box starts unticked, and both buttons store its state, but only OK opens the equalizer.
     * For example, pressing OK without ticking the box shows the dialog again next time.
     */
    public void showEqualizerDialog(final Activity activity) {
        new MaterialDialog.Builder(activity)
                .title(R.string.eq_dialog_title)
                .content(R.string.eq_dialog_content)
                .theme(Theme.LIGHT)
                .checkBoxPromptRes(R.string.eq_not_show, false,null)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        PreferenceUtils.putBoolean(activity,"IS_SHOWN_EQUALIZER_DIALOG",dialog.isPromptCheckBoxChecked());
                        openEqualizerScreen();
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                PreferenceUtils.putBoolean(activity,"IS_SHOWN_EQUALIZER_DIALOG",dialog.isPromptCheckBoxChecked());

            }
        }).show();
    }


    /**
     * popBackStack only queues a pop, so the entry count stays fixed during the loop and one pop
     * is queued for every entry. Errors are logged to Crashlytics.
     */
    private void clearBackStack(){

        try{

            FragmentManager manager = getSupportFragmentManager();
            for (int i = 0; i < manager.getBackStackEntryCount(); ++i) {
                manager.popBackStack();
            }

        }catch (Exception e){
            com.crashlytics.android.Crashlytics.log(e.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions turns the raw result into calls to onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Does not bind. With permission held, it copies the shared service reference; without it, it
     * requests permission with code 120. In both cases the mini player is refreshed afterwards.
     */
    protected void connectPlaybackService(){
        if(EasyPermissions.hasPermissions(this, PermissionUtils.storageAllPermissions)) {
            playbackService = MusicUtils.playbackService;

        }
        else{
           EasyPermissions.requestPermissions(this,getResources().getString(R.string.read_extrenal), 120, PermissionUtils.storageAllPermissions);
        }
        updateNowPlaying();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
