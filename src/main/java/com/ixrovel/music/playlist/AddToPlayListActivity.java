/*
 * Lets the user pick an existing playlist, or create a new one, and returns the choice to the
 * caller. It reads NAME, ID and IDLIST from the starting intent, shows the name and the album art
 * for ID, and loads the playlists on a background loader once storage permissions are held.
 * Tapping a row, or getting RESULT_OK back from CreatePlaylist, finishes with RESULT_OK and an
 * intent holding PLAYLIST as a long, ID as an int when present, and IDLIST as it was received.
 * Permission results reach EasyPermissions through onRequestPermissionsResult.
 */
package com.ixrovel.music.playlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixrovel.customview.WrapContentLinearLayoutManager;
import com.ixrovel.listeners.ItemClickListener;
import com.ixrovel.loader.AsyncListLoader;
import com.ixrovel.music.CreatePlaylist;
import com.ixrovel.music.R;
import com.ixrovel.themelibrary.PermissionUtils;
import com.ixrovel.themelibrary.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class AddToPlayListActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<ArrayList<Playlist>>, ItemClickListener, EasyPermissions.PermissionCallbacks
{
    protected Toolbar toolbar;
    private RecyclerView recyclerView;
    private PlaylistAdapter playlistAdapter;
    private ArrayList<Playlist> playlists;
    private ImageView albumArt;
    private TextView nameView;
    /**
     * This is kept as a string from the ID extra and converted to an int only when the result is
     * built.
     */
    private String songId;
    /**
     * This is returned to the caller as received; it is null when the starting intent has no
     * IDLIST.
     */
    private long[] trackIds;

    @Override
    public void onLoadFinished(Loader<ArrayList<Playlist>> loader, ArrayList<Playlist> data) {
        // Delegates to onPlaylistsLoaded, which decides between filling the list and hiding the
        // disclaimer.
        onPlaylistsLoaded(loader,data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_add_to_play_list);

        recyclerView = findViewById(R.id.recyclerViewplaylist);
        albumArt = findViewById(R.id.imageViewAlbum);
        nameView = findViewById(R.id.textView);

        toolbar= findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        updateNavigationIcon(toolbar);

        ((TextView) toolbar.findViewById(R.id.toolbar_title)).
                setText(getResources().getString(R.string.add_to_playlist));

         // The default title is hidden because the toolbar_title text view set above shows the
         // heading.
         getSupportActionBar().setDisplayShowTitleEnabled(false);
        String name = getIntent().getStringExtra("NAME");
        songId = getIntent().getStringExtra("ID");
        trackIds = getIntent().getLongArrayExtra("IDLIST");

        if (nameView != null && !TextUtils.isEmpty(name)) {
            nameView.setText(name);
        }
        recyclerView.setLayoutManager(new
                WrapContentLinearLayoutManager(getApplicationContext(),RecyclerView.VERTICAL, false));

        // Loading checks storageAllPermissions under request code 120. Creating a playlist checks
        // a different set under 122.
        if(EasyPermissions.hasPermissions(this, PermissionUtils.storageAllPermissions)){
            loadData();
        }else {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.write_extrenal), 120, PermissionUtils.storageAllPermissions);
        }


        // Album art is requested only when the starting intent carried a non-empty ID.
        if (!TextUtils.isEmpty(songId)) {
            loadAlbumArt(songId);
        }


        findViewById(R.id.newlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showCreatePlaylist();
            }
        });

    }

    @AfterPermissionGranted(122)
    private void showCreatePlaylist() {
        // Creating a playlist checks a different permission set than loading does, under request
        // code 122; a grant for it opens the creation screen then.
        if(EasyPermissions.hasPermissions(this, PermissionUtils.storagePermissions)){
            Intent intent = new Intent();
            intent.setClass(AddToPlayListActivity.this, CreatePlaylist.class);
            // Request code 4 is the case that onActivityResult handles to pass the new playlist
            // back.
            startActivityForResult(intent, 4);
        }else {
            EasyPermissions.requestPermissions(this, getResources().getString(R.string.write_extrenal), 122, PermissionUtils.storagePermissions);
        }

    }

    /**
     * onPermissionsGranted runs this method for any request code.
     */
    private void loadData(){

        // Loader id 1234 is started with initLoader the first time. After that, restartLoader
        // forces a new query, for example after a second permission grant; initLoader would reuse
        // the earlier result instead.
        Loader loader = getSupportLoaderManager().getLoader(1234);
        if(loader == null) {
            getSupportLoaderManager().initLoader(1234, null, AddToPlayListActivity.this);
        }else {
            getSupportLoaderManager().restartLoader(1234, null, AddToPlayListActivity.this);
        }
    }

    @Override
    public void onPermissionsGranted(int i, List<String> list) {
        // A grant under 122 reloads the list as well as letting the annotated showCreatePlaylist
        // open the creation screen.
        loadData();
    }

    @Override
    public void onPermissionsDenied(int i, List<String> list) {

        // Only the name of the first denied permission is shown, as a short toast.
        if(list!=null && list.size()>0) {
            Toast.makeText(getApplicationContext(), list.get(0).toString(), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public Loader<ArrayList<Playlist>> onCreateLoader(int id, Bundle args)
    {
        // The id and args are ignored, so every loader this activity creates is a PlaylistLoader.
        return new PlaylistLoader(this);
    }

    public void onPlaylistsLoaded(Loader<ArrayList<Playlist>> loader, ArrayList<Playlist> data)
    {
        // On a null or empty result no adapter is set, playlists keeps its previous value, and the
        // disclaimer view is hidden.
        if(data!=null && data.size()>0) {
            this.playlists = data;
            // A new adapter is built on each finished load. The activity is passed both as the
            // Activity and as the click listener.
            playlistAdapter = new PlaylistAdapter(AddToPlayListActivity.this,this, playlists);
            recyclerView.setAdapter(playlistAdapter);
        }
        else
        {
            findViewById(R.id.disclaimer).setVisibility(View.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<Playlist>> loader) {

    }

    @Override
    public void onItemClick(int position)
    {
        try {
            Intent in = new Intent();
            // The id goes through its string form and back to a long; for example, an id of 7
            // becomes "7" and then 7L. Any exception in this block shows a toast, logs to
            // Crashlytics and leaves the activity open with no result.
            in.putExtra("PLAYLIST", Long.parseLong(playlists.get(position).id + ""));

            if (!TextUtils.isEmpty(songId))
            {
                // A songId that is not an int-sized number throws here, so the catch runs and
                // nothing is returned.
                in.putExtra("ID", Integer.parseInt(songId));
            }

            in.putExtra("IDLIST", trackIds);
            setResult(Activity.RESULT_OK, in);
            finish();
        }catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), "Error, Try Again Later!", Toast.LENGTH_SHORT).show();
            com.crashlytics.android.Crashlytics.logException(new Throwable("Error in Adding in Playlist", e));

        }
    }

    /**
     * As a static nested class, the loader holds no implicit reference to the activity and works
     * only through the context it is given.
     */
    private static class PlaylistLoader extends AsyncListLoader<ArrayList<Playlist>>
    {
        public PlaylistLoader(Context context)
        {
            super(context);
        }

        @Override
        public ArrayList<Playlist> loadInBackground()
        {
            return loadPlaylists();
        }

        private static ArrayList<Playlist> queryPlaylists(Context context) {
            ArrayList<Playlist> results = new ArrayList<>();
            // The query results are copied into a new ArrayList, which is what the loader
            // delivers.
            results.addAll(PlaylistQuery.getPlaylists(context));
            return results;
        }

        public ArrayList<Playlist> loadPlaylists()
        {
            return queryPlaylists(getContext());
        }
    }
    private void loadAlbumArt(String songId)
    {
        if(!TextUtils.isEmpty(songId)) {
            RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.ic_placeholder_small)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

            // The URI points at the albumart entry under the audio media item for songId. Glide
            // shows the placeholder while it loads.
            Uri sArtworkUri = Uri.parse("content://media/external/audio/media/" + songId + "/albumart");
            if (sArtworkUri != null && albumArt != null) {
                Glide.with(this).
                        load(sArtworkUri).
                        apply(options).
                        thumbnail(0.6f).
                        into(albumArt);
            }
        }
    }

    private void updateNavigationIcon(Toolbar toolbar) {
        // Themes listed in themeIds, night mode and gradient themes get the white close icon; all
        // others get the grey one.
        if (ThemeUtils.containsInt(ThemeUtils.themeIds,ThemeUtils.getThemeIndex(this))) {
            toolbar.setNavigationIcon(R.drawable.ic_close_white);
        } else if(ThemeUtils.isNightMode(this) || ThemeUtils.isGradientTheme(this)){
            toolbar.setNavigationIcon(R.drawable.ic_close_white);
        }else {
            toolbar.setNavigationIcon(R.drawable.ic_close_grey);

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode) {
            case 4:
                if (resultCode == RESULT_OK) {
                    try {
                        // The last path segment of the returned URI is parsed as the playlist id;
                        // for example, a URI ending in /15 gives 15L. Null data or a non-numeric
                        // segment reaches the catch, which only logs, so the activity stays open.
                        Uri myUri = data.getData();
                        Intent in = new Intent();
                        in.putExtra("PLAYLIST", Long.parseLong(myUri.getLastPathSegment()));

                        if (!TextUtils.isEmpty(songId))
                        {
                            in.putExtra("ID", Integer.parseInt(songId));
                        }

                        in.putExtra("IDLIST", trackIds);
                        setResult(Activity.RESULT_OK, in);
                        finish();

                    } catch (Exception e) {
                        Log.d("Exception", e.toString());

                    }
                }
                break;
            default:

                break;

        }
        // super runs for every request code, after any result has been set.
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Closing from the toolbar sets no result, so the caller receives RESULT_CANCELED.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what triggers onPermissionsGranted, onPermissionsDenied
        // and the method annotated with 122. Without it, neither loading after a grant nor opening
        // the creation screen would follow.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

}
