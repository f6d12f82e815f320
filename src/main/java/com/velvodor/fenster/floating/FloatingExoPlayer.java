/*
 * Wraps one ExoPlayer in a PlayerView with no controls, and plays a queue of local video files as
 * one concatenated playlist. The view and the player are static, so each new instance releases the
 * player of the instance before it and takes over the shared slot. Callers use getPlayerView to
 * place the view. They must call addListener before loadPlaylist, because addListener builds the
 * data source factory that loadPlaylist gives to each media source. loadPlaylist turns file paths
 * into media sources, seeks to the requested item and position, and prepares the player with
 * play-when-ready set.
 */
package com.velvodor.fenster.floating;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.velvodor.fenster.R;
import com.velvodor.fenster.activity.MyApplication;
import com.velvodor.fenster.model.VideoFileInfo;

import java.util.ArrayList;
import java.util.List;

public class FloatingExoPlayer implements  FloatingPlayer{
    /**
     * Shared by all instances: each constructor call replaces it, and stop reaches the player
     * through it.
     */
    private static PlayerView floatingView;
    private static ExoPlayer player;
    Context context;
    DataSource.Factory dataSourceFactory;

    private int playIndex;

    public FloatingExoPlayer(Context context, DefaultTrackSelector.Parameters paramaters) {
        // Inflated without a parent and with the playback controls hidden, so the view shows only
        // video.
        floatingView =  (PlayerView) LayoutInflater.from(context).inflate(R.layout.floating_exoplayer_view, null, false);
        floatingView.setUseController(false);
        // The player this one replaces is released first.
        if (player != null) {
            player.release();
        }
        // A null parameter set leaves the track selector at its defaults.
        player = createPlayer(paramaters);
        floatingView.setPlayer(player);
        this.context = context;
    }

    public static SimpleExoPlayer createPlayer(DefaultTrackSelector.Parameters paramaters) {
        DefaultTrackSelector trackSelector;
        new Handler();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // Both the track selector and the player are built with the application context, not with
        // the caller's context.
        trackSelector = new DefaultTrackSelector(MyApplication.getAppContext(), new AdaptiveTrackSelection.Factory());
        if (paramaters != null) {
            trackSelector.setParameters(paramaters);
        }
        return new SimpleExoPlayer.Builder(MyApplication.getAppContext()).setTrackSelector(trackSelector).build();
    }

    @Override
    public void addListener(Player.EventListener eventListener) {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // The factory is created here, not in the constructor, and loadPlaylist reads it, so this
        // call has to come first.
        dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, "exoplayer_rox_agent"));
        player.addListener(eventListener);
    }

    @Override
    public PlayerView getPlayerView() {
        return floatingView;
    }

    @Override
    public void stop() {
        floatingView.getPlayer().stop();
    }

    @Override
    public void loadPlaylist(final int playIndex, final long playPosition, List<VideoFileInfo> video_list) {
        // A null list is reported to Crashlytics and nothing is loaded. An empty list goes on and
        // returns at the size check below.
        if (video_list == null) {
            Crashlytics.logException(new Throwable("Video List is Empty in Foating Player"));
            return;
        }

        List<MediaSource> mediaSourceList = new ArrayList<>();
        for (int i = 0; i < video_list.size(); i++) {
            String uri = "";
            try {
                // Percent-encodes the path; if encoding throws, the raw path is used instead.
                uri = Uri.encode(video_list.get(i).file_path);
            } catch (Exception e) {
                uri = video_list.get(i).file_path;

            }
            // Entries whose path is empty are skipped, so the playlist index of any later entry no
            // longer matches its index in video_list.
            if (!TextUtils.isEmpty(uri)) {
                MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(Uri.parse(uri)));
                if (mediaSource != null) {
                    mediaSourceList.add(mediaSource);
                }
            }
        }

        if (mediaSourceList == null || mediaSourceList.size() <= 0 || FloatingExoPlayer.player == null) {
            return;
        }
        boolean haveStartPosition;

        // update playlist
        final ConcatenatingMediaSource concatenatingMediaSource = new ConcatenatingMediaSource(mediaSourceList.toArray(new MediaSource[mediaSourceList.size()]));

        // Playback starts as soon as the playlist is prepared.
        player.setPlayWhenReady(true);
        this.playIndex = playIndex;

        // C.INDEX_UNSET means no start item: no seek is done, and prepare resets to the default
        // position. For example, playIndex 2 with playPosition 5000 seeks to item 2 at 5000 ms,
        // and prepare is told not to reset, which keeps that seek.
        haveStartPosition = this.playIndex != C.INDEX_UNSET;
        if (haveStartPosition) {
            player.seekTo(playIndex, playPosition);
        }

        if (concatenatingMediaSource != null) {
            player.prepare(concatenatingMediaSource, !haveStartPosition, false);
        }
    }
}
