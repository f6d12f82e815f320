/*
 * Checks ExoVideoPlayerActivity when started the way the library screens start it. setUp writes
 * clip0 to clip2 into the cache folder and puts their VideoFileInfo list into the static
 * ExoPlayerDataHolder. libraryIntent adds POS, the list index to play, and DURATION, the resume
 * position in ms. start builds and resumes the activity and keeps its controller so tearDown can
 * pause, stop and destroy it; tests that destroy it themselves either start a new one or set the
 * field to null. Each test reads the SimpleExoPlayer from the player_controller view and drives
 * buttons, menu items, dialogs and touch gestures against it.
 */
package com.velvodor.fenster.exoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.ixrovel.themelibrary.PreferenceUtils;
import com.velvodor.fenster.R;
import com.velvodor.fenster.activity.MyApplication;
import com.velvodor.fenster.floating.PlayerService;
import com.velvodor.fenster.helper.BrightnessHelper;
import com.velvodor.fenster.helper.ExoPlayerDataHolder;
import com.velvodor.fenster.model.LastPlayedVideoModel;
import com.velvodor.fenster.model.VideoFileInfo;
import com.velvodor.fenster.services.BackgroundPlayService;
import com.velvodor.fenster.services.ItemType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/** The player started the way the library screens start it: list in ExoPlayerDataHolder, POS and DURATION extras. */
@RunWith(RobolectricTestRunner.class)
public class ExoVideoPlayerActivityTest {

    private File dir;
    private List<VideoFileInfo> videos;
    private ActivityController<ExoVideoPlayerActivity> controller;

    @Before
    public void setUp() throws IOException {
        dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "videos");
        dir.mkdirs();
        videos = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            File file = new File(dir, "clip" + i + ".mp4");
            writeClip(file);
            VideoFileInfo info = new VideoFileInfo();
            info.file_name = file.getName();
            info.file_path = file.getPath();
            // row_ID runs 1 to 3, one above each list index.
            info.row_ID = i + 1;
            videos.add(info);
        }
        // The holder is static and shared with the activity, so it is filled again before every
        // test.
        ExoPlayerDataHolder.setVideoList(videos);
    }

    @After
    public void tearDown() {
        // The controller is null when the test has already destroyed its last activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * A small file no extractor reads, so playback never moves on by itself: the tests look at what
     * the player was given, not at decoding.
     */
    private static void writeClip(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[256]);
        }
    }

    /**
     * 10 s of 8 kHz 8-bit mono PCM in a WAV file: the extractor takes the duration from the
     * header, so the seek gesture has a length to scale to without any decoder.
     */
    private static void writeWav(File file) throws IOException {
        // 80000 data bytes at 8000 bytes a second (8000 Hz, one channel, one byte per sample) make
        // 10 s.
        int data = 80000;
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // This is the 44-byte header. The RIFF size is 36 + 80000 = 80036. The fmt chunk is 16
        // bytes: format 1 (PCM), 1 channel, rate 8000, byte rate 8000, block align 1 and 8 bits.
        // The data chunk size follows. The buffer's little-endian order matches the WAV layout.
        header.put("RIFF".getBytes()).putInt(36 + data).put("WAVE".getBytes()).put("fmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes()).putInt(data);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(new byte[data]);
        }
    }

    /** A drag in four steps; gestures further apart than the 300 ms double tap. */
    private static void swipe(View area, float fromX, float fromY, float toX, float toY) throws InterruptedException {
        Thread.sleep(350);
        // All events share this down time: the moves come 20 ms apart and the up comes 100 ms
        // after the down.
        long down = SystemClock.uptimeMillis();
        area.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 4; i++) {
            // Each move covers another quarter of the distance: from x 10 to 190, the moves land
            // on 55, 100, 145 and 190.
            area.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4, 0));
        }
        area.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private ExoVideoPlayerActivity start(Intent intent) {
        // setup runs create, start, post-create, resume and visible. The idle then runs work the
        // activity posted to the main looper, so the player holds its items before the test reads
        // them.
        controller = Robolectric.buildActivity(ExoVideoPlayerActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private Intent libraryIntent(int pos, Object duration) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExoVideoPlayerActivity.class);
        intent.putExtra("POS", pos);
        // The boxed type decides the extra's type, so tests can send DURATION as a long or an int;
        // any other type fails with ClassCastException.
        if (duration instanceof Long) {
            intent.putExtra("DURATION", (Long) duration);
        } else {
            intent.putExtra("DURATION", (Integer) duration);
        }
        return intent;
    }

    private SimpleExoPlayer player(ExoVideoPlayerActivity activity) {
        // The player is read through the controller view, so each call returns the one the given
        // activity created.
        return ((CustomExoPlayerController) activity.findViewById(R.id.player_controller)).getMediaPlayer();
    }

    @Test
    public void playsTheHandedOverListAsAPlaylistFromPosAndDuration() {
        ExoVideoPlayerActivity activity = start(libraryIntent(1, 3000L));
        SimpleExoPlayer player = player(activity);

        // POS 1 and DURATION 3000 must load all three clips as the playlist, start at window 1 and
        // seek to 3000 ms, with clip1.mp4 as the title.
        assertEquals(3, player.getMediaItemCount());
        assertEquals(1, player.getCurrentWindowIndex());
        assertEquals(3000L, player.getCurrentPosition());
        assertEquals(videos.get(2).file_path, player.getMediaItemAt(2).playbackProperties.uri.getPath());
        assertTrue(player.getPlayWhenReady());
        assertEquals("clip1.mp4", ((TextView) activity.findViewById(R.id.player_title)).getText().toString());
    }

    @Test
    public void idListExtraWinsOverTheHolderAndAnIntDurationIsRead() {
        ArrayList<VideoFileInfo> single = new ArrayList<>(videos.subList(2, 3));
        Intent intent = libraryIntent(0, 0);
        // IDLIST holds only the third clip. With it present the player gets one item, although the
        // holder still has three, and the int DURATION 0 gives position 0.
        intent.putExtra("IDLIST", single);
        SimpleExoPlayer player = player(start(intent));

        assertEquals(1, player.getMediaItemCount());
        assertEquals(videos.get(2).file_path, player.getCurrentMediaItem().playbackProperties.uri.getPath());
        assertEquals(0L, player.getCurrentPosition());
    }

    @Test
    public void controllerSkipsLocksSetsSpeedThroughItsDialogAndLetsBackLeave() {
        ExoVideoPlayerActivity activity = start(libraryIntent(0, 0));
        SimpleExoPlayer player = player(activity);

        // From 0 the forward button adds 10 s, giving 10000 ms, and next then moves from window 0
        // to 1.
        activity.findViewById(R.id.media_controller_next10sec).performClick();
        assertEquals(10000L, player.getCurrentPosition());
        activity.findViewById(R.id.media_controller_next).performClick();
        assertEquals(1, player.getCurrentWindowIndex());

        // Locking shows lockholder and disables the gesture area; the unlock button reverses both.
        activity.findViewById(R.id.media_controller_lock).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lockholder).getVisibility());
        assertFalse(activity.findViewById(R.id.media_controller_gestures_area).isEnabled());
        activity.findViewById(R.id.imageButtonUnlock).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.lockholder).getVisibility());
        assertTrue(activity.findViewById(R.id.media_controller_gestures_area).isEnabled());

        // Two increases from 1.0 give 1.2, so each step is 0.1, and the speed button's label must
        // follow the player.
        activity.findViewById(R.id.playbackspeed).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.increase_speed).performClick();
        dialog.findViewById(R.id.increase_speed).performClick();
        // Idling runs posted updates before the speed and label are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1.2f, player.getPlaybackParameters().speed, 0.001f);
        assertEquals("1.2X", ((TextView) activity.findViewById(R.id.playbackspeed)).getText().toString());
        // the speed stops at one step above zero
        for (int i = 0; i < 13; i++) {
            // Thirteen steps down from 1.2 would reach -0.1. Instead the value stops at 0.1, and
            // the dialog's field reads 10.
            dialog.findViewById(R.id.decrease_speed).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10", ((TextView) dialog.findViewById(R.id.et_speed)).getText().toString());
        assertEquals(0.1f, player.getPlaybackParameters().speed, 0.001f);
        dialog.dismiss();

        // Focus is placed on the pause button so the back key pair goes through dispatchKeyEvent
        // with a focused control; DOWN then UP must finish the activity.
        assertTrue(activity.findViewById(R.id.media_controller_pause).requestFocus());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void seekBarUsesOneScaleAndMuteIsNotFlippedAtTheNextOpening() {
        ExoVideoPlayerActivity activity = start(libraryIntent(0, 0));
        SimpleExoPlayer player = player(activity);
        SeekBar seekBar = activity.findViewById(R.id.media_controller_progress);
        // The seek bar uses a fixed max of 1000.
        assertEquals(1000, seekBar.getMax());

        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertFalse(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
        // The silent button mutes STREAM_MUSIC. The activity is then destroyed while the stream is
        // muted, and a fresh one is opened on the same AudioManager.
        activity.findViewById(R.id.volume_silent_button).performClick();
        assertTrue(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
        controller.pause().stop().destroy();

        controller = null;
        start(libraryIntent(0, 0));
        // The new opening must find the stream unmuted.
        assertFalse(audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
        assertNotNull(player);
    }

    @Test
    public void swipesSeekAndSetVolumeOnTheRightBrightnessOnTheLeftAndTheBrightnessDialogIsKept() throws Exception {
        // Replacing clip0 with the WAV gives the player a 10 s duration for the seek gesture to
        // scale to.
        writeWav(new File(videos.get(0).file_path));
        ExoVideoPlayerActivity activity = start(libraryIntent(0, 0));
        SimpleExoPlayer player = player(activity);
        // The loop waits up to 3000 rounds of 10 ms, about 30 s of real time, idling the looper
        // each round until the player reports ready.
        for (int i = 0; i < 3000 && player.getPlaybackState() != Player.STATE_READY; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(10000L, player.getDuration());
        // Pausing holds the position still, so the swipe results can be compared as exact numbers.
        activity.findViewById(R.id.media_controller_pause).performClick();
        assertFalse(player.getPlayWhenReady());
        // the silent track may already have played to its end while the player got ready
        player.seekTo(0);
        View area = activity.findViewById(R.id.media_controller_gestures_area);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Volume 3 is the baseline that the upward swipe on the right must raise.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        // Dividing the helper's value by 100 puts it on the 0 to 1 scale of the window's
        // screenBrightness.
        float brightness = BrightnessHelper.getScreenBrightness(activity) / 100f;

        // half the screen width to the right moves a quarter of the duration on
        long position = player.getCurrentPosition();
        // Half the width on a 10000 ms duration moves 10000 / 4 = 2500 ms further on.
        swipe(area, 10, 200, 10 + metrics.widthPixels / 2, 200);
        assertEquals(position + 2500, player.getCurrentPosition());

        // An upward swipe at three quarters of the width raises the music volume.
        swipe(area, metrics.widthPixels * 3 / 4, 300, metrics.widthPixels * 3 / 4, 200);
        assertTrue(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) > 3);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // The same swipe at one quarter of the width changes only brightness: volume and position
        // must stay where the earlier swipes left them.
        swipe(area, metrics.widthPixels / 4, 300, metrics.widthPixels / 4, 200);
        assertTrue(activity.getWindow().getAttributes().screenBrightness > brightness);
        assertEquals(volume, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(position + 2500, player.getCurrentPosition());

        // a whole screen width to the left from 2.5 s stops at the start
        swipe(area, 10 + metrics.widthPixels, 200, 10, 200);
        // 2500 minus half the duration, 5000, would be -2500; both the position and the seek bar
        // clamp to 0.
        assertEquals(0L, player.getCurrentPosition());
        assertEquals(0, ((SeekBar) activity.findViewById(R.id.media_controller_progress)).getProgress());

        // Setting the brightness dialog's bar to 70 gives 0.7 on the window. A new opening after
        // destroy must come back at 0.7.
        activity.onMenuItemClick(new RoboMenuItem(R.id.menu_brightness));
        ((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.media_brightness_progress)).setProgress(70);
        assertEquals(0.7f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        controller.pause().stop().destroy();
        activity = start(libraryIntent(0, 0));
        assertEquals(0.7f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void loopRepeatsTheItemAndAutoPlayOffPausesAtItsEnd() {
        ExoVideoPlayerActivity activity = start(libraryIntent(0, 0));
        SimpleExoPlayer player = player(activity);
        // The defaults are no repeat and no pause at the end of each item.
        assertEquals(Player.REPEAT_MODE_OFF, player.getRepeatMode());
        assertFalse(player.getPauseAtEndOfMediaItems());

        // Loop switches the player to repeat one. Turning auto play off sets pause at the end of
        // items and stores AUTO_PLAY as false, read with default true.
        activity.onMenuItemClick(new RoboMenuItem(R.id.menu_loop));
        assertEquals(Player.REPEAT_MODE_ONE, player.getRepeatMode());
        activity.onMenuItemClick(new RoboMenuItem(R.id.menu_auto_play));
        assertTrue(player.getPauseAtEndOfMediaItems());
        assertFalse(PreferenceUtils.getBooleanWithDefault(activity, "AUTO_PLAY", true));
    }

    @Test
    public void playlistPanelPlaysTheTappedItem() {
        ExoVideoPlayerActivity activity = start(libraryIntent(0, 0));
        activity.onMenuItemClick(new RoboMenuItem(R.id.menu_playlist));
        // Opening the panel from the menu must show player_playlist with all three items.
        RecyclerView playlist = activity.findViewById(R.id.player_playlist);
        assertEquals(View.VISIBLE, playlist.getVisibility());
        // The RecyclerView binds holders only after a layout pass, so it is measured and laid out
        // at 500 by 1000. Without this, the holder lookup below returns null.
        playlist.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        playlist.layout(0, 0, 500, 1000);
        assertEquals(3, playlist.getAdapter().getItemCount());

        // Tapping the third row switches the player to window 2 and hides the panel.
        playlist.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, player(activity).getCurrentWindowIndex());
        assertEquals(View.GONE, playlist.getVisibility());
    }

    @Test
    public void pickedSubtitleFileIsAddedToTheCurrentItem() throws IOException {
        // The subtitle file lies next to the clips under clip0's base name, so the picker dialog
        // lists it.
        File srt = new File(dir, "clip0.srt");
        try (FileOutputStream out = new FileOutputStream(srt)) {
            out.write("1\n00:00:00,000 --> 00:00:01,000\nHello\n".getBytes());
        }
        ExoVideoPlayerActivity activity = start(libraryIntent(0, 0));
        activity.onMenuItemClick(new RoboMenuItem(R.id.menu_subtitle_file));
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // The list holds file names, so the index of clip0.srt is found before the click.
        int index = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if ("clip0.srt".equals(list.getItemAtPosition(i))) index = i;
        }
        list.performItemClick(null, index, index);

        MediaItem item = player(activity).getCurrentMediaItem();
        // Picking must add exactly that file as the current item's only subtitle, while playback
        // stays on window 0.
        assertEquals(1, item.playbackProperties.subtitles.size());
        assertEquals(srt.getPath(), item.playbackProperties.subtitles.get(0).uri.getPath());
        assertEquals(0, player(activity).getCurrentWindowIndex());
    }

    @Test
    public void popupAndBackgroundButtonsStartTheirServicesWithThePlayState() {
        // Drawing overlays is allowed before the popup button is pressed.
        ShadowSettings.setCanDrawOverlays(true);
        Application app = RuntimeEnvironment.getApplication();
        ExoVideoPlayerActivity activity = start(libraryIntent(2, 0));
        // The popup button must start PlayerService with the current index 2 and TRACK_PARAMS,
        // leave the holder's list as the same object and finish the player.
        activity.findViewById(R.id.media_controller_floating).performClick();
        Intent popup = shadowOf(app).getNextStartedService();
        assertEquals(PlayerService.class.getName(), popup.getComponent().getClassName());
        assertEquals("com.shapps.ytube.action.playingweb", popup.getAction());
        assertEquals(2, popup.getIntExtra("KEY_CURRENT_VIDEO_INDEX", -1));
        assertNotNull(popup.getParcelableExtra("TRACK_PARAMS"));
        assertSame(videos, ExoPlayerDataHolder.getVideoList());
        assertTrue(activity.isFinishing());
        // The finished activity is torn down before a second one opens at POS 1 for the background
        // button.
        controller.pause().stop().destroy();

        activity = start(libraryIntent(1, 0));
        activity.findViewById(R.id.media_controller_bg_play).performClick();
        // Background play must start BackgroundPlayService with action_play, the playlist item
        // type and the current position 1.
        Intent background = shadowOf(app).getNextStartedService();
        assertEquals(BackgroundPlayService.class.getName(), background.getComponent().getClassName());
        assertEquals("action_play", background.getAction());
        assertEquals(ItemType.YOUTUBE_MEDIA_TYPE_PLAYLIST, background.getSerializableExtra("YOUTUBE_TYPE"));
        assertEquals(1, background.getIntExtra("CURRENTPOSTION", -1));
    }

    @Test
    public void leavingThePlayerSavesTheResumePosition() {
        ExoVideoPlayerActivity activity = start(libraryIntent(1, 2500L));
        // Pausing alone must save the resume point in three places: the VideoFileInfo object,
        // MyApplication's last-played model and the LAST_PLAYED_VIDEO preference. It must also
        // stop playback.
        controller.pause();

        assertEquals(2500L, videos.get(1).lastPlayedDuration);
        LastPlayedVideoModel last = MyApplication.getLastPlayedVideo();
        assertEquals(1, last.getPosition());
        assertEquals(2500L, last.getDuration());
        assertTrue(PreferenceUtils.getString(activity, "LAST_PLAYED_VIDEO").contains("clip1.mp4"));
        assertFalse(player(activity).getPlayWhenReady());
        controller.stop().destroy();
        // The field is cleared after destroying here, so tearDown does not run the lifecycle a
        // second time.
        controller = null;
    }
}
