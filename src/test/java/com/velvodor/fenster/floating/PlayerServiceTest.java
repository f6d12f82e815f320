/*
 * Tests the floating popup player that PlayerService shows in an overlay window. setUp writes two
 * clip files, publishes them through the static ExoPlayerDataHolder and makes overlay drawing
 * report as allowed. The first test starts full-screen at clip1 with a subtitle, presses the
 * floating button and destroys the activity. It then starts the service with the captured intent
 * and works the overlay's play/pause, mute, resize and back-to-full-screen buttons. The second
 * test starts the service twice and checks that one window remains and that the first player's
 * playback thread ends. windows() is compared against a baseline count taken before each start.
 */
package com.velvodor.fenster.floating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.velvodor.fenster.R;
import com.velvodor.fenster.exoplayer.ExoVideoPlayerActivity;
import com.velvodor.fenster.helper.ExoPlayerDataHolder;
import com.velvodor.fenster.model.VideoFileInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** The popup player as the full-screen player's floating button starts it. */
@RunWith(RobolectricTestRunner.class)
public class PlayerServiceTest {

    private Application app;
    private List<VideoFileInfo> videos;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "videos");
        dir.mkdirs();
        videos = new ArrayList<>();
        // Two clips, so the playlist holds two items and index 1 is its last.
        for (int i = 0; i < 2; i++) {
            File file = new File(dir, "clip" + i + ".mp4");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Each clip is 256 zero bytes, so the files exist and are not empty.
                out.write(new byte[256]);
            }
            VideoFileInfo info = new VideoFileInfo();
            info.file_name = file.getName();
            info.file_path = file.getPath();
            videos.add(info);
        }
        ExoPlayerDataHolder.setVideoList(videos);
        // Makes Settings.canDrawOverlays report true for the app under Robolectric.
        ShadowSettings.setCanDrawOverlays(true);
    }

    private List<View> windows() {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // These are the views currently added through the WindowManager; tests compare counts
        // against a baseline because other views may already be present.
        return ((ShadowWindowManagerImpl) shadowOf(windowManager)).getViews();
    }

    @Test
    public void popupButtonOpensTheOverlayWhoseControlsWorkAndWhichGoesBackToFullScreen() {
        Intent start = new Intent(app, ExoVideoPlayerActivity.class).putExtra("POS", 1).putExtra("DURATION", 0);
        ActivityController<ExoVideoPlayerActivity> activity = Robolectric.buildActivity(ExoVideoPlayerActivity.class, start).setup();
        File srt = new File(app.getCacheDir(), "videos/clip1.srt");
        // Only the path is handed over; no file is written at it, and the path is expected back
        // later as SUBTITLE_FILE_PATH together with index 1.
        activity.get().onFileSelected(srt);
        activity.get().findViewById(R.id.media_controller_floating).performClick();
        // The service intent is captured before the activity is destroyed, and the service is then
        // built from it by hand.
        Intent popup = shadowOf(app).getNextStartedService();
        activity.pause().stop().destroy();

        int before = windows().size();
        // Flags 0 and start id 1; the second test uses start id 2 for its repeated start.
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class, popup).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, windows().size());
        View window = windows().get(windows().size() - 1);
        assertEquals("clip1.mp4", ((TextView) window.findViewById(R.id.tv_title)).getText().toString());
        Player player = FloatingPlayerFactory.instance.getPlayerView().getPlayer();
        // Index 1 of 2 items shows that the whole list was loaded and positioned at the chosen
        // clip, not just that clip alone.
        assertEquals(1, player.getCurrentWindowIndex());
        assertEquals(2, player.getMediaItemCount());

        View playPause = window.findViewById(R.id.iv_pause_play_button);
        // The button's activated state tracks playWhenReady: it is true while playing and turns
        // false after the pause click.
        assertTrue(playPause.isActivated());
        playPause.performClick();
        assertFalse(player.getPlayWhenReady());
        assertFalse(playPause.isActivated());

        AudioManager audioManager = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        window.findViewById(R.id.volume_silent_button).performClick();
        // Each click of the same button toggles the mute of STREAM_MUSIC.
        assertTrue(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
        window.findViewById(R.id.volume_silent_button).performClick();
        assertFalse(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));

        // UNSPECIFIED with size 0 lets the window take its natural size. The layout and
        // global-layout dispatch below give the service a measured width before the resize click.
        window.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        int width = window.getMeasuredWidth();
        window.getViewTreeObserver().dispatchOnGlobalLayout();
        window.findViewById(R.id.iv_fullscreen).performClick();
        // The resize click widens the window by half, truncated by the cast: a measured width of
        // 201 gives 301, not 301.5.
        assertEquals((int) (width * 1.5), ((WindowManager.LayoutParams) window.getLayoutParams()).width);

        window.findViewById(R.id.fullscreen).performClick();
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals(ExoVideoPlayerActivity.class.getName(), back.getComponent().getClassName());
        // The return intent carries the popup's current index, the position extra, track
        // parameters and the subtitle chosen earlier for video 1.
        assertEquals(1, back.getIntExtra("POS", -1));
        assertNotNull(back.getExtras().get("DURATION"));
        assertTrue(back.hasExtra("TRACK_PARAMS"));
        assertEquals(srt.getPath(), back.getStringExtra("SUBTITLE_FILE_PATH"));
        assertEquals(1, back.getIntExtra("SUBTITLE_VIDEO_INDEX", -1));
        // Leaving for full screen makes the service stop itself; destroying it then removes its
        // window back to the baseline.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertEquals(before, windows().size());
    }

    @Test
    public void aSecondStartReplacesTheWindowAndReleasesTheFirstPlayer() throws InterruptedException {
        // Built directly with the action string and starting index 0, without going through the
        // activity.
        Intent popup = new Intent(app, PlayerService.class).setAction("com.shapps.ytube.action.playingweb").putExtra("KEY_CURRENT_VIDEO_INDEX", 0);
        int before = windows().size();
        ServiceController<PlayerService> service = Robolectric.buildService(PlayerService.class, popup).create().startCommand(0, 1);
        // The playback thread is captured before the second start replaces the player.
        Thread first = ((ExoPlayer) FloatingPlayerFactory.instance.getPlayerView().getPlayer()).getPlaybackLooper().getThread();
        service.withIntent(popup).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // Still only one extra window, so the second start replaced the first window instead of
        // adding another.
        assertEquals(before + 1, windows().size());
        // Releasing an ExoPlayer ends its playback thread asynchronously; the test waits up to
        // 2000 ms for it.
        first.join(2000);
        assertFalse(first.isAlive());
        service.destroy();
        assertEquals(before, windows().size());
    }
}
