/*
 * Checks the artists and albums tabs reached through MusicHost.libraryTab, over three songs from
 * TestAudioStore and a playback service made for each test. The artists tab lists each song's
 * artist and opens a one-song list that plays on a tap; the album tab shows the Music folder as
 * one album and opens a three-song list whose shuffle button queues every id and plays. The last
 * test scans its own tree of two albums and checks that art decoded for one album is not put on a
 * cell that has since been bound to the other.
 */
package com.ixrovel.music.fragments;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.devicehost.media.MediaStoreStandIn;
import com.ixrovel.adapter.AlbumAdapter;
import com.ixrovel.music.MediaPlaybackService;
import com.ixrovel.music.MusicHost;
import com.ixrovel.music.MusicUtils;
import com.ixrovel.music.R;
import com.ixrovel.music.TestAudioStore;
import com.ixrovel.sdcard.SdCardDetailFragment;
import com.ixrovel.utils.PaletteCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The artists and albums tabs and the track lists they open. */
@RunWith(RobolectricTestRunner.class)
public class LibraryListsTest {
    private long[] ids;
    private MediaPlaybackService service;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ids = TestAudioStore.songs(app, "Alpha", "Beta", "Gamma");
        // Taps play on this service, and the tests read its queue and track.
        service = Robolectric.buildService(MediaPlaybackService.class).create().get();
    }

    @After
    public void tearDown() {
        MusicUtils.playbackService = null;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the placeholder for real
    public void artistOpensItsSongs() {
        // Tab 1 holds the artists and tab 2 the albums.
        ArtistFragment artists = MusicHost.libraryTab(1, ArtistFragment.class);
        RecyclerView list = MusicHost.list(artists, R.id.songList, 3);
        assertEquals("Artist Beta", MusicHost.text(list, 1, R.id.line1));
        // The placeholder must decode to a real bitmap, which is why this test runs native
        // graphics.
        assertNotNull(((BitmapDrawable) ((ImageView) list.getChildAt(1).findViewById(R.id.play_indicator)).getDrawable()).getBitmap());

        list.getChildAt(1).performClick();
        MusicHost.idle();
        MusicHost host = (MusicHost) artists.getActivity();
        SdCardDetailFragment detail = (SdCardDetailFragment) host.current();
        // Artist Beta has one song, so the detail list waits for exactly one row.
        RecyclerView songs = MusicHost.list(detail, R.id.songList, 1);
        assertEquals("Beta", MusicHost.text(songs, 0, R.id.line1));
        songs.getChildAt(0).performClick();
        assertEquals("Beta", service.getTrackName());
    }

    @Test
    public void albumOpensItsSongsAndShufflesThem() {
        AlbumGridFragment albums = MusicHost.libraryTab(2, AlbumGridFragment.class);
        RecyclerView grid = MusicHost.list(albums, R.id.songList, 1);
        assertEquals("Music", ((TextView) grid.getChildAt(0).findViewById(R.id.album_name)).getText().toString());

        grid.getChildAt(0).performClick();
        MusicHost.idle();
        SdCardDetailFragment detail = (SdCardDetailFragment) ((MusicHost) albums.getActivity()).current();
        MusicHost.list(detail, R.id.songList, 3);
        // The header counts the album's songs: 3 Songs.
        assertEquals("3 Songs", ((TextView) detail.getView().findViewById(R.id.artist)).getText().toString());

        detail.getView().findViewById(R.id.shuffleAll).performClick();
        // The queue is cloned before sorting so the service's own array keeps its order; sorting
        // both sides compares contents whatever order shuffle chose.
        long[] queue = service.getQueue().clone();
        Arrays.sort(queue);
        Arrays.sort(ids);
        assertArrayEquals(ids, queue);
        assertTrue(service.isPlaying());
    }

    @Test
    public void artOfTheAlbumACellLeftStaysOffIt() throws Exception {
        // Two albums, each a folder holding one empty song; only Covered also gets a cover.jpg.
        File root = Files.createTempDirectory("albums").toFile();
        for (String album : new String[]{"Covered", "Plain"}) {
            new File(root, album).mkdirs();
            new FileOutputStream(new File(root, album + "/" + album + ".mp3")).close();
        }
        new FileOutputStream(new File(root, "Covered/cover.jpg")).close(); // legacy graphics decodes it
        MediaStoreStandIn.install(RuntimeEnvironment.getApplication(), root);
        AlbumGridFragment albums = MusicHost.libraryTab(2, AlbumGridFragment.class);
        RecyclerView grid = MusicHost.list(albums, R.id.songList, 2);
        assertEquals("Covered", ((TextView) grid.getChildAt(0).findViewById(R.id.album_name)).getText().toString());

        RecyclerView.ViewHolder cell = grid.getChildViewHolder(grid.getChildAt(0));
        AlbumAdapter adapter = (AlbumAdapter) grid.getAdapter();
        // The palette cache is emptied so that its first entry shows when the background decode of
        // Covered's art has finished.
        PaletteCache.getInstance().getColorMap().clear();
        adapter.onBindViewHolder(cell, 0); // its art is decoded in the background
        adapter.onBindViewHolder(cell, 1); // meanwhile the cell shows the other album
        // Waits for that decode, then idles so any result posted to the main thread reaches the
        // cell.
        MusicHost.waitFor(() -> !PaletteCache.getInstance().getColorMap().isEmpty());
        MusicHost.idle();
        ImageView art = cell.itemView.findViewById(R.id.albumimageView1);
        // The cell now shows Plain, so it must still hold the placeholder rather than Covered's
        // art.
        assertEquals(R.drawable.album_placeholder, shadowOf(art.getDrawable()).getCreatedFromResId());
    }
}
