/*
 * Seeds three songs, starts the playback service and opens library tab 3, expecting a single genre
 * row titled "Pop". Playing that genre from its popup must queue all three songs. Tapping the row
 * opens a SongListFragment whose header reads "3 Songs". Tapping the third track must then play
 * "Gamma" with the queue equal to the seeded ids in order. tearDown clears the static service
 * reference so it does not leak into later tests.
 */
package com.ixrovel.music.genre;

import android.support.v7.widget.RecyclerView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.ixrovel.music.MediaPlaybackService;
import com.ixrovel.music.MusicHost;
import com.ixrovel.music.MusicUtils;
import com.ixrovel.music.R;
import com.ixrovel.music.TestAudioStore;
import com.ixrovel.music.fragments.SongListFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The genres tab: play a genre from its menu, open its songs and play one. */
@RunWith(RobolectricTestRunner.class)
public class GenreFragmentTest {

    @After
    public void tearDown() {
        // Static field, so without this it would outlive the test.
        MusicUtils.playbackService = null;
    }

    @Test
    public void genreIsPlayedAndOpensItsSongs() throws Exception {
        long[] ids = TestAudioStore.songs(RuntimeEnvironment.getApplication(), "Alpha", "Beta", "Gamma");
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        GenreFragment genres = MusicHost.libraryTab(3, GenreFragment.class);
        RecyclerView list = MusicHost.list(genres, R.id.play_listView, 1);
        assertEquals("Pop", MusicHost.text(list, 0, R.id.line1));

        list.getChildAt(0).findViewById(R.id.menu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Fires the popup's listener directly with the play item, without touching any menu view.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.action_play));
        assertEquals(3, service.getQueue().length);

        list.getChildAt(0).performClick();
        // Lets the fragment switch triggered by the tap complete.
        MusicHost.idle();
        SongListFragment songs = (SongListFragment) ((MusicHost) genres.getActivity()).current();
        RecyclerView tracks = MusicHost.list(songs, R.id.songList, 3);
        assertEquals("3 Songs", ((TextView) songs.getView().findViewById(R.id.artist)).getText().toString());
        tracks.getChildAt(2).performClick();
        assertEquals("Gamma", service.getTrackName());
        // The queue is the whole genre in seeded order, not just the tapped track.
        assertArrayEquals(ids, service.getQueue());
    }
}
