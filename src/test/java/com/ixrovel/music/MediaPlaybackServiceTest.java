/*
 * Exercises the playback service over three songs that TestAudioStore makes before each test:
 * opening a queue and announcing the track, stepping with and without repeat, saving and restoring
 * the queue, starting through MusicUtils while unbound, recording play history, and removing or
 * moving queue items. Each test builds its own service with Robolectric. One test shows the
 * service ending up in the static MusicUtils.playbackService, so tearDown clears that field after
 * every test to keep a service from carrying into the next.
 */
package com.ixrovel.music;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;

import com.ixrovel.music.playlist.playlisttrackloader.TopTracksLoader;
import com.ixrovel.queue.PlaybackQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackServiceTest {
    private Application app;
    /**
     * Media store ids for One, Two and Three, in that order; index 1 is Two.
     */
    private long[] ids;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ids = TestAudioStore.songs(app, "One", "Two", "Three");
    }

    @After
    public void tearDown() {
        MusicUtils.playbackService = null;
    }

    @Test
    public void playsQueueAndAnnouncesIt() {
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        // Opening at position 1 starts the second id, Two.
        service.open(ids, 1);

        assertTrue(service.isPlaying());
        assertEquals("Two", service.getTrackName());
        assertEquals(1, service.getQueuePosition());
        assertNotNull(((ShadowService) shadowOf(service)).getLastForegroundNotification());
        boolean announced = false;
        // Scans every broadcast the application sent; the flag turns true if any META_CHANGED
        // intent names Two in its track extra.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            announced |= MediaPlaybackService.META_CHANGED.equals(i.getAction()) && "Two".equals(i.getStringExtra("track"));
        }
        assertTrue(announced);

        // From Two, next goes to Three; a second next runs past the last song, and with no repeat
        // mode set the service stops instead of wrapping.
        service.next();
        assertEquals("Three", service.getTrackName());
        service.next();
        assertFalse("the end of the queue stops without repeat", service.isPlaying());
        // With REPEAT_ALL, next from the end wraps back to position 0, One.
        service.setRepeatMode(MediaPlaybackService.REPEAT_ALL);
        service.next();
        assertEquals("One", service.getTrackName());
        service.pause();
        assertFalse(service.isPlaying());
    }

    @Test
    public void savedQueueComesBackWithoutPlaying() {
        MediaPlaybackService first = Robolectric.buildService(MediaPlaybackService.class).create().get();
        first.open(ids, 2);
        // Opening alone is enough for the ids, position 2 and title Three to be saved where
        // MusicUtils.getQueue reads them.
        PlaybackQueue saved = MusicUtils.getQueue(app);
        assertArrayEquals(ids, saved.getSongIds());
        assertEquals(2, saved.position);
        assertEquals("Three", saved.title);

        // A new service that is only created, never opened, restores that saved state: the same
        // ids, position 2, track Three, but paused until play is called.
        MediaPlaybackService second = Robolectric.buildService(MediaPlaybackService.class).create().get();
        assertArrayEquals(ids, second.getQueue());
        assertEquals(2, second.getQueuePosition());
        assertEquals("Three", second.getTrackName());
        assertFalse(second.isPlaying());
        second.play();
        assertTrue(second.isPlaying());
    }

    @Test
    public void playAllWhileUnboundStartsTheServiceWithTheSongs() {
        // With no service bound, playAll sends an ACTION_OPEN start request instead of playing;
        // the test then hands that intent to a fresh service itself.
        MusicUtils.playAll(app, ids, 1);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MediaPlaybackService.ACTION_OPEN, started.getAction());

        ServiceController<MediaPlaybackService> controller = Robolectric.buildService(MediaPlaybackService.class, started);
        // startCommand with flags 0 and start id 1 makes the service handle the open intent, so it
        // plays from position 1, Two, and becomes MusicUtils.playbackService.
        controller.create().startCommand(0, 1);
        assertEquals("Two", controller.get().getTrackName());
        assertTrue(MusicUtils.playbackService == controller.get());

        // Once that field is set, addToQueue appends to the live queue: One lands at the end,
        // after One, Two, Three.
        MusicUtils.addToQueue(app, new long[]{ids[0]});
        assertArrayEquals(new long[]{ids[0], ids[1], ids[2], ids[0]}, controller.get().getQueue());
    }

    @Test
    public void playHistoryFeedsTopAndRecentTracks() {
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        // Three is played by open and again when position 2 is set, then One is played last, so
        // Three leads the top tracks and One leads the recent songs; column 1 of both cursors
        // holds the title.
        service.open(ids, 2);
        service.setQueuePosition(2);
        service.setQueuePosition(0);

        Cursor top = new TopTracksLoader(app, TopTracksLoader.QueryType.TopTracks).getCursor();
        assertEquals(2, top.getCount());
        top.moveToFirst();
        assertEquals("Three", top.getString(1));

        Cursor recent = new TopTracksLoader(app, TopTracksLoader.QueryType.RecentSongs).getCursor();
        recent.moveToFirst();
        assertEquals("One", recent.getString(1));
    }

    @Test
    public void removingTheCurrentSongMovesOn() {
        MediaPlaybackService service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        service.open(ids, 1);
        // removeTrack answers how many entries it removed, one here; removing the playing song Two
        // moves playback to the next one, Three.
        assertEquals(1, service.removeTrack(ids[1]));
        assertEquals("Three", service.getTrackName());
        // The queue is now One, Three with Three at 1; moving item 1 to 0 gives Three, One, and
        // the current position follows the playing song to 0.
        service.moveQueueItem(1, 0);
        assertArrayEquals(new long[]{ids[2], ids[0]}, service.getQueue());
        assertEquals(0, service.getQueuePosition());
    }
}
