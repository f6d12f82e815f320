/*
 * Plays the audio of local video files in a foreground service with a MediaPlayer, steered by
 * start intents whose action strings are mapped onto MediaSession transport controls. Control runs
 * onStartCommand, then handleAction, then the media controller, then the session callback, which
 * changes playback and rebuilds the notification; the notification buttons send the same action
 * intents back to this service. The playlist and start point arrive with "action_play", and
 * currentPosition is kept current by a 50 ms polling runnable and seek callbacks so the
 * notification can hand it back to ExoVideoPlayerActivity.
 */
package com.velvodor.fenster.services;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.RatingCompat;
import android.support.v4.media.app.NotificationCompat.MediaStyle;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v7.graphics.Palette;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.velvodor.fenster.R;
import com.velvodor.fenster.exoplayer.ExoVideoPlayerActivity;
import com.velvodor.fenster.helper.ExoPlayerDataHolder;
import com.velvodor.fenster.model.VideoFileInfo;
import com.velvodor.fenster.prefrences.LoopSettings;
import com.ixrovel.themelibrary.ThemeUtils;

import java.io.IOException;
import java.util.List;

public class BackgroundPlayService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

    /**
     * Created in onCreate and set to null by releasePlayer or onDestroy, so later calls must check
     * it before use.
     */
    private MediaPlayer mediaPlayer;
    private VideoFileInfo currentVideo;
    /**
     * Assigned only in playFromIntent for the playlist type and null before that, which the skip
     * handlers and playNext guard against.
     */
    private List<VideoFileInfo> playlist;
    private boolean isBound = false;
    private boolean isCompleted = false;
    /**
     * Position of the playing item in playlist; playNext and playPrevious wrap it around at either
     * end.
     */
    private int currentIndex = 0;
    private MediaSessionCompat mediaSession;
    private MediaControllerCompat mediaController;
    private NotificationCompat.Builder notificationBuilder = null;
    /**
     * Taken from the start intent and passed unchanged into the notification's content intent so
     * the player activity gets its track selection back.
     */
    private DefaultTrackSelector.Parameters mTrackSelectionParameters;
    private boolean isBusy = false;

    private NotificationChannel notificationChannel;

    /**
     * Chooses how completion and skipping behave; it starts as NONE and playFromIntent sets it to
     * PLAYLIST.
     */
    private ItemType playbackType = ItemType.YOUTUBE_MEDIA_NONE;
    /**
     * Playback offset in milliseconds, used as the start point in playVideoInBackground and
     * reported in the notification's content intent.
     */
    private long currentPosition = 0;

    private Target<Bitmap> artworkTarget = new SimpleTarget<Bitmap>() {
        @Override
        public void onResourceReady(@android.support.annotation.NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            Bitmap icon = resource == null
                    ? BitmapFactory.decodeResource(getResources(), R.drawable.app_icon)
                    : resource;
            updateNotificationArtwork(icon);
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
            updateNotificationArtwork(icon);
            super.onLoadFailed(errorDrawable);
        }
    };

    /**
     * Records the position after a seek, so the value is right even while progressRunnable is not
     * posted, for example while paused.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        currentPosition = mp.getCurrentPosition();
    }

    /**
     * The channel has to exist before the first startForeground call, and initMediaSession has to
     * run after the player exists because it sets the player's wake mode.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        createNotificationChannel();
        //Create the media player
        mediaPlayer = new MediaPlayer();
        //Set Listeners
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnPreparedListener(this);

        //Init media session
        initMediaSession();
    }

    /**
     * Returning null means no client gets a binder interface; the service is driven only through
     * start intents.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        isBound = true;
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
        isBound = true;
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * With START_STICKY the system may recreate the service after killing it and pass a null
     * intent, which is skipped here.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            handleAction(intent);
        }
        return START_STICKY;
    }

    /**
     * Actions are compared without regard to case and sent through the media controller, so the
     * session callback does the work; unknown actions are ignored. For action_play the intent's
     * playlist is loaded first, then play fires, and onPlay shows the notification.
     */
    private void handleAction(Intent intent) {

        if (intent == null || intent.getAction() == null) return;
        String action = intent.getAction();

        if (action.equalsIgnoreCase("action_play")) {
            playFromIntent(intent);
            mediaController.getTransportControls().play();
        } else if (action.equalsIgnoreCase("action_pause")) {
            mediaController.getTransportControls().pause();
        } else if (action.equalsIgnoreCase("action_previous")) {
            mediaController.getTransportControls().skipToPrevious();
        } else if (action.equalsIgnoreCase("action_next")) {
            mediaController.getTransportControls().skipToNext();
        } else if (action.equalsIgnoreCase("action_stop")) {
            mediaController.getTransportControls().stop();
        }
    }

    /**
     * A missing YOUTUBE_TYPE extra means NONE, which restarts the current player. For PLAYLIST the
     * index and start offset come from extras, so CURRENTPOSTION 2 and CURRENTDURATION 15000 with
     * a five-item list start item 2 at 15 seconds.
     */
    private void playFromIntent(Intent intent) {

        ItemType type = ItemType.YOUTUBE_MEDIA_NONE;

        if (intent.getSerializableExtra("YOUTUBE_TYPE") != null) {
            type = (ItemType) intent.getSerializableExtra("YOUTUBE_TYPE");
        }
        switch (type) {

            case YOUTUBE_MEDIA_NONE:
                mediaPlayer.start();
                // A zero delay starts position polling right away.
                handler.postDelayed(progressRunnable, 0);
                break;
                case YOUTUBE_MEDIA_TYPE_PLAYLIST:

                playbackType = ItemType.YOUTUBE_MEDIA_TYPE_PLAYLIST;
                currentIndex = intent.getIntExtra("CURRENTPOSTION", 0);
                currentPosition = intent.getLongExtra("CURRENTDURATION", 0);
                mTrackSelectionParameters = intent.getParcelableExtra("TRACK_PARAMS");

               this.playlist = ExoPlayerDataHolder.getVideoList();
                // The index is checked against the list size so a stale index from the activity
                // does not throw.
                if (playlist != null && playlist.size() > 0 && currentIndex < playlist.size()) {
                    currentVideo = playlist.get(currentIndex);
                    playCurrentItem();
                }

                break;
            default:
                Log.d("PlayerController", "Unknown command");
        }
    }

    /**
     * The loop setting is checked first. With repeat on, start() after completion plays the same
     * item again from its beginning. With repeat off, a playlist moves on and the notification is
     * rebuilt with a Pause button; otherwise playback just ends.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

        boolean isRepeatEnabled = LoopSettings.isLoopEnabled(getApplicationContext());
        if (playbackType == ItemType.YOUTUBE_MEDIA_TYPE_PLAYLIST && !isRepeatEnabled) {
            if (playlist != null) {
                playNext();
                showForegroundNotification(createNotificationAction(R.drawable.ic_pause_white_36dp, "Pause", "action_pause"));
            }
        } else if (isRepeatEnabled) {
            resumePlayback();
        }

    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        isBusy = false;
        onPrepareComplete();
    }

    /**
     * The channel id has to match the one given to the builder and to setChannelId in
     * showForegroundNotification. Sound, lights, vibration and badge are turned off so each
     * rebuild of the notification stays quiet.
     */
    private void createNotificationChannel() {

        if (ThemeUtils.isOreoOrLater()) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationChannel = new NotificationChannel("Play In Background", "Asd Media Player Hd", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableVibration(false);
                notificationChannel.setSound(null, null);
                notificationChannel.enableLights(false);
                notificationChannel.enableVibration(false);
                notificationChannel.setShowBadge(false);
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
    }

    /**
     * The player may already be null after onStop released it; the session is released in every
     * case.
     */
    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mediaSession.release();
        super.onDestroy();
    }

    /**
     * Resets the player, loads the current item's file path, prepares synchronously on the calling
     * thread, then seeks to currentPosition and starts. reset has to come first because
     * setDataSource is only allowed in the Idle state, and seekTo needs the prepared state. The
     * caller must have a non-null playlist and an in-range currentIndex.
     */
    public void playVideoInBackground() {
        try {
            if (mediaPlayer != null) {
                currentVideo = playlist.get(currentIndex);
                mediaPlayer.reset();
                mediaPlayer.setDataSource(currentVideo.file_path);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepare();
                // The int cast holds millisecond offsets up to Integer.MAX_VALUE, about 24.8 days.
                mediaPlayer.seekTo((int) currentPosition);
                mediaPlayer.start();
                handler.postDelayed(progressRunnable, 0);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Crashlytics.logException(new Throwable("io exception playVideoInBackground ", e));
        } catch (IllegalStateException e) {
            Crashlytics.logException(new Throwable("playVideoInBackground ", e));
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onPrepareComplete() {
    }

    /**
     * Moves forward with wrap-around: on a three-item list, index 2 goes to 0 and index 0 goes to
     * 1. currentPosition is reset so the new item starts at its beginning; the VIDEO branch
     * restarts the current item instead.
     */
    private void playNext() {
        if (playbackType == ItemType.YOUTUBE_MEDIA_TYPE_VIDEO) {
            seekTo(0);
            resumePlayback();
        } else if (playlist != null) {

            if (playlist != null && playlist.size() > currentIndex + 1) {
                currentIndex++;
            } else {
                currentIndex = 0;
            }

            // After the wrap this fails only for an empty list, where index 0 is not below size 0,
            // and that case is logged.
            if (playlist != null && currentIndex < playlist.size()) {
                currentVideo = playlist.get(currentIndex);
                currentPosition = 0;
                playCurrentItem();
            } else {
                Crashlytics.logException(new Throwable("Background service Index issue"));
            }

        }

    }

    /**
     * Moves backward with wrap-around, so index 0 on a four-item list goes to 3. playlist must not
     * be null; onSkipToPrevious checks that before calling.
     */
    private void playPrevious() {

        if (playbackType == ItemType.YOUTUBE_MEDIA_TYPE_VIDEO) {
            resumePlayback();
        } else {

            if (currentIndex - 1 >= 0) {
                currentIndex--;
            } else {
                currentIndex = playlist.size() - 1;
            }

            currentPosition = 0;
            playCurrentItem();
        }
    }


    /**
     * Skips null entries and out-of-range indexes before loading, so a bad index does nothing
     * instead of throwing.
     */
    private void playCurrentItem() {
        if (playlist != null && currentIndex < playlist.size() && playlist.get(currentIndex) != null) {
            isBound = true;
            currentVideo = playlist.get(currentIndex);
            playVideoInBackground();
        }
    }

    /**
     * Removing the callbacks stops polling, so currentPosition keeps the paused spot.
     */
    private void pausePlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            if (handler != null && progressRunnable != null) {
                handler.removeCallbacks(progressRunnable);
            }
        }
    }

    /**
     * Polling is posted again even when the player is null; the runnable then removes itself on
     * its first tick.
     */
    private void resumePlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (handler != null && progressRunnable != null) {
            handler.postDelayed(progressRunnable, 0);
        }
    }

    private void seekTo(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    /**
     * Setting the field to null makes the null checks elsewhere skip the released player, and
     * progressRunnable stops itself on its next tick.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Created when the service is constructed on the main thread, so polling runs on the same
     * thread as the player calls.
     */
    private Handler handler = new Handler();
    // Polls the player every 50 ms to remember the current playback position
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                currentPosition = mediaPlayer.getCurrentPosition();
                handler.postDelayed(this, 50);
            } else {
                handler.removeCallbacks(progressRunnable);
            }
        }
    };

    /**
     * Rebuilds the whole notification on each call and keeps the service in the foreground; the
     * action argument fills the middle slot, Play or Pause to match the state. Tapping reopens
     * ExoVideoPlayerActivity with the current index, position and track parameters, and dismissing
     * sends action_stop. Any failure is logged, not thrown.
     */
    private void showForegroundNotification(NotificationCompat.Action action) {

        //Intent Initialisation
        try {
            Intent intent = new Intent(getApplicationContext(), BackgroundPlayService.class);
            intent.setAction("action_stop");
            // Request code 1 is shared with the button intents, but PendingIntents whose actions
            // differ are still distinct.
            PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, 0);
            MediaStyle mediaStyle = new MediaStyle();

            if (ThemeUtils.isPreLollipop()) {
                mediaStyle.setShowCancelButton(true).setCancelButtonIntent(pendingIntent);
            }

            Intent notificationIntent = new Intent(this, ExoVideoPlayerActivity.class);
            notificationIntent.putExtra("COMMING_FROM", true);
            notificationIntent.putExtra("CURRENTDURATION", currentPosition);
            notificationIntent.putExtra("CURRENTPOSTION", currentIndex);
            notificationIntent.putExtra("TRACK_PARAMS", mTrackSelectionParameters);

            // FLAG_UPDATE_CURRENT replaces the extras, so each rebuild carries the latest position
            // and index.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder = new NotificationCompat.Builder(this, "Play In Background");
            notificationBuilder.setSmallIcon(getSmallIconRes(notificationBuilder));
            notificationBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            if (currentVideo != null) {
                notificationBuilder.setContentTitle(currentVideo.file_name);
                notificationBuilder.setContentInfo(currentVideo.getStringSizeLengthFile());
                notificationBuilder.setSubText(currentVideo.getFile_duration());
            }
            notificationBuilder.setShowWhen(false);
            notificationBuilder.setContentIntent(contentIntent);
            notificationBuilder.setDeleteIntent(pendingIntent);

            notificationBuilder.setOngoing(false);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSound(null, 0);
            if (ThemeUtils.isLollipopOrLater() && !ThemeUtils.isHuaweiDevice()) {
                notificationBuilder.setStyle(mediaStyle);
                notificationBuilder.setVibrate(null);
            }
            // Glide loads a bitmap from the file path in the background; when it is ready,
            // updateNotificationArtwork posts the notification again with the image.
            if (currentVideo != null && currentVideo.file_path!=null && !currentVideo.file_path.isEmpty()) {
                RequestOptions requestOptions = new RequestOptions();
                Glide.with(getApplicationContext()).asBitmap()
                        .load(currentVideo.file_path)
                        .apply(requestOptions)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap>transition) {
                                if (resource != null && resource.getWidth() > 0) {
                                    updateNotificationArtwork(resource);
                                }
                            }
                        });
            }
            // The action order is Stop, Previous, the play/pause action, Next, so compact view
            // indexes 0, 1 and 2 show Stop, Previous and play/pause.
            notificationBuilder.addAction(createNotificationAction(R.drawable.ic_cancel_white, "Stop", "action_stop"));

            notificationBuilder.addAction(createNotificationAction(R.drawable.ic_skip_previous_white_36dp, "Previous", "action_previous"));
            notificationBuilder.addAction(action);
            notificationBuilder.addAction(createNotificationAction(R.drawable.ic_skip_next_white_36dp, "Next", "action_next"));
            notificationBuilder.setChannelId("Play In Background");
            mediaStyle.setShowActionsInCompactView(0, 1, 2);
            // Posts under NOTIFICATION_ID; updateNotificationArtwork later notifies the same id to
            // replace this notification in place.
            startForeground(NotificationConstants.NOTIFICATION_ID, notificationBuilder.build());
        } catch (Exception e) {
            Crashlytics.logException(new Throwable("issue  in creating notification in BG Service", e));
        }
    }

    /**
     * From Lollipop on, a separate notification icon resource is used; older versions use the app
     * icon.
     */
    private int getSmallIconRes(NotificationCompat.Builder builder) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return R.drawable.app_icon_noti;
        } else {
            return R.drawable.app_icon;
        }
    }

    /**
     * Needs the builder created by showForegroundNotification. It tints with the image's vibrant
     * Palette swatch, falling back to a fixed color when there is none, turns on colorizing on
     * Oreo and later, and posts again under the same id.
     */
    private void updateNotificationArtwork(Bitmap icon) {

        try {
            if (icon != null) {
                notificationBuilder.setLargeIcon(icon);
                Palette p;
                p = Palette.from(icon).generate();

                notificationBuilder.setColor(p.getVibrantColor(Color.parseColor("#403f4d")));
            } else {
                notificationBuilder.setColor(ContextCompat.getColor(this, R.color.material_gray_900));
            }
            if (ThemeUtils.isOreoOrLater()) {
                notificationBuilder.setColorized(true);
            }
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.notify(NotificationConstants.NOTIFICATION_ID, notificationBuilder.build());
        }catch (IllegalArgumentException exception){
            Crashlytics.logException(new Throwable("Fixed in 116 and above",exception));
        }
    }

    /**
     * Each button is a start intent for this service carrying the given action, which comes back
     * through onStartCommand and handleAction.
     */
    private NotificationCompat.Action createNotificationAction(int resId, String title, String command) {
        Intent intent = new Intent(getApplicationContext(), BackgroundPlayService.class);
        intent.setAction(command);
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1, intent, 0);
        return new NotificationCompat.Action.Builder(resId, title, pendingIntent).build();
    }

    /**
     * Runs when the app's task is swiped away and only cancels the notification with id 1.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(1);
    }

    /**
     * The partial wake lock keeps the CPU running for playback with the screen off. The controller
     * is built on this session's own token, so the transport calls in handleAction land in the
     * callback below.
     */
    private void initMediaSession() {
        mediaPlayer.setWakeMode(
                getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        PendingIntent mediaButtonPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(Intent.ACTION_MEDIA_BUTTON), PendingIntent.FLAG_UPDATE_CURRENT);

        mediaSession = new MediaSessionCompat(getApplicationContext(), "simple player session", null, mediaButtonPendingIntent);
        try {
            mediaController = new MediaControllerCompat(getApplicationContext(), mediaSession.getSessionToken());
            mediaSession.setCallback(new MediaSessionCompat.Callback() {
                @Override
                public void onPlay() {
                    super.onPlay();
                    showForegroundNotification(createNotificationAction(R.drawable.ic_pause_white_36dp, "Pause", "action_pause"));
                }

                @Override
                public void onRemoveQueueItem(MediaDescriptionCompat description) {
                    super.onRemoveQueueItem(description);

                }


                @Override
                public void onSetRepeatMode(int repeatMode) {
                    super.onSetRepeatMode(repeatMode);

                }

                @Override
                public void onPause() {
                    super.onPause();
                    pausePlayback();
                    showForegroundNotification(createNotificationAction(R.drawable.ic_play_arrow_white_36dp, "Play", "action_play"));

                }

                @Override
                public void onSkipToNext() {
                    super.onSkipToNext();
                    // Skips the track change while isBusy is set, but the notification is still
                    // rebuilt.
                    if (!isBusy) {
                        playNext();
                    }
                    showForegroundNotification(createNotificationAction(R.drawable.ic_pause_white_36dp, "Pause", "action_pause"));

                }

                @Override
                public void onSkipToPrevious() {
                    super.onSkipToPrevious();
                    if (!isBusy && playlist != null) {
                        playPrevious();
                    }
                    showForegroundNotification(createNotificationAction(R.drawable.ic_pause_white_36dp, "Pause", "action_pause"));

                }


                // Releases the player, cancels the notification and stops this service, which
                // leads to onDestroy.
                @Override
                public void onStop() {
                    super.onStop();
                    releasePlayer();

                    try {
                        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.cancel(NotificationConstants.NOTIFICATION_ID);
                        Intent i = new Intent(getApplicationContext(), com.velvodor.fenster.services.BackgroundPlayService.class);
                        stopService(i);
                    } catch (Exception e) {
                        Crashlytics.logException(new Throwable("Getting issue in Video Notification", e));
                    }
                }

                @Override
                public void onSetRating(RatingCompat rating) {
                    super.onSetRating(rating);

                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
