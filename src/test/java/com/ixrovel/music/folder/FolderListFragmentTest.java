/*
 * Makes two songs in a Music folder, creates the playback service and shows the folder list in
 * MusicHost, expecting a single Music row whose count mentions 2. Tapping that row opens
 * SdCardDetailFragment with both songs, and tapping the second one plays Beta. tearDown clears
 * MusicUtils.playbackService so this service does not carry into other tests.
 */
package com.ixrovel.music.folder;

import android.support.v7.widget.RecyclerView;

import com.ixrovel.music.MediaPlaybackService;
import com.ixrovel.music.MusicHost;
import com.ixrovel.music.MusicUtils;
import com.ixrovel.music.R;
import com.ixrovel.music.TestAudioStore;
import com.ixrovel.sdcard.SdCardDetailFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Music folders (drawer entry) open their songs, which play on a tap. */
@RunWith(RobolectricTestRunner.class)
public class FolderListFragmentTest {

    @After
    public void tearDown() {
        MusicUtils.playbackService = null;
    }

    @Test
    public void folderOpensItsSongs() throws Exception {
        TestAudioStore.songs(RuntimeEnvironment.getApplication(), "Alpha", "Beta");
        // The test keeps this service to read the track it ends up playing.
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        MusicHost host = MusicHost.show(FolderListFragment.newInstance());
        RecyclerView folders = MusicHost.list(host.current(), R.id.recyclerViewplaylist, 1);
        assertEquals("Music", MusicHost.text(folders, 0, R.id.textViewItem));
        assertTrue(MusicHost.text(folders, 0, R.id.textViewcount2).contains("2"));

        folders.getChildAt(0).performClick();
        // The folder tap goes through openFolder; idling commits that replace before current() is
        // read.
        MusicHost.idle();
        SdCardDetailFragment detail = (SdCardDetailFragment) host.current();
        RecyclerView songs = MusicHost.list(detail, R.id.songList, 2);
        songs.getChildAt(1).performClick();
        assertEquals("Beta", service.getTrackName());
    }
}
