/*
 * Plays a list of local video files in one ExoPlayer, with each file as one window in list order,
 * so the player's window index and currentIndex always name the same file. onCreate builds the
 * player and controller and calls startPlayback, which onNewIntent also calls to reload from new
 * extras. Player events keep the controller state, title and currentIndex in step. The
 * controller's commands map onto player calls. Handing off to the popup or background service puts
 * the list in ExoPlayerDataHolder, passes the index, position and track choice as extras, and then
 * finishes. One subtitle file can be tied to one item, through subtitlePath and subtitleIndex.
 */
package com.velvodor.fenster.exoplayer;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.ixrovel.themelibrary.PreferenceUtils;
import com.velvodor.fenster.R;
import com.velvodor.fenster.activity.MyApplication;
import com.velvodor.fenster.controller.ControllerVisibilityListener;
import com.velvodor.fenster.dialogs.BrightnessListener;
import com.velvodor.fenster.dialogs.SettingsDialogs;
import com.velvodor.fenster.floating.PlayerService;
import com.velvodor.fenster.helper.BrightnessHelper;
import com.velvodor.fenster.helper.ExoPlayerDataHolder;
import com.velvodor.fenster.helper.FensterHelper;
import com.velvodor.fenster.helper.VolumeHelper;
import com.velvodor.fenster.model.VideoFileInfo;
import com.velvodor.fenster.prefrences.LoopSettings;
import com.velvodor.fenster.services.BackgroundPlayService;
import com.velvodor.fenster.services.ItemType;
import com.velvodor.fenster.subtitle.SubtitleFilePicker;
import com.velvodor.fenster.subtitle.SubtitleSearchPresenter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays a list of video files with the custom controller. The list comes from the IDLIST extra or
 * ExoPlayerDataHolder, the start item from POS (CURRENTPOSTION when coming back from the
 * background service) and the start position from DURATION (int or long) or CURRENTDURATION.
 */
public class ExoVideoPlayerActivity extends AppCompatActivity implements PlayerControls, ControllerVisibilityListener,
        OnItemClickListener, BrightnessListener, SubtitleSearchPresenter.SubtitleQueryListener,
        SubtitleFilePicker.FileSelectedListener, Player.EventListener {

    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private PlayerView playerView;
    private CustomExoPlayerController controller;
    private View topBar;
    private TextView titleView;
    private RecyclerView playlistView;
    private List<VideoFileInfo> videoList;
    /**
     * Index into videoList and the player's current window; onMediaItemTransition updates it
     * whenever the player changes item.
     */
    private int currentIndex;
    private String subtitlePath;
    /**
     * -1 means no item has a subtitle; only the item at this index gets subtitlePath when the
     * playlist is built.
     */
    private int subtitleIndex = -1;
    /**
     * Brightness as a 0 to 1 fraction, taken when a gesture starts, so changeBrightness adds each
     * drag offset to this start value instead of piling deltas on each other.
     */
    private float gestureStartBrightness;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlayerService.stopFloatingPlayer(this);
        stopService(new Intent(this, BackgroundPlayService.class));
        // Keeps the display on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_exo_video_player);
        float brightness = PreferenceUtils.getFloat(this, "SCREEN_BRIGHTNESS");
        // A saved brightness is applied only when positive; otherwise the window keeps the system
        // brightness.
        if (brightness > 0) {
            setWindowBrightness(brightness);
        }
        playerView = findViewById(R.id.player_view);
        controller = findViewById(R.id.player_controller);
        topBar = findViewById(R.id.player_top_bar);
        titleView = findViewById(R.id.player_title);
        playlistView = findViewById(R.id.player_playlist);
        playlistView.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.player_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.player_menu).setOnClickListener(this::showMenu);

        // Kept in a field so its parameters can be replaced from TRACK_PARAMS and passed on in
        // openPopupPlayer and playInBackground.
        trackSelector = new DefaultTrackSelector(this);
        player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(new DefaultDataSourceFactory(this, Util.getUserAgent(this, "exoplayer_rox_agent"))))
                .build();
        // The activity receives ExoPlayer's state, transition and error callbacks below.
        player.addListener(this);
        playerView.setPlayer(player);
        controller.setMediaPlayer(player);
        controller.setExoMediaControllerListener(this);
        controller.setVisibilityListener(this);
        startPlayback(getIntent());
        controller.showControllerDefault();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras, and the whole playlist is then
        // rebuilt from them.
        setIntent(intent);
        startPlayback(intent);
    }

    @SuppressWarnings("unchecked")
    private void startPlayback(Intent intent) {
        long position;
        // Coming back from the background service, the index and position use that service's keys
        // and the list always comes from ExoPlayerDataHolder.
        if (intent.getBooleanExtra("COMMING_FROM", false)) {
            currentIndex = intent.getIntExtra("CURRENTPOSTION", 0);
            position = intent.getLongExtra("CURRENTDURATION", 0);
            videoList = ExoPlayerDataHolder.getVideoList();
        } else {
            currentIndex = intent.getIntExtra("POS", 0);
            Object duration = intent.getExtras() != null ? intent.getExtras().get("DURATION") : null;
            // DURATION may have been put as an int or a long; reading it as a Number accepts both,
            // where getLongExtra would return the default for an Integer. An int 90000 becomes
            // 90000L.
            position = duration instanceof Number ? ((Number) duration).longValue() : 0;
            Object idList = intent.getSerializableExtra("IDLIST");
            videoList = idList != null ? (List<VideoFileInfo>) idList : ExoPlayerDataHolder.getVideoList();
        }
        // With no list the activity closes at once; nothing below runs, so the player is never
        // prepared.
        if (videoList == null || videoList.isEmpty()) {
            finish();
            return;
        }
        // An out-of-range start index falls back to the first file; POS 5 with three files plays
        // item 0.
        if (currentIndex < 0 || currentIndex >= videoList.size()) {
            currentIndex = 0;
        }
        DefaultTrackSelector.Parameters params = intent.getParcelableExtra("TRACK_PARAMS");
        if (params != null) {
            // Restores the track choices carried over from a popup or background hand-off.
            trackSelector.setParameters(params);
        }
        subtitlePath = null;
        subtitleIndex = -1;
        // The carried subtitle is kept only if it belongs to the start item; the default of -100
        // never matches, because currentIndex is at least 0 by now.
        if (intent.getIntExtra("SUBTITLE_VIDEO_INDEX", -100) == currentIndex) {
            subtitlePath = intent.getStringExtra("SUBTITLE_FILE_PATH");
            subtitleIndex = currentIndex;
        }
        playlistView.setAdapter(new VideoFileAdapter(videoList, this, 1));
        // Set before the items load, so the first item already follows the loop and auto-play
        // settings.
        applyEndOfItemSettings();
        // C.TIME_UNSET and other negative positions start from the beginning
        loadPlaylist(Math.max(0L, position));
        player.setPlayWhenReady(true);
    }

    private void loadPlaylist(long position) {
        List<MediaItem> items = new ArrayList<>();
        for (int i = 0; i < videoList.size(); i++) {
            // One item per list entry in the same order, which keeps window index and list index
            // equal.
            MediaItem.Builder builder = new MediaItem.Builder().setUri(Uri.fromFile(new File(videoList.get(i).file_path)));
            if (i == subtitleIndex && subtitlePath != null) {
                // Side-loaded as SubRip with the language "en" and the default selection flag, so
                // it shows without the user choosing a track.
                builder.setSubtitles(Collections.singletonList(new MediaItem.Subtitle(Uri.fromFile(new File(subtitlePath)),
                        MimeTypes.APPLICATION_SUBRIP, "en", C.SELECTION_FLAG_DEFAULT)));
            }
            items.add(builder.build());
        }
        // Replaces the player's whole playlist and starts it at currentIndex and the given
        // millisecond position.
        player.setMediaItems(items, currentIndex, position);
        player.prepare();
        // The title is updated at once rather than waiting for a transition callback.
        onItemChanged();
    }

    /**
     * Loop repeats the current item; without it, auto-play goes on to the next item, else playback
     * pauses at the end of each item.
     */
    private void applyEndOfItemSettings() {
        player.setRepeatMode(LoopSettings.isLoopEnabled(this) ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
        // AUTO_PLAY defaults to true, so playback goes on to the next file unless the user has
        // switched it off.
        player.setPauseAtEndOfMediaItems(!PreferenceUtils.getBooleanWithDefault(this, "AUTO_PLAY", true));
    }

    private void onItemChanged() {
        // Relies on currentIndex being in range, which startPlayback's check and the player's
        // window index ensure.
        VideoFileInfo item = videoList.get(currentIndex);
        titleView.setText(item.file_name);
        controller.setVideoFilePath(item.file_path);
    }

    private void showMenu(View anchor) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        popupMenu.inflate(R.menu.player_menu);
        // Checks are read from the stored settings each time, so the menu shows the current state.
        popupMenu.getMenu().findItem(R.id.menu_loop).setChecked(LoopSettings.isLoopEnabled(this));
        popupMenu.getMenu().findItem(R.id.menu_auto_play).setChecked(PreferenceUtils.getBooleanWithDefault(this, "AUTO_PLAY", true));
        popupMenu.setOnMenuItemClickListener(this::onMenuItemClick);
        popupMenu.show();
    }

    /**
     * Returns true for every item, so each click counts as handled. Subtitle results come back
     * later through onSubtitleReady or onFileSelected.
     */
    boolean onMenuItemClick(MenuItem item) {
        String path = videoList.get(currentIndex).file_path;
        int id = item.getItemId();
        if (id == R.id.menu_subtitle_search) {
            new SubtitleSearchPresenter(this, path, this).showSearchDialog(videoList.get(currentIndex).file_name);
        } else if (id == R.id.menu_subtitle_file) {
            // The file picker opens in the folder that holds the current video.
            new SubtitleFilePicker(this, FensterHelper.getParentPath(path)).setFileSelectedListener(this).show();
        } else if (id == R.id.menu_loop) {
            LoopSettings.setLoopEnabled(this, !LoopSettings.isLoopEnabled(this));
            // The setting is saved first and then applied at once, so the running player picks up
            // the change.
            applyEndOfItemSettings();
        } else if (id == R.id.menu_auto_play) {
            PreferenceUtils.putBoolean(this, "AUTO_PLAY", !PreferenceUtils.getBooleanWithDefault(this, "AUTO_PLAY", true));
            applyEndOfItemSettings();
        } else if (id == R.id.menu_brightness) {
            SettingsDialogs.showBrightnessDialog(this, this, BrightnessHelper.getScreenBrightness(this));
        } else if (id == R.id.menu_playlist) {
            playlistView.setVisibility(playlistView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
        return true;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // The controller gets every playback state, and its progress timer starts once playback is
        // ready; onPause and onDestroy stop it.
        controller.setState(state);
        if (state == Player.STATE_READY) {
            controller.startProgressTimer();
        }
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        // Follows auto-advance, seeks and playlist taps alike, so next, previous and the saved
        // resume point use the right file.
        currentIndex = player.getCurrentWindowIndex();
        onItemChanged();
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        Toast.makeText(this, "Can't play this video", Toast.LENGTH_SHORT).show();
        // 7 marks the error for the controller, which then blocks the seek gesture
        controller.setState(7);
    }

    @Override
    public void onItemClick(int position) {
        // Positions outside the list are ignored; a valid tap starts that file from 0, and
        // onMediaItemTransition then updates the title.
        if (position >= 0 && position < videoList.size()) {
            player.seekTo(position, 0);
            player.setPlayWhenReady(true);
            playlistView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSubtitleReady(String path) {
        setSubtitle(path);
    }

    @Override
    public void onFileSelected(File file) {
        setSubtitle(file.getPath());
    }

    private void setSubtitle(String path) {
        subtitlePath = path;
        // The subtitle goes to the current file and replaces any earlier one, since only one index
        // is kept.
        subtitleIndex = currentIndex;
        // Subtitles are part of each MediaItem, so the whole list is rebuilt and prepared again at
        // the current position.
        loadPlaylist(player.getCurrentPosition());
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (!visible) {
            playlistView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStartTrackingTouch() {
        controller.hideController();
    }

    @Override
    public void onBrightnessChanged(int brightness) {
        // The dialog value is a percentage, raised to at least 1, so 0 becomes 0.01 and 50 becomes
        // 0.5.
        setWindowBrightness(Math.max(1, brightness) / 100f);
    }

    private void setWindowBrightness(float brightness) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Clamped to 0.01 to 1, keeping it positive because a negative screenBrightness tells the
        // window to follow the system setting; the clamped value is saved for the next onCreate.
        lp.screenBrightness = Math.min(1f, Math.max(0.01f, brightness));
        getWindow().setAttributes(lp);
        PreferenceUtils.putFloat(this, "SCREEN_BRIGHTNESS", lp.screenBrightness);
    }

    @Override
    public void onGestureTouch() {
        // Divided by 100 in the same way as the dialog's percentage, so the start value is on the
        // window's 0 to 1 scale.
        gestureStartBrightness = BrightnessHelper.getScreenBrightness(this) / 100f;
        playlistView.setVisibility(View.GONE);
    }

    /**
     * deltaY is the upward drag since the gesture started; a drag over the screen height spans the
     * whole range.
     */
    @Override
    public void changeBrightness(float deltaY) {
        // With a start of 0.4 and an upward drag of 540 px on a 1080 px screen, the result is 0.4
        // + 0.5 = 0.9; larger sums are clamped to 1.
        setWindowBrightness(gestureStartBrightness + deltaY / getResources().getDisplayMetrics().heightPixels);
    }

    @Override
    public void toggleOrientation() {
        // Requests the opposite of the current orientation as a fixed orientation, so rotating the
        // device no longer changes it afterwards.
        setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    @Override
    public void setCropMode(int mode) {
        // The mode is passed straight to PlayerView, so callers must use its resize mode
        // constants.
        playerView.setResizeMode(mode);
    }

    @Override
    public void toggleMute() {
        controller.toggleSilentMode();
    }

    @Override
    public void setSystemBarsVisibility(int visibility) {
        // Any value other than VISIBLE gives sticky immersive full screen, with the status and
        // navigation bars hidden.
        getWindow().getDecorView().setSystemUiVisibility(visibility == View.VISIBLE ? View.SYSTEM_UI_FLAG_VISIBLE
                : View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void setTopBarVisibility(int visibility) {
        topBar.setVisibility(visibility);
    }

    @Override
    public void openPopupPlayer() {
        // Without the overlay permission, the user is sent to the settings screen and this
        // activity stays open, so the popup needs another tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
            return;
        }
        // The list travels through ExoPlayerDataHolder, while the index, position, track choice
        // and subtitle travel as extras.
        ExoPlayerDataHolder.setVideoList(videoList);
        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction("com.shapps.ytube.action.playingweb");
        intent.putExtra("KEY_SEEK_POSITION", player.getCurrentPosition());
        intent.putExtra("KEY_CURRENT_VIDEO_INDEX", currentIndex);
        intent.putExtra("TRACK_PARAMS", trackSelector.getParameters());
        intent.putExtra("SUBTITLE_VIDEO_INDEX", subtitleIndex);
        intent.putExtra("SUBTITLE_FILE_PATH", subtitlePath);
        FensterHelper.startServiceCompat(this, intent);
        finish();
    }

    @Override
    public void playInBackground() {
        ExoPlayerDataHolder.setVideoList(videoList);
        Intent intent = new Intent(this, BackgroundPlayService.class);
        intent.setAction("action_play");
        // Unlike the popup hand-off, no subtitle extras are sent; the index and position use the
        // keys that startPlayback reads when COMMING_FROM is true.
        intent.putExtra("YOUTUBE_TYPE", ItemType.YOUTUBE_MEDIA_TYPE_PLAYLIST);
        intent.putExtra("CURRENTPOSTION", currentIndex);
        intent.putExtra("CURRENTDURATION", player.getCurrentPosition());
        intent.putExtra("TRACK_PARAMS", trackSelector.getParameters());
        FensterHelper.startServiceCompat(this, intent);
        finish();
    }

    @Override
    public void setRepeatMode(int repeatMode) {
        // Overrides the loop setting until applyEndOfItemSettings runs again, from a menu toggle
        // or a new intent.
        player.setRepeatMode(repeatMode);
    }

    @Override
    public void playNext() {
        // There is no wrap-around; on the last of three files, at index 2, nothing happens.
        if (currentIndex + 1 < videoList.size()) {
            player.seekTo(currentIndex + 1, 0);
        }
    }

    @Override
    public void playPrevious() {
        if (currentIndex > 0) {
            player.seekTo(currentIndex - 1, 0);
        }
    }

    @Override
    public void stop() {
        player.stop();
    }

    @Override
    public void play() {
        player.setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        player.setPlayWhenReady(false);
    }

    @Override
    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    @Override
    public void setPlaybackSpeed(int percent) {
        // Speed is forwarded to the controller rather than set on the player here.
        controller.onPlaybackSpeedChanged(percent);
    }

    @Override
    public void seekTo(int position) {
        // The int is widened to long and taken as milliseconds within the current file.
        player.seekTo(position);
    }

    @Override
    public void hideControls() {
        controller.hideController();
    }

    @Override
    public void showControls() {
        controller.showControllerDefault();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The check covers the case where startPlayback found no list and finished the activity
        // early.
        if (videoList != null && !videoList.isEmpty()) {
            long position = player.getCurrentPosition();
            VideoFileInfo item = videoList.get(currentIndex);
            // The position is saved to MyApplication, to the item itself and through
            // FensterHelper.
            MyApplication.setResumePosition(this, position, item.row_ID);
            item.lastPlayedDuration = position;
            FensterHelper.saveLastPlayed(videoList, currentIndex, position);
        }
        player.setPlayWhenReady(false);
        controller.stopProgressTimer();
        // Open controller dialogs are dismissed so none is left showing when the user returns.
        controller.dismissSeekDialog();
        controller.dismissVolumeDialog();
        controller.dismissPreviewDialog();
    }

    @Override
    public void onBackPressed() {
        // The toolbar's back button also comes through here, so a caller that started this
        // activity for a result gets RESULT_OK either way.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        controller.stopProgressTimer();
        player.release();
        // Silent mode is switched off again only if VolumeHelper reports it on, so the device is
        // not left muted after the player closes.
        if (VolumeHelper.isMuted) {
            VolumeHelper.setSilentMode(getApplicationContext(), false);
        }
        super.onDestroy();
    }
}
