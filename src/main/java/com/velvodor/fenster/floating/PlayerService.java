/*
 * Runs a floating video player as a started service. A play action builds an overlay window
 * through WindowManager, fills it with a PlayerView from FloatingPlayerFactory, loads the shared
 * playlist at the given index and position, and goes to the foreground on Android O and up. The
 * window starts in the bottom-right corner once its first layout has measured it. It can be
 * dragged within the screen, toggles its controls on a tap, and grows to 1.5 times its measured
 * size and back. A PlayerHandler hides the controls five seconds after they appear, but only while
 * playback is set to play. Closing the window, opening the full-screen activity or sending the
 * stop action all end the service, and onDestroy records the playlist index and position through
 * FensterHelper before it removes the window.
 */
package com.velvodor.fenster.floating;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.velvodor.fenster.R;
import com.velvodor.fenster.exoplayer.ExoVideoPlayerActivity;
import com.velvodor.fenster.helper.ExoPlayerDataHolder;
import com.velvodor.fenster.helper.FensterHelper;
import com.velvodor.fenster.helper.VolumeHelper;
import com.velvodor.fenster.model.VideoFileInfo;
import com.ixrovel.themelibrary.LogUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class PlayerService extends Service implements View.OnClickListener, Player.EventListener {

    /**
     * What code of the only message the handler acts on: showing the controls queues it, and
     * handling it either hides them or queues it again.
     */
    private final static int MSG_FADE_OUT_CONTROLS = 3;
    private View.OnTouchListener touchListener;
    private LinearLayout controlsLayout;
    private RelativeLayout topControls;
    private ImageView playPauseButton;
    private TextView titleView;
    private ImageView closeButton;
    private ImageView volumeButton;
    private ImageView fullscreenToggleButton;
    private List<VideoFileInfo> videoFiles;
    /**
     * isDraggable turns false once hideWindow has parked the window. controllerEnabled sends
     * control visibility to the PlayerView's own controller while the window is enlarged, and
     * isEnlarged picks the width the drag handler clamps against.
     */
    boolean isDestroyed = true, isDraggable = true, controllerEnabled = false, isEnlarged = false;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is used only through onStartCommand and returns no binder.
        return null;
    }
    Context appContext;
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onCreate() {
        appContext = getApplicationContext();
        super.onCreate();
        // From Android O, app overlay windows must use TYPE_APPLICATION_OVERLAY, and earlier
        // versions use TYPE_PHONE. windowType has to be set here before initLayoutParams and
        // hideWindow read it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            windowType = WindowManager.LayoutParams.TYPE_PHONE;
        }

    }

    private void startForegroundNotification() {
        // The channel and the foreground start happen only on Android O and up; on older versions
        // the service runs without this notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            String CHANNEL_ID = "Asd rocks player";
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID,
                    "Demo video floating player window", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                    // Creating a channel whose ID already exists reuses that channel, so repeated
                    // play actions do not add more.
                    mNotificationManager.createNotificationChannel(mChannel);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
            mBuilder.setContentTitle("Demo video player")
                    .setContentText("Playing video in floating window.");
            mBuilder.setSmallIcon(getNotificationIcon(getApplicationContext(), mBuilder));
            mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

            // Notification ID 1 is used every time, so a repeated play action updates the same
            // notification.
            startForeground(1, mBuilder.build());
        }
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // One handler for the service's life, so onDestroy can drop its queued fade.
        if (handler == null) {
            handler = new PlayerHandler(this);
        }
        // getAction is compared directly, so the intent must carry an action. Any action other
        // than these two does nothing beyond creating the handler.
        if (intent.getAction().equals("com.shapps.ytube.action.playingweb")) {
            LogUtils.log("Service ", "Started!");
            // A window already showing is replaced by the new one.
            if (floatingRoot != null) {
                // floatingRoot is set only by an earlier startPlayer call, which also set
                // windowManager, so the manager is available here.
                windowManager.removeView(floatingRoot);
            }
            startPlayer(intent);
            startForegroundNotification();
        } else if (intent.getAction().equals("com.shapps.ytube.action.stopplayingweb")) {
            LogUtils.log("Trying To Destroy ", "...");
            stopForeground(true);
            // Stopping leads to onDestroy, which saves the position and removes the window.
            stopSelf();
            stopService(new Intent(this, PlayerService.class));

        }
        // If the system kills the service, it is not recreated until another start intent arrives.
        return START_NOT_STICKY;
    }

    /**
     * Static, holding a weak reference, so delayed messages waiting in the queue do not keep the
     * service object alive.
     */
    private static final class PlayerHandler extends Handler {

        WeakReference<PlayerService> serviceRef;

        PlayerHandler(PlayerService service) {
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            // The service may already be collected when a delayed message runs; the message is
            // then dropped.
            if (serviceRef.get() == null) {
                return;
            }

            switch (msg.what) {
                case MSG_FADE_OUT_CONTROLS:
                    // Controls fade only while the player plays when ready. Otherwise the fade is
                    // retried every 5 seconds until it does.
                    if (serviceRef.get().playerView.getPlayer().getPlayWhenReady()) {
                        serviceRef.get().setControlsVisible(false);
                    } else {
                        // The message being handled is already off the queue, and removeMessages
                        // clears any other pending fade, so only one retry waits.
                        Message m = obtainMessage(MSG_FADE_OUT_CONTROLS);
                        removeMessages(MSG_FADE_OUT_CONTROLS);
                        sendMessageDelayed(m, 5000);
                    }
                    break;
            }
        }
    }

    /**
     * Created in the first onStartCommand and shared by showing, retrying and cancelling the fade.
     */
    private PlayerHandler handler;
    WindowManager windowManager;
    LinearLayout webPlayerContainer;

    /**
     * playerFrame holds the title, close and size buttons; videoContainer receives the PlayerView.
     */
    RelativeLayout playerFrame, videoContainer;
    LinearLayout floatingRoot;
    FloatingPlayer playerController;
    private PlayerView playerView;
    int statusBarHeight, screenWidth, screenHeight,windowType;
    /**
     * windowParams positions and sizes the floating window, and drags and the size toggle change
     * its x, y, width and height. fullscreenParams (MATCH_PARENT) only places the PlayerView
     * inside videoContainer.
     */
    WindowManager.LayoutParams windowParams;
    WindowManager.LayoutParams fullscreenParams;
    /**
     * Present window size, used to keep the window on screen while dragging and after rotation.
     */
    int currentWidth;
    int currentHeight;
    /**
     * defaultWidth and floatingHeight hold the size measured at first layout, which is the base
     * for the 1.5x enlargement.
     */
    int defaultWidth, lastRotation, currentIndex,floatingHeight;
    /**
     * Playback position in milliseconds, or C.TIME_UNSET when the current item cannot seek.
     */
    private long seekPosition;
    ImageView fullscreenButton;
    private DefaultTrackSelector.Parameters trackParams;
    private boolean controlsVisible = true;
    private String subtitlePath;
    /**
     * Playlist index the subtitle file belongs to; it is -100 when the intent gives none, which
     * never matches a playlist index.
     */
    private int subtitleIndex;

    private void startPlayer(final Intent intent) {

        final Bundle extras = intent.getExtras();
        if (extras != null) {
            // Bundle getters return 0 for missing keys, so a missing position or index starts the
            // first item from the beginning.
            seekPosition = extras.getLong("KEY_SEEK_POSITION");
            // The playlist comes from the shared ExoPlayerDataHolder, not from the intent.
            videoFiles = ExoPlayerDataHolder.getVideoList();
            currentIndex = extras.getInt("KEY_CURRENT_VIDEO_INDEX");
            trackParams = extras.getParcelable("TRACK_PARAMS");
            subtitleIndex = intent.getIntExtra("SUBTITLE_VIDEO_INDEX",-100);
            // The subtitle path is kept only when it belongs to the video that plays first.
            if(subtitleIndex == currentIndex)
            subtitlePath = intent.getStringExtra("SUBTITLE_FILE_PATH");

        }
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        Point size = new Point();
        defaultDisplay.getSize(size);
        statusBarHeight = FensterHelper.getStatusBarHeight(this);
        screenWidth = size.x;
        // Usable height below the status bar, which all vertical clamping uses: a 1920 px display
        // with a 63 px status bar gives 1857.
        screenHeight = size.y - statusBarHeight;
        // Depends on windowType, which onCreate sets.
        initLayoutParams();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        floatingRoot = (LinearLayout) inflater.inflate(R.layout.floating_player_webview, null, false);
        videoContainer = floatingRoot.findViewById(R.id.view_to_hide);
        topControls = floatingRoot.findViewById(R.id.ll_top_btn_container);
        controlsLayout = floatingRoot.findViewById(R.id.player_controls);
        playerFrame = floatingRoot.findViewById(R.id.web_player_frame);
        titleView = playerFrame.findViewById(R.id.tv_title);
        // titleView must be found before this call, which writes the current file name into it.
        updateTitle();
        closeButton = playerFrame.findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        fullscreenToggleButton = playerFrame.findViewById(R.id.iv_fullscreen);
        fullscreenToggleButton.setOnClickListener(this);
        webPlayerContainer = floatingRoot.findViewById(R.id.web_player_ll);
        // Passes the track selection parameters from the intent, which are null when the intent
        // had none.
        playerController = FloatingPlayerFactory.create(this, trackParams);
        // Registers this service for player events, so onTracksChanged can keep the title in sync.
        playerController.addListener(this);

        playerView = playerController.getPlayerView();
        // A view can have only one parent, so the PlayerView is detached from any earlier
        // container; addView would throw otherwise.
        if(playerView.getParent() !=null) {
            ((ViewGroup)playerView.getParent()).removeView(playerView);
        }

         videoContainer.addView(playerView, fullscreenParams);
        LogUtils.log("Starting ","Playlist!!!");
        playerController.loadPlaylist(currentIndex, seekPosition, videoFiles);
        // With TOP|LEFT gravity, x and y are the offsets of the window's top-left corner from the
        // screen's top-left corner.
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowManager.addView(floatingRoot, windowParams);
        // The window's size is known only after its first layout, so placement waits for that
        // layout.
        floatingRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first call, so later layouts do not move the window back to the
                // corner.
                floatingRoot.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                currentWidth =floatingRoot.getMeasuredWidth();

                defaultWidth = currentWidth;

                currentHeight = floatingRoot.getMeasuredHeight();

                floatingHeight = currentHeight;

                // Bottom-right corner: on a 1080 x 1857 area, a 600 x 340 window gets x = 480 and
                // y = 1517.
                windowParams.x = screenWidth - currentWidth;
                windowParams.y = screenHeight - currentHeight;
                updateLayout(windowParams);
            }
        });
        fullscreenButton = floatingRoot.findViewById(R.id.fullscreen);
        volumeButton = floatingRoot.findViewById(R.id.volume_silent_button);
        playPauseButton = floatingRoot.findViewById(R.id.iv_pause_play_button);
        volumeButton.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        // Matches the button's activated state to playWhenReady at start.
        updatePlayPauseState();
        fullscreenButton.setOnClickListener(this);
        // Stored so adjustForRotation can tell a rotation apart from other configuration changes.
        lastRotation = defaultDisplay.getRotation();

        // A one-element array lets the anonymous listener change the flag; it is set on each press
        // and release.
        final boolean[] isClosing = {true};

        touchListener = new View.OnTouchListener() {
            private int startX;
            private int startY;
            private float downRawX;
            private float downRawY;
            private float upRawX;
            private float upRawY;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean isEventHandled = true;
                // currentWidth is recomputed on every event from isEnlarged, so clamping uses the
                // present width. currentHeight keeps the value set by the first layout or by the
                // size toggle.
                if (isEnlarged) {
                    currentWidth = (int) (1.5 * defaultWidth);
                } else {
                    currentWidth = defaultWidth;
                }
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatingRoot.getLayoutParams();
                final Handler touchHandler = new Handler();
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Remembers the window origin and the finger's screen position. Raw
                        // coordinates are used because the view itself moves during a drag, which
                        // would shift coordinates relative to the view.
                        startX = params.x;
                        startY = params.y;

                        downRawX = motionEvent.getRawX();
                        downRawY = motionEvent.getRawY();
                        isClosing[0] = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        upRawX = motionEvent.getRawX();
                        upRawY = motionEvent.getRawY();

                        isClosing[0] = false;
                        touchHandler.removeCallbacksAndMessages(null);
                        // A press and release less than 5 px apart on both axes counts as a tap
                        // and flips the controls.
                        if (isClick(downRawX, upRawX, downRawY, upRawY)) {
                            setControlsVisible(!controlsVisible);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // New origin = start origin + distance the finger has moved since the
                        // press.
                        int newX = startX + (int) (motionEvent.getRawX() - downRawX);
                        int newY = startY + (int) (motionEvent.getRawY() - downRawY);

                        if (isDraggable) {
                            // Each axis is clamped to the range 0 to screen size minus window
                            // size. With screenWidth 1080 and currentWidth 600, a newX of 700
                            // becomes 480 and a newX of -20 becomes 0.
                            if (newX < 0) {
                                params.x = 0;
                            } else if ((currentWidth + newX) > screenWidth) {
                                params.x = screenWidth - currentWidth;
                            } else {
                                params.x = newX;
                            }

                            if (newY < 0) {
                                params.y = 0;
                            } else if ((currentHeight + newY) > screenHeight) {
                                params.y = screenHeight - currentHeight;
                            } else {
                                params.y = newY;
                            }
                            // Nothing moves once isDraggable is false, which happens after
                            // hideWindow.
                            updateLayout(params);
                        }
                        break;
                    default:
                        // Other actions, such as cancel, are reported as not handled.
                        isEventHandled = false;
                        break;
                }
                return isEventHandled;
            }

            private boolean isClick(float downRawX, float upRawX, float downRawY, float upRawY) {
                float differenceX = Math.abs(downRawX - upRawX);
                float differenceY = Math.abs(downRawY - upRawY);
                // Down at (200, 300) and up at (203, 306) give differences of 3 and 6, so this is
                // not a tap.
                if (differenceX >= 5 || differenceY >= 5) {
                    return false;
                }
                return true;
            }
        };

        // Only the PlayerView gets the listener, so drags and taps must start on the video area.
        playerView.setOnTouchListener(touchListener);

    }

    private void adjustForRotation() {
        if (windowManager != null) {
            int rotation = windowManager.getDefaultDisplay().getRotation();
            // Only a real rotation re-reads the screen size; other configuration changes do
            // nothing here.
            if (rotation != lastRotation) {
                lastRotation = rotation;

                Display defaultDisplay = windowManager.getDefaultDisplay();
                Point size = new Point();
                defaultDisplay.getSize(size);
                screenWidth = size.x;
                screenHeight = size.y - statusBarHeight;
                boolean update = false;
                WindowManager.LayoutParams floatingParams = (WindowManager.LayoutParams) floatingRoot.getLayoutParams();
                // Pulls the window back inside the new right and bottom edges and leaves it alone
                // if it fits. Going from 1920 wide to 1080 wide moves a 600 px window at x = 1320
                // to x = 480.
                if (floatingParams.x + currentWidth > screenWidth) {
                    floatingParams.x = screenWidth - currentWidth;
                    update = true;

                }
                if (floatingParams.y + currentHeight > screenHeight) {
                    floatingParams.y = screenHeight - currentHeight;
                    update = true;
                }
                if (update) {
                    updateLayout(floatingParams);
                }
            }
        }
    }

    private void updateLayout(WindowManager.LayoutParams params) {
        try {
            // Skips the update before the window exists. Exceptions from WindowManager, such as a
            // view that is no longer attached, are logged instead of crashing the service.
            if (params != null && floatingRoot != null && windowManager != null) {
                windowManager.updateViewLayout(floatingRoot, params);
            }
        } catch (Exception e) {
            Crashlytics.logException(new Throwable("Floating Player Layout Issue", e));
        }
    }

    private void updatePlayPauseState() {
        if (playerView != null && playerView.getPlayer() != null) {
            // Activated means playback is set to play.
            if (playerView.getPlayer().getPlayWhenReady()) {
                playPauseButton.setActivated(true);
            } else {
                playPauseButton.setActivated(false);
            }
        }
    }

    private void stopFloating() {
        // Same steps as the stop action; onDestroy follows and does the cleanup.
        stopForeground(true);
        stopSelf();
        stopService(new Intent(this,PlayerService.class));
    }

    @Override
    public void onDestroy() {
        // Reads the index and position from the player first, so the saved values reflect where
        // playback actually is.
        savePlaybackState();
        FensterHelper.saveLastPlayed(videoFiles,currentIndex,seekPosition);
        super.onDestroy();
        if (handler != null) {
            // Drops a pending fade, so the handler does not touch the views of a destroyed
            // service.
            handler.removeMessages(MSG_FADE_OUT_CONTROLS);
        }
        isDestroyed = true;
        LogUtils.log("Status","Destroyed!");
        // floatingRoot is set only after a play action, so a service stopped before one has no
        // window to remove.
        if (floatingRoot != null) {
            windowManager.removeView(floatingRoot);
            playerController.stop();

        }
    }

    private void savePlaybackState() {
        if (playerView != null) {
            if (playerView.getPlayer() != null) {
                currentIndex = playerView.getPlayer().getCurrentWindowIndex();
                // Negative positions are clamped to 0, and an item that cannot seek stores
                // C.TIME_UNSET.
                seekPosition = playerView.getPlayer().isCurrentWindowSeekable() ? Math.max(0L, playerView.getPlayer().getCurrentPosition()) : C.TIME_UNSET;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Services receive configuration changes too, and rotation is detected here.
        adjustForRotation();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_pause_play_button) {
            togglePlayPause();
        } else if (view.getId() == R.id.volume_silent_button) {
            // VolumeHelper.isMuted is static state shared with the rest of the app. The flag
            // flips, the system mute follows, and the button is tinted white with sound on and
            // nit_common_color when muted.
            if (VolumeHelper.isMuted) {
                volumeButton.setColorFilter(ContextCompat.getColor(appContext, R.color.white), PorterDuff.Mode.MULTIPLY);
                VolumeHelper.isMuted = false;
                VolumeHelper.setMuted(appContext, false);
            } else {
                volumeButton.setColorFilter(ContextCompat.getColor(appContext, R.color.nit_common_color), PorterDuff.Mode.MULTIPLY);
                VolumeHelper.isMuted = true;
                VolumeHelper.setMuted(appContext, true);

            }
        } else if (view.getId() == R.id.fullscreen) {
            try {
                // If starting the activity throws, the failure is logged, a toast is shown, and
                // the floating window stays.
                openFullscreenPlayer();
            } catch (Exception e) {
                Crashlytics.logException(new Throwable("NEW TASK FLAG ISSUE", e));
                Toast.makeText(getApplicationContext(), "This Button is not working in Device.", Toast.LENGTH_SHORT).show();

            }

        } else if (view.getId() == R.id.iv_fullscreen) {
            // While the player view still has its default width the window is at normal size, so
            // this branch enlarges it; any other width restores the normal size.
            if (playerController != null && playerController.getPlayerView() != null && playerController.getPlayerView().getMeasuredWidth() == defaultWidth) {
                try {
                    // Each size is 1.5 times the first-layout size, so 600 x 340 becomes 900 x
                    // 510.
                    windowParams.width = (int) (defaultWidth * 1.5);
                    windowParams.height = (int)(floatingHeight * 1.5);
                    // Keeps the larger window on screen: at x = 480 on a 1080 px width, 480 + 900
                    // is too wide, so x becomes 180.
                    if (windowParams.x + windowParams.width > screenWidth) {
                        windowParams.x = screenWidth - windowParams.width;
                    }
                    if (windowParams.y + windowParams.height > screenHeight) {
                        windowParams.y = screenHeight - windowParams.height;
                    }
                    updateLayout(windowParams);
                    // Each nested container gets the same enlarged size, so the content fills the
                    // larger window.
                    ViewGroup.LayoutParams webPlayerContainerParams = webPlayerContainer.getLayoutParams();
                    webPlayerContainerParams.width = (int) (defaultWidth * 1.5);
                    webPlayerContainerParams.height = (int) (floatingHeight * 1.5);

                    webPlayerContainer.setLayoutParams(webPlayerContainerParams);
                    ViewGroup.LayoutParams playerFrameParams = playerFrame.getLayoutParams();
                    playerFrameParams.width = (int) (defaultWidth * 1.5);
                    playerFrameParams.height = (int) (floatingHeight * 1.5);
                    playerFrame.setLayoutParams(playerFrameParams);


                    ViewGroup.LayoutParams videoContainerParams = videoContainer.getLayoutParams();
                    videoContainerParams.width = (int) (defaultWidth * 1.5);
                    videoContainerParams.height = (int) (floatingHeight * 1.5);
                    videoContainer.setLayoutParams(videoContainerParams);

                    ViewGroup.LayoutParams playerViewParams = playerController.getPlayerView().getLayoutParams();
                    playerViewParams.width = (int) (defaultWidth * 1.5);
                    playerViewParams.height = (int) (floatingHeight * 1.5);

                    RelativeLayout.LayoutParams topControlsParams = (RelativeLayout.LayoutParams) topControls.getLayoutParams();
                    topControlsParams.width = (int) (defaultWidth * 1.5);
                    // Keeps the title bar pinned to the top of the enlarged frame.
                    topControlsParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    topControls.setLayoutParams(topControlsParams);

                    isEnlarged = true;
                    // The enlarged window switches to the PlayerView's built-in controller.
                    setFullscreen(true);
                    fullscreenToggleButton.setImageResource(R.drawable.ic_fullscreen_exit_white_24dp);
                } catch (Exception e) {
                    Crashlytics.logException(new Throwable("Exception in Floating View", e));
                }
            } else {
                // Restores the first-layout size on the window and on each nested container.
                windowParams.width = defaultWidth;
                windowParams.height = floatingHeight;
                updateLayout(windowParams);
                ViewGroup.LayoutParams webPlayerContainerParams = webPlayerContainer.getLayoutParams();
                webPlayerContainerParams.width = defaultWidth;
                webPlayerContainerParams.height = floatingHeight;
                webPlayerContainer.setLayoutParams(webPlayerContainerParams);
                ViewGroup.LayoutParams playerFrameParams = playerFrame.getLayoutParams();
                playerFrameParams.width = defaultWidth;
                playerFrameParams.height = floatingHeight;
                playerFrame.setLayoutParams(playerFrameParams);


                ViewGroup.LayoutParams videoContainerParams = videoContainer.getLayoutParams();
                videoContainerParams.width = defaultWidth;
                videoContainerParams.height = floatingHeight;
                videoContainer.setLayoutParams(videoContainerParams);
                ViewGroup.LayoutParams playerControllerViewParams = playerController.getPlayerView().getLayoutParams();
                playerControllerViewParams.width = defaultWidth;
                playerControllerViewParams.height = floatingHeight;

                // RESIZE_MODE_FILL stretches the video to the view size and ignores its aspect
                // ratio.
                playerController.getPlayerView().setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topControls.getLayoutParams();
                params.width = defaultWidth;
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                topControls.setLayoutParams(params);
                isEnlarged = false;
                setFullscreen(false);
                fullscreenToggleButton.setImageResource(R.drawable.ic_fullscreen_white_24dp);
            }
            // Drag clamping reads these values, so they must follow every size change.
            currentWidth = windowParams.width;
            currentHeight = windowParams.height;
        } else if (view.getId() == R.id.iv_close) {
            // Parks the window and stops the service; onDestroy then removes the window.
            closePlayer(this);
        }
    }

    private void setFullscreen(boolean fullscreen) {
        if (fullscreen) {
            // While enlarged, the custom controls row is hidden and the PlayerView's own
            // controller takes over. Restoring reverses this, and applyControlsVisibility follows
            // controllerEnabled.
            controlsLayout.setVisibility(View.GONE);
            playerView.setUseController(true);
            playerView.showController();
            controllerEnabled = true;
        } else {
            playerView.hideController();
            playerView.setUseController(false);
            controllerEnabled = false;
            controlsLayout.setVisibility(View.VISIBLE);
        }
    }

    private void openFullscreenPlayer() {
        // Reads the live index and position first, so the activity can continue from the same
        // point.
        savePlaybackState();
        // A service has no task of its own, so it must add FLAG_ACTIVITY_NEW_TASK to start an
        // activity.
        Intent intent = new Intent(this, ExoVideoPlayerActivity.class);
        intent.putExtra("POS", currentIndex);
        intent.putExtra("TRACK_PARAMS", trackParams);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The position goes under DURATION only when there is a current index, and it may be
        // C.TIME_UNSET.
        if (currentIndex != -1) {
            intent.putExtra("DURATION", seekPosition);
        }
        // The subtitle is handed over only if it belongs to the video now playing.
        if (subtitleIndex == currentIndex) {
            intent.putExtra("SUBTITLE_FILE_PATH", subtitlePath);
            intent.putExtra("SUBTITLE_VIDEO_INDEX", subtitleIndex);
        }
        // The playlist travels through the shared holder rather than the intent.
        ExoPlayerDataHolder.setVideoList(videoFiles);
        startActivity(intent);
        // The floating player closes only after the activity has started; if startActivity throws,
        // this line is not reached.
        closePlayer(this);
    }

    private void closePlayer(Context context) {

        hideWindow();
        stopFloating();

    }

    private void hideWindow() {
        // Gives the window a 100 x 100 layout at the screen's right and bottom edges and hides the
        // video, so the window stays out of the way until onDestroy removes it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(100, 100, windowType, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
        params.x = screenWidth;
        params.y = screenHeight;
        updateLayout(params);
        videoContainer.setVisibility(View.GONE);
        // Stops drags from moving the parked window.
        isDraggable = false;
    }

    private void initLayoutParams() {
        // Used as the PlayerView's params inside videoContainer, so the video fills it.
        fullscreenParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
        );

        // WRAP_CONTENT sizes the window to its content. FLAG_NOT_FOCUSABLE lets key input go to
        // the app underneath, FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen edges,
        // and FLAG_WATCH_OUTSIDE_TOUCH reports touches outside it as ACTION_OUTSIDE.
        windowParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
    }

    public static void stopFloatingPlayer(Context context) {
        // A null context is ignored, and stopping a service that is not running does nothing.
        if (context != null) {
            context.stopService(new Intent(context, PlayerService.class));
        }
    }

    /**
     * Of the player events, only onTracksChanged acts; the others have empty bodies.
     */
    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups,
                  TrackSelectionArray trackSelections) {
        // A track change serves as the sign that playback has moved to another playlist item, and
        // the title changes only when the index differs.
        int newIndex = playerView.getPlayer().getCurrentWindowIndex();
        if (newIndex != currentIndex) {
            currentIndex = newIndex;
            updateTitle();
        }

    }

    private void updateTitle() {
        // An index past the end, or a null entry, leaves the title as it was.
        if (videoFiles != null && currentIndex < videoFiles.size()) {

            if (videoFiles.get(currentIndex) != null)
                titleView.setText("" + videoFiles.get(currentIndex).file_name);
        }
    }

    @Override
    public void onSeekProcessed() {

    }

    /**
     * Showing the controls schedules a fade 5 seconds later.
     * Passing the current state changes nothing.
     */
    private void setControlsVisible(boolean visible) {
        if (controlsVisible != visible) {

            if (visible) {
                applyControlsVisibility(true);
                topControls.setVisibility(View.VISIBLE);
                Message message = handler.obtainMessage(MSG_FADE_OUT_CONTROLS);
                // Any earlier pending fade is dropped, so the five-second count restarts each time
                // the controls are shown.
                handler.removeMessages(MSG_FADE_OUT_CONTROLS);
                handler.sendMessageDelayed(message, 5000);
            } else {
                applyControlsVisibility(false);
                topControls.setVisibility(View.GONE);
            }

            // Stored after the views change, so the next call compares against what is on screen.
            controlsVisible = visible;

        }
    }

    private void applyControlsVisibility(boolean visible) {
        // Sends the change to the PlayerView's controller while enlarged, and to the custom
        // controls row otherwise.
        if (controllerEnabled) {
            if (visible) {
                playerView.showController();
            } else {
                playerView.hideController();
            }
        } else {
            if (visible) {
                controlsLayout.setVisibility(View.VISIBLE);
            } else {
                controlsLayout.setVisibility(View.GONE);

            }
        }

    }

    private void togglePlayPause() {
        try {
            if (playerView != null && playerView.getPlayer() != null) {
                // Flips playWhenReady and then syncs the button.
                if (playerView.getPlayer().getPlayWhenReady()) {
                    playerView.getPlayer().setPlayWhenReady(false);
                } else {
                    playerView.getPlayer().setPlayWhenReady(true);
                }
                updatePlayPauseState();
            }
        } catch (Exception e) {
            // A failure is logged, and the button keeps its previous state.
            Crashlytics.logException(new Exception("CUSTOM ERROR doPauseResume error" + e.getMessage()));
        }

    }
    public int getNotificationIcon(Context context, NotificationCompat.Builder builder) {
        // From Lollipop the small icon is drawn as a white silhouette, so a separate notification
        // icon is used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return R.drawable.app_icon_noti;
        } else {
            return R.drawable.app_icon;
        }
    }
}
