/*
 * Tests BackgroundPlayService, which continues audio through MediaPlayer after the full-screen
 * player hands over. setUp registers three clip paths with ShadowMediaPlayer and records every
 * MediaPlayer that gets created into a field. Two shadows forward MediaController transport calls
 * to the last session callback that was set. The test starts full-screen at clip1 at 4000 ms and
 * presses the background button. It then runs the service with the captured intent and delivers
 * each notification action back through startCommand: index 2 toggles pause/play, 3 goes to the
 * next clip, 1 to the previous clip and 0 stops. Finally it opens the activity from the
 * notification's tap intent.
 */
package com.velvodor.fenster.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.Looper;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Audio in the background as the full-screen player's button hands it over. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BackgroundPlayServiceTest.SessionCallbackShadow.class, BackgroundPlayServiceTest.TransportControlsShadow.class})
public class BackgroundPlayServiceTest {

    /**
     * A device hands a controller's transport controls to its session's callback through the
     * system; Robolectric's sessions drop them, so these two shadows make that link in process.
     */
    @Implements(MediaSession.class)
    public static class SessionCallbackShadow {
        /**
         * Static, so the separate TransportControlsShadow can reach it; each setCallback
         * overwrites it, so the last session to set one receives the calls.
         */
        static MediaSession.Callback callback;

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            SessionCallbackShadow.callback = callback;
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class TransportControlsShadow {
        @Implementation
        protected void play() {
            SessionCallbackShadow.callback.onPlay();
        }

        @Implementation
        protected void pause() {
            SessionCallbackShadow.callback.onPause();
        }

        @Implementation
        protected void skipToNext() {
            SessionCallbackShadow.callback.onSkipToNext();
        }

        @Implementation
        protected void skipToPrevious() {
            SessionCallbackShadow.callback.onSkipToPrevious();
        }

        @Implementation
        protected void stop() {
            SessionCallbackShadow.callback.onStop();
        }
    }

    private Application app;
    private List<VideoFileInfo> videos;
    // Always the most recently created MediaPlayer, set by the create listener, so it follows any
    // new player the service creates on a skip.
    private MediaPlayer mediaPlayer;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "videos");
        videos = new ArrayList<>();
        // Three clips make wrap-around testable: next from 1 gives 2, next from 2 wraps to 0, and
        // previous from 0 wraps back to 2.
        for (int i = 0; i < 3; i++) {
            // No file behind the path: the player only needs the data source registered below,
            // and the notification's artwork load then fails instead of landing at any time.
            File file = new File(dir, "clip" + i + ".mp4");
            VideoFileInfo info = new VideoFileInfo();
            info.file_name = file.getName();
            info.file_path = file.getPath();
            videos.add(info);
            // MediaInfo(60000, 0) registers a 60 s duration and zero preparation delay for the
            // path, so the data source can be set without a real file.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        ExoPlayerDataHolder.setVideoList(videos);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mediaPlayer = player);
    }

    private Intent actionIntent(Notification notification, int index) {
        // The saved intent behind a notification action is delivered through startCommand instead
        // of firing the PendingIntent.
        return shadowOf(notification.actions[index].actionIntent).getSavedIntent();
    }

    private DataSource source(int index) {
        return DataSource.toDataSource(videos.get(index).file_path);
    }

    @Test
    public void playsTheListFromThePositionWithNotificationControlsAndTapReturnsToThePlayer() {
        // The DURATION extra is a long, and the service is expected to resume at it: 4000 ms here.
        Intent start = new Intent(app, ExoVideoPlayerActivity.class).putExtra("POS", 1).putExtra("DURATION", 4000L);
        ActivityController<ExoVideoPlayerActivity> activity = Robolectric.buildActivity(ExoVideoPlayerActivity.class, start).setup();
        activity.get().findViewById(R.id.media_controller_bg_play).performClick();
        Intent play = shadowOf(app).getNextStartedService();
        activity.pause().stop().destroy();
        // Emptying the stopped-service list means the later getNextStoppedService sees only the
        // stop caused by the stop action.
        while (shadowOf(app).getNextStoppedService() != null) {
            // the player stops both services as it opens
        }

        ServiceController<BackgroundPlayService> service = Robolectric.buildService(BackgroundPlayService.class, play).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(source(1), shadowOf(mediaPlayer).getDataSource());
        assertTrue(mediaPlayer.isPlaying());
        assertEquals(4000, mediaPlayer.getCurrentPosition());

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(NotificationConstants.NOTIFICATION_ID, shadowOf(service.get()).getLastForegroundNotificationId());
        assertEquals("clip1.mp4", shadowOf(notification).getContentTitle().toString());
        // Actions by index: 0 stop, 1 previous, 2 play/pause, 3 next, as the calls below use them.
        assertEquals(4, notification.actions.length);
        assertEquals("Stop", notification.actions[0].title.toString());
        assertEquals("Pause", notification.actions[2].title.toString());

        service.withIntent(actionIntent(notification, 2)).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mediaPlayer.isPlaying());
        // The notification is read again because the service posts a new one whose action 2 now
        // reads "Play".
        notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Play", notification.actions[2].title.toString());
        service.withIntent(actionIntent(notification, 2)).startCommand(0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mediaPlayer.isPlaying());

        notification = shadowOf(service.get()).getLastForegroundNotification();
        service.withIntent(actionIntent(notification, 3)).startCommand(0, 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(source(2), shadowOf(mediaPlayer).getDataSource());
        // A skip starts the next clip from 0 rather than at the handed-over 4000 ms.
        assertEquals(0, mediaPlayer.getCurrentPosition());
        // Reuses the same notification's next intent, so the result does not depend on which clip
        // the notification shows.
        service.withIntent(actionIntent(notification, 3)).startCommand(0, 5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(source(0), shadowOf(mediaPlayer).getDataSource());
        service.withIntent(actionIntent(notification, 1)).startCommand(0, 6);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(source(2), shadowOf(mediaPlayer).getDataSource());

        notification = shadowOf(service.get()).getLastForegroundNotification();
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ExoVideoPlayerActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("COMMING_FROM", false));
        // CURRENTPOSTION holds the index of the clip now playing (2), not a playback time.
        assertEquals(2, tap.getIntExtra("CURRENTPOSTION", -1));

        // The reference is kept because the field would move on if another MediaPlayer were
        // created after this point.
        MediaPlayer playing = mediaPlayer;
        service.withIntent(actionIntent(notification, 0)).startCommand(0, 7);
        shadowOf(Looper.getMainLooper()).idle();
        // The END state shows the player was released, not just paused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing).getState());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(NotificationConstants.NOTIFICATION_ID));
        // The stop action leads to a stopService call naming BackgroundPlayService, recorded by
        // the application shadow.
        assertEquals(BackgroundPlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();

        ActivityController<ExoVideoPlayerActivity> back = Robolectric.buildActivity(ExoVideoPlayerActivity.class, tap).setup();
        // The activity opened from the tap intent shows clip2, the index it carried.
        assertEquals("clip2.mp4", back.get().<android.widget.TextView>findViewById(R.id.player_title).getText().toString());
        back.pause().stop().destroy();
    }
}
