/*
 * Robolectric tests for the full player fragment. Each test opens three songs in a playback
 * service at position 0 and then shows the fragment in the host. The tests tap queue rows,
 * transport buttons and a reordered row, and check that the service's track and playing state, the
 * title, the queue header, the play label and the art pager stay in step. The static service
 * reference is cleared after each test.
 */
package com.ixrovel.music.fragments;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrovel.adapter.SongListAdapter;
import com.ixrovel.music.MediaPlaybackService;
import com.ixrovel.music.MusicHost;
import com.ixrovel.music.MusicUtils;
import com.ixrovel.music.R;
import com.ixrovel.music.TestAudioStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The full player: the playing song, its queue (tap jumps), and the transport buttons. */
@RunWith(RobolectricTestRunner.class)
public class PlayerFragmentTest {

    @After
    public void tearDown() {
        // Keeps the service created by one test from being seen by the next.
        MusicUtils.playbackService = null;
    }

    @Test
    public void queueAndControlsDriveTheService() throws Exception {
        long[] ids = TestAudioStore.songs(RuntimeEnvironment.getApplication(), "Alpha", "Beta", "Gamma");
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        // Playback starts at index 0, so the title should show Alpha.
        service.open(ids, 0);
        MusicHost host = MusicHost.show(PlayerFragment.newInstance());
        TextView title = host.findViewById(R.id.track_title);
        assertEquals("Alpha", title.getText().toString());
        // The queue list, once it shows its three rows. Row 2 is Gamma.
        RecyclerView queue = MusicHost.list(host.current(), R.id.queue_list, 3);
        assertEquals("Gamma", MusicHost.text(queue, 2, R.id.line1));

        // A tap jumps to Gamma. The header then counts it as the third of three, so positions in
        // the header are 1-based.
        queue.getChildAt(2).performClick();
        MusicHost.idle();
        assertEquals("Gamma", service.getTrackName());
        assertEquals("Gamma", title.getText().toString());
        assertEquals("Queue 3/3", ((TextView) host.findViewById(R.id.queue_header)).getText().toString());

        // Previous from Gamma goes to Beta and keeps playing, so the label offers "Pause".
        host.findViewById(R.id.previous).performClick();
        assertEquals("Beta", service.getTrackName());
        TextView playLabel = host.findViewById(R.id.play_pause_label);
        assertEquals("Pause", playLabel.getText().toString());
        host.findViewById(R.id.play_pause).performClick();
        assertFalse(service.isPlaying());
        assertEquals("Play", playLabel.getText().toString());
        // Two taps on repeat set the mode that the assertion message below calls repeat all.
        host.findViewById(R.id.repeat).performClick();
        host.findViewById(R.id.repeat).performClick();
        // From Beta, the first next goes to Gamma and the second wraps to Alpha. Next also resumes
        // playback, which had been paused.
        host.findViewById(R.id.next).performClick();
        host.findViewById(R.id.next).performClick();
        assertEquals("repeat all wraps to the start", "Alpha", service.getTrackName());
        assertTrue(service.isPlaying());
    }

    @Test
    public void currentPageAndMovedSongFollowTheQueue() throws Exception {
        long[] ids = TestAudioStore.songs(RuntimeEnvironment.getApplication(), "Alpha", "Beta", "Gamma");
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        service.open(ids, 0);
        MusicHost host = MusicHost.show(PlayerFragment.newInstance());
        RecyclerView queue = MusicHost.list(host.current(), R.id.queue_list, 3);
        queue.getChildAt(1).performClick();
        MusicHost.idle();
        ViewPager pager = host.findViewById(R.id.art_pager);
        // The page on screen is the child whose left edge equals the pager's scroll offset.
        View current = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) current = pager.getChildAt(i);
        }
        // On the current page, the play image holds a plain ColorDrawable rather than a play sign.
        assertTrue("no play sign on the current page", ((ImageView) current.findViewById(R.id.play)).getDrawable() instanceof ColorDrawable);

        // The view is kept from before the move, so the click below goes through a row bound at
        // position 2.
        View gamma = queue.getChildAt(2);
        ((SongListAdapter) queue.getAdapter()).onItemMove(2, 0);
        MusicHost.idle();
        gamma.performClick();
        assertEquals("Gamma", service.getTrackName());
    }
}
