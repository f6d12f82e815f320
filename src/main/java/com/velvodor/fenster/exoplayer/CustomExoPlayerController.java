/*
 * Draws and drives an overlay of playback controls for an ExoPlayer SimpleExoPlayer, inflated into
 * this FrameLayout when inflation finishes. Buttons, the seek bar and touch gestures change the
 * player directly or forward requests to a PlayerControls listener, which must be set before users
 * interact. A main-thread Handler runs two message loops: what 1 auto-hides the controls, and what
 * 2 refreshes progress about once per second while the controls are visible. A static Timer with a
 * ProgressTask posts buffered-progress updates every 300 ms while playState equals
 * Player.STATE_READY. Shared flags such as userSeeking, controlsVisible and isGestureActive keep
 * these paths from overwriting each other during a drag.
 */
package com.velvodor.fenster.exoplayer;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velvodor.fenster.R;
import com.velvodor.fenster.controller.ControllerVisibilityListener;
import com.velvodor.fenster.controller.TimeFormatter;
import com.velvodor.fenster.dialogs.PlayerControlListener;
import com.velvodor.fenster.dialogs.SettingsDialogs;
import com.velvodor.fenster.gestures.FensterGestureControllerView;
import com.velvodor.fenster.helper.BrightnessHelper;
import com.velvodor.fenster.helper.VolumeHelper;
import com.velvodor.fenster.seekbar.VolumeVerticalSeekBar;
import com.ixrovel.themelibrary.PreferenceUtils;
import com.ixrovel.themelibrary.RemoteConfigHelper;

import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Besides being the view, it is the touch listener of the gesture area, a seek bar listener, the
 * target of playback speed changes from the settings dialog and the volume seek bar's start and
 * stop callback. setMediaPlayer must run before any control or gesture touches the player, because
 * most handlers call mediaPlayer directly.
 */
public final class CustomExoPlayerController extends android.widget.FrameLayout implements android.view.View.OnTouchListener, android.widget.SeekBar.OnSeekBarChangeListener, PlayerControlListener, VolumeVerticalSeekBar.VolumeChangeListener {
    /**
     * The crop button shows fullscreenIcons[cropModeIndex], so this array must keep the same
     * length and order as cropModes.
     */
    public static int[] fullscreenIcons = new int[] {R.drawable.ic_fullscreen_white_24dp, R.drawable.ic_fullscreen_exit_white_24dp};
    // Resize modes handed to the player, indexed together with fullscreenIcons
    public static int[] cropModes = new int[] {AspectRatioFrameLayout.RESIZE_MODE_FIT, AspectRatioFrameLayout.RESIZE_MODE_FILL};
    /**
     * Static, so it is shared by every instance of the class: startProgressTimer on any instance
     * cancels and replaces whichever timer is current.
     */
    protected static Timer progressTimer;
    /**
     * Read from the "AUTO_PLAY" preference with default true, once in initViews and again each
     * time playback reaches STATE_ENDED.
     */
    boolean autoPlay;
    /**
     * Index into cropModes and fullscreenIcons. It starts at 0, the FIT mode.
     */
    int cropModeIndex = 0;
    protected ProgressTask progressTask;
    /**
     * True from the first touch of a gesture until the finger lifts. While it is true,
     * updateSeekDisplay leaves the bar's main progress alone, so timer updates do not fight a
     * drag.
     */
    protected boolean isGestureActive;
    /**
     * Where the gesture began. Each ACTION_MOVE measures its deltas from this point, not from the
     * previous move event.
     */
    protected float gestureStartX;
    protected float gestureStartY;
    /**
     * At most one of these three flags is set per gesture. The choice is made once, when the drag
     * first passes 80 px, and it holds until the next touch.
     */
    protected boolean isVolumeGesture;
    protected boolean isBrightnessGesture;
    protected boolean isSeekGesture;
    /**
     * Player position in ms when the gesture began; the seek mapping in ACTION_MOVE adds the drag
     * offset to it.
     */
    protected int startPosition;
    /**
     * Music stream volume at gesture start. A volume drag sets the stream volume as this plus a
     * step, so the drag is absolute from the touch point.
     */
    protected int startVolume;
    /**
     * Target of a seek drag. It is applied on each move and once more on ACTION_UP.
     */
    protected long seekPosition;
    protected Dialog previewDialog;
    protected ImageView previewImage;
    protected TextView previewTimeText;
    protected ProgressBar volumeProgressBar;
    TextView volumeText;
    ImageView volumeIcon;
    /**
     * Receives orientation, crop, mute, next, previous, lock, popup, background and brightness
     * requests. The click handlers call it without checking, so it must be set through
     * setExoMediaControllerListener first.
     */
    private PlayerControls controlListener;
    /**
     * Taken from remote config in initViews. When false, setAdsVisibility forces the ad to GONE
     * whatever visibility is requested.
     */
    private boolean adsEnabled;
    private AdView adView;
    private ControllerVisibilityListener visibilityListener;
    private SimpleExoPlayer mediaPlayer;
    /**
     * Set by showController and cleared by hideController. The progress tick in the handler stops
     * rescheduling once this is false.
     */
    private boolean controlsVisible;
    private View bottomRoot;
    private View bottomSeekbarArea;
    private View bottomActionButton;
    private ImageButton next10SecButton;
    private ImageButton previous10SecButton;

    private SeekBar progressSeekBar;
    private TextView totalTimeText;
    private TextView currentTimeText;
    private ImageButton pauseButton;
    private android.widget.ImageButton nextButton;
    private android.widget.ImageButton previousButton;
    private android.widget.ImageButton lockButton;
    private TextView playbackSpeedText;
    private android.widget.ImageButton cropButton;
    private android.widget.ImageButton orientationButton;
    private View topButtonHolder;
    private ImageButton volumeSilentButton;
    private ImageButton floatingButton;
    private ImageButton backgroundPlayButton;

    private StringBuilder formatBuilder;
    private Formatter formatter;
    /**
     * True while the progress bar or the volume seek bar is being dragged. While it is set,
     * updateProgress returns 0 without touching views and hideController does nothing.
     */
    private boolean userSeeking;
    /**
     * When true, onProgressChanged seeks even for progress changes that did not come from the
     * user.
     */
    private boolean forceSeek;
    private FensterGestureControllerView gestureArea;
    private int touchState = 0;
    private float lastTouchX = -1;
    private float lastTouchY = -1;

    private boolean autoHide = true;

    private long lastTapTime = 0;

    /**
     * Toggles playback, then re-arms the 2500 ms auto-hide so the controls stay up briefly after
     * the press.
     */
    private final OnClickListener playPauseClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            togglePlayPause();
            showController(2500);
        }
    };

    /**
     * Moves 10000 ms back from the content position, with a floor of 0. For example, 4000 gives
     * -6000, which becomes 0. The seek dialog then shows the new time against the total.
     */
    private final OnClickListener rewindClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            long newPosition;
            if (CustomExoPlayerController.this.mediaPlayer != null) {
                newPosition = CustomExoPlayerController.this.mediaPlayer.getContentPosition() - 10000L;
                if (newPosition < 0L) {
                    newPosition = 0L;
                }

                CustomExoPlayerController.this.mediaPlayer.seekTo(newPosition);
                long totalTime = CustomExoPlayerController.this.getDuration();
                String currentProgress = TimeFormatter.format(CustomExoPlayerController.this.mediaPlayer.getContentPosition());
                String totalProgress = TimeFormatter.format(totalTime);
                CustomExoPlayerController.this.showSeekDialog(currentProgress, CustomExoPlayerController.this.mediaPlayer.getCurrentPosition(), totalProgress, totalTime);
            }
        }
    };
    /**
     * Adds 10000 ms to the content position, seeks there and shows the seek dialog with the
     * formatted times.
     */
    private final OnClickListener forwardClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            long newPosition = CustomExoPlayerController.this.mediaPlayer.getContentPosition() + 10000L;
            CustomExoPlayerController.this.mediaPlayer.seekTo(newPosition);
            long totalTime = CustomExoPlayerController.this.getDuration();
            String currentProgress = TimeFormatter.format(CustomExoPlayerController.this.mediaPlayer.getContentPosition());
            String totalProgress = TimeFormatter.format(totalTime);
            CustomExoPlayerController.this.showSeekDialog(currentProgress, CustomExoPlayerController.this.mediaPlayer.getContentPosition(), totalProgress, totalTime);
        }
    };
    private MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the view, normally the main thread. That lets it update views from both loops and
     * from ProgressTask posts.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Auto-hide fires only while the player plays when ready. Otherwise the message is
                // re-posted every 2500 ms, so the controls stay up and are retried until it does.
                case 1:
                    if (CustomExoPlayerController.this.mediaPlayer.getPlayWhenReady()) {
                        CustomExoPlayerController.this.hideController();
                    } else {
                        Message newMessage = this.obtainMessage(1);
                        this.removeMessages(1);
                        this.sendMessageDelayed(newMessage, 2500L);
                    }
                    break;
                case 2:
                    // updateProgress returns the current position in ms, or 0 while the user
                    // seeks. The cast to int is what the modulo below uses.
                    int pos = (int) CustomExoPlayerController.this.updateProgress();
                    if (!CustomExoPlayerController.this.userSeeking && CustomExoPlayerController.this.controlsVisible && CustomExoPlayerController.this.mediaPlayer.getPlayWhenReady()) {
                        // Reschedules so the next tick lands on the following whole second of pos.
                        // For example, pos 12345 waits 1000 - 345 = 655 ms. The loop continues
                        // only while the user is not dragging, the controls are visible and the player
                        // plays when ready.
                        this.sendMessageDelayed(this.obtainMessage(2), (long) (1000 - pos % 1000));
                    }
            }

        }
    };
    private boolean hideOnTouch = true;
    private int tapCount = 0;

    /**
     * The listener actually attached to progressSeekBar. A drag keeps the controls up for 3600000
     * ms (an hour) and stops the progress tick. Every change seeks and updates the seek dialog.
     * Release restores the normal 2500 ms timeout and restarts the tick.
     */
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            CustomExoPlayerController.this.showController(3600000);
            CustomExoPlayerController.this.userSeeking = true;
            CustomExoPlayerController.this.handler.removeMessages(2);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser || CustomExoPlayerController.this.forceSeek) {
                // Converts the bar's 0..1000 scale to ms. For example, 500 with a duration of
                // 200000 gives 100000.
                long newPosition = CustomExoPlayerController.this.mediaPlayer.getDuration() * (long) progress / 1000L;
                CustomExoPlayerController.this.mediaPlayer.seekTo(newPosition);
                long totalTime = CustomExoPlayerController.this.getDuration();
                String currentProgress = TimeFormatter.format(CustomExoPlayerController.this.mediaPlayer.getContentPosition());
                String totalProgress = TimeFormatter.format(totalTime);
                CustomExoPlayerController.this.showSeekDialog(currentProgress, CustomExoPlayerController.this.mediaPlayer.getCurrentPosition(), totalProgress, totalTime);
            }

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Must be cleared before updateProgress, which otherwise returns early and leaves the
            // bar and times stale.
            CustomExoPlayerController.this.userSeeking = false;
            CustomExoPlayerController.this.updateProgress();
            CustomExoPlayerController.this.dismissSeekDialog();
            CustomExoPlayerController.this.showController(2500);
            CustomExoPlayerController.this.handler.sendEmptyMessage(2);
        }
    };
    /**
     * Supplied from outside through setState. ProgressTask and onStopTrackingTouch compare it with
     * Player.STATE_READY, and the value 7 keeps a horizontal drag from becoming a seek gesture.
     */
    public int playState = -1;
    /**
     * Drag gestures are recognised only when this equals 2. With any other value, ACTION_MOVE
     * never picks a gesture.
     */
    public int gestureMode = 2;
    /**
     * Built lazily on the first showSeekDialog and then reused. The three views below belong to
     * its layout.
     */
    protected Dialog seekDialog;
    protected ProgressBar seekProgressBar;
    protected TextView seekCurrentText;
    protected TextView seekDurationText;
    /**
     * Built lazily on the first showVolumeDialog and reused.
     */
    protected Dialog volumeDialog;
    protected AudioManager audioManager;
    /**
     * Display size in pixels. It is re-read on each new ACTION_DOWN, so the gesture maths follows
     * rotation.
     */
    protected int screenWidth;
    protected int screenHeight;
    /**
     * Double-tap state: a tap sets the pending flag and time, and a second ACTION_DOWN within 300
     * ms consumes it.
     */
    boolean isTapPending = false;
    long lastTapTimestamp = 0L;
    String videoFilePath = "";
    ContentResolver contentResolver;
    private long lastSecond = -1L;

    /**
     * Last speed picked in the speed dialog, where 100 means 1.0x. It is handed back to the dialog
     * as the current value.
     */
    private int playbackSpeedPercent = 100;

    private long lastGestureTime = 0L;

    public CustomExoPlayerController(Context context) {
        this(context, null);
        this.audioManager = (AudioManager) this.getContext().getSystemService(Context.AUDIO_SERVICE);
        this.screenWidth = this.getContext().getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = this.getContext().getResources().getDisplayMetrics().heightPixels;
        this.contentResolver = this.getContext().getContentResolver();
    }

    public CustomExoPlayerController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.audioManager = (AudioManager) this.getContext().getSystemService(Context.AUDIO_SERVICE);
        this.screenWidth = this.getContext().getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = this.getContext().getResources().getDisplayMetrics().heightPixels;
        this.contentResolver = this.getContext().getContentResolver();
    }

    /**
     * Every constructor ends up here. It caches the audio manager, the display size and the
     * content resolver; child views do not exist yet and are only found in onFinishInflate.
     */
    public CustomExoPlayerController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.audioManager = (AudioManager) this.getContext().getSystemService(Context.AUDIO_SERVICE);
        this.screenWidth = this.getContext().getResources().getDisplayMetrics().widthPixels;
        this.screenHeight = this.getContext().getResources().getDisplayMetrics().heightPixels;
        this.contentResolver = this.getContext().getContentResolver();
    }

    /**
     * Inflates the controller layout into this view and then wires every child. All view fields
     * are assigned in initViews, so the other methods that touch views depend on this having run.
     */
    protected void onFinishInflate() {
        LayoutInflater.from(this.getContext()).inflate(R.layout.exo_player_view_media_controller, this);
        initViews();
        super.onFinishInflate();
    }

    /**
     * Skip buttons appear only in landscape. This covers later rotations; the first layout is
     * handled by the global layout listener in initViews.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setSkipButtonsVisibility(View.VISIBLE);
        } else {
            setSkipButtonsVisibility(View.GONE);
        }
        super.onConfigurationChanged(newConfig);
    }

    private void setSkipButtonsVisibility(int visibility) {
        previous10SecButton.setVisibility(visibility);
        next10SecButton.setVisibility(visibility);
    }

    /**
     * Stores the player and adds a listener that reacts only to STATE_ENDED. Each call adds one
     * more listener to the player it is given.
     */
    public void setMediaPlayer(SimpleExoPlayer player) {
        this.mediaPlayer = player;

        this.mediaPlayer.addListener(new Player.EventListener() {
            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState == Player.STATE_ENDED) {
                    // Re-read at the end of playback so a preference change made during playback
                    // counts. With auto-play off, the ad is shown, subject to adsEnabled.
                    autoPlay = PreferenceUtils.getBooleanWithDefault(getContext(), "AUTO_PLAY", true);
                    if(!autoPlay) {
                        setAdsVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }
        });

        // Brings the pause button icon in line with the new player's playWhenReady.
        updatePausePlayIcon();
    }

    public void setExoMediaControllerListener(PlayerControls listener) {
        this.controlListener = listener;
    }

    public void setVisibilityListener(ControllerVisibilityListener listener) {
        this.visibilityListener = listener;
    }

    /**
     * Looks up and wires every child view, then reads the ad and auto-play settings, resets mute
     * and loads the ad. Buttons that request navigation, crop, mute, lock or popup forward to
     * controlListener.
     */
    private void initViews() {
        bottomRoot = findViewById(R.id.media_controller_bottom_root);
        bottomSeekbarArea = findViewById(R.id.media_controller_bottom_seekbar_area);
        bottomActionButton = findViewById(R.id.media_controller_controls_bottom_action_btn);
        gestureArea = (FensterGestureControllerView) findViewById(R.id.media_controller_gestures_area);
        gestureArea.setOnTouchListener(this);

        next10SecButton = (ImageButton) findViewById(R.id.media_controller_next10sec);
        next10SecButton.setOnClickListener(forwardClickListener);
        previous10SecButton = (ImageButton) findViewById(R.id.media_controller_pre10sec);
        previous10SecButton.setOnClickListener(rewindClickListener);

        this.pauseButton = (ImageButton) findViewById(R.id.media_controller_pause);
        // Gives the pause button initial focus so key navigation starts on it.
        pauseButton.requestFocus();
        pauseButton.setOnClickListener(playPauseClickListener);

        this.nextButton = (android.widget.ImageButton) this.findViewById(R.id.media_controller_next);
        this.cropButton = (android.widget.ImageButton) this.findViewById(R.id.media_controller_crop);
        this.orientationButton = (android.widget.ImageButton) this.findViewById(R.id.media_controller_orientation);
        this.volumeSilentButton = (android.widget.ImageButton) this.findViewById(R.id.volume_silent_button);
        this.topButtonHolder = this.findViewById(R.id.top_button_holder);
        this.orientationButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                CustomExoPlayerController.this.controlListener.toggleOrientation();
            }
        });
        // Must be read before initAds further down, which branches on it.
        adsEnabled = RemoteConfigHelper.isAdsOnPlayerEnabled(getContext());
        autoPlay = PreferenceUtils.getBooleanWithDefault(getContext(), "AUTO_PLAY", true);
        this.cropButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // Cycles through the modes and wraps to 0. With two modes the index goes 0, 1, 0,
                // and the icon changes in step with the resize mode.
                CustomExoPlayerController.this.cropModeIndex = CustomExoPlayerController.this.cropModeIndex + 1;
                if (CustomExoPlayerController.this.cropModeIndex == CustomExoPlayerController.cropModes.length) {
                    CustomExoPlayerController.this.cropModeIndex = 0;
                }

                CustomExoPlayerController.this.controlListener.setCropMode(CustomExoPlayerController.cropModes[CustomExoPlayerController.this.cropModeIndex]);
                CustomExoPlayerController.this.cropButton.setImageResource(CustomExoPlayerController.fullscreenIcons[CustomExoPlayerController.this.cropModeIndex]);
            }
        });

        this.volumeSilentButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                CustomExoPlayerController.this.controlListener.toggleMute();
            }
        });
        this.nextButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // The ad is hidden before a new item starts, and the same happens for previous
                // below.
                setAdsVisibility(View.GONE);
                CustomExoPlayerController.this.controlListener.playNext();
            }
        });
        this.previousButton = (android.widget.ImageButton) this.findViewById(R.id.media_controller_previous);
        this.previousButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                setAdsVisibility(View.GONE);
                CustomExoPlayerController.this.controlListener.playPrevious();
            }
        });
        this.playbackSpeedText = (TextView) this.findViewById(R.id.playbackspeed);
        this.lockButton = (android.widget.ImageButton) this.findViewById(R.id.media_controller_lock);
        this.backgroundPlayButton = (android.widget.ImageButton) this.findViewById(R.id.media_controller_bg_play);
        this.backgroundPlayButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                CustomExoPlayerController.this.controlListener.playInBackground();
            }
        });

        this.playbackSpeedText.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                SettingsDialogs.showSpeedDialog(CustomExoPlayerController.this.getContext(), CustomExoPlayerController.this, playbackSpeedPercent);
            }
        });
        this.lockButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // Locking shows the lockholder overlay, hides the system bars and disables the
                // gesture area, so touches there start no gesture until unlock.
                CustomExoPlayerController.this.findViewById(R.id.lockholder).setVisibility(VISIBLE);
                CustomExoPlayerController.this.controlListener.setSystemBarsVisibility(View.INVISIBLE);
                if (CustomExoPlayerController.this.gestureArea != null) {
                    CustomExoPlayerController.this.gestureArea.setEnabled(false);
                    CustomExoPlayerController.this.gestureArea.setFocusable(false);
                    CustomExoPlayerController.this.gestureArea.setClickable(false);
                }

            }
        });

        this.floatingButton = (ImageButton) this.findViewById(R.id.media_controller_floating);
        this.floatingButton.setVisibility(View.VISIBLE);
        this.floatingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomExoPlayerController.this.controlListener.openPopupPlayer();
                logPopupPlayerEvent();
            }
        });

        // Unlocking hides the overlay and re-enables the gesture area. The system bars are left as
        // they are until the controls are next shown.
        this.findViewById(R.id.imageButtonUnlock).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomExoPlayerController.this.findViewById(R.id.lockholder).setVisibility(GONE);
                if (CustomExoPlayerController.this.gestureArea != null) {
                    CustomExoPlayerController.this.gestureArea.setEnabled(true);
                    CustomExoPlayerController.this.gestureArea.setFocusable(true);
                    CustomExoPlayerController.this.gestureArea.setClickable(true);
                }
            }
        });

        this.progressSeekBar = (SeekBar) findViewById(R.id.media_controller_progress);
        this.progressSeekBar.setOnSeekBarChangeListener(seekBarListener);
        // Every conversion in this class uses this scale: bar value = 1000 * position / duration.
        this.progressSeekBar.setMax(1000);

        this.totalTimeText = (TextView) findViewById(R.id.media_controller_time);
        this.currentTimeText = (TextView) findViewById(R.id.media_controller_time_current);
        this.formatBuilder = new StringBuilder();
        // formatTime writes through this formatter into formatBuilder and clears the builder
        // before each use.
        this.formatter = new Formatter(this.formatBuilder, Locale.getDefault());
        // Each inflation starts unmuted, with the button tinted to match.
        VolumeHelper.muteOnToggle = false; toggleSilentMode();
        initAds();
        // On layout, hides the skip buttons when the view is taller than it is wide. This covers a
        // portrait start, which onConfigurationChanged does not report.
        gestureArea.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // removeOnGlobalLayoutListener exists only from Jelly Bean on; older releases have
                // the deprecated name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // Skip buttons are only shown in landscape
                if (getMeasuredWidth() < getMeasuredHeight()) {
                    setSkipButtonsVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Logs a "PLAYER_SCREEN" event with click_event "POP_UP_PLAYER" to Firebase Analytics. Any
     * exception is swallowed, so an analytics failure cannot interrupt opening the popup player.
     */
    private void logPopupPlayerEvent() {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getContext());
            Bundle params = new Bundle();
            params.putString("click_event", "POP_UP_PLAYER");
            firebaseAnalytics.logEvent("PLAYER_SCREEN", params);
        } catch (Exception e) {
        }
    }

    /**
     * VolumeHelper.muteOnToggle is a static flag meaning "the next toggle mutes". When set, the
     * button is tinted with fab_seekbar, silent mode is turned on and the flag is cleared;
     * otherwise the button is tinted white, silent mode goes off and the flag is set. initViews
     * clears the flag first, so the first call unmutes.
     */
    public void toggleSilentMode() {
        if (VolumeHelper.muteOnToggle) {
            volumeSilentButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.fab_seekbar), PorterDuff.Mode.MULTIPLY);
            VolumeHelper.setSilentMode(getContext().getApplicationContext(), true);
            VolumeHelper.muteOnToggle = false;
        } else {
            volumeSilentButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.MULTIPLY);
            VolumeHelper.setSilentMode(getContext().getApplicationContext(), false);
            VolumeHelper.muteOnToggle = true;
        }
    }

    public void showControllerDefault() {
        showController(2500);
    }

    /**
     * If hidden, it reveals the bottom and top controls, refreshes progress and asks the listener
     * to show the system and top bars. On every call it updates the pause icon, starts a progress
     * tick, re-arms auto-hide and reports visible to the visibility listener.
     */
    public void showController(int timeout) {


        if (!this.controlsVisible) {
            showBottomControls();
            this.updateProgress();
            if (this.pauseButton != null) {
                this.pauseButton.requestFocus();
            }

            this.controlsVisible = true;
            this.findViewById(R.id.media_controller_orientation).setVisibility(View.VISIBLE);
            this.findViewById(R.id.volume_silent_button).setVisibility(View.VISIBLE);
            this.findViewById(R.id.top_button_holder).setVisibility(View.VISIBLE);
            this.setPlaybackSpeedButtonVisibility(View.VISIBLE);
            if (this.controlListener != null) {
                this.controlListener.setSystemBarsVisibility(View.VISIBLE);
                TimeFormatter.animateLayout(bottomRoot, "expand");
                this.controlListener.setTopBarVisibility(View.VISIBLE);
            }
        }

        this.updatePausePlayIcon();
        this.handler.sendEmptyMessage(2);
        Message msg = this.handler.obtainMessage(1);
        // Removing pending hides first makes only the latest timeout count. For example, 3600000
        // during a drag replaces an earlier 2500. A timeout of 0 leaves any pending hide in place.
        if (timeout != 0) {
            this.handler.removeMessages(1);
            this.handler.sendMessageDelayed(msg, (long) timeout);
        }

        if (this.visibilityListener != null) {
            this.visibilityListener.onVisibilityChanged(true);
        }
    }

    private void setPlaybackSpeedButtonVisibility(int visibility) {
        if (playbackSpeedText != null) {
            playbackSpeedText.setVisibility(visibility);
        }
    }

    /**
     * Makes the bottom bar, its action button and the seek bar area visible and shows the system
     * bars if a listener is set.
     */
    private void showBottomControls() {
        bottomRoot.setVisibility(View.VISIBLE);
        if (controlListener != null) {
            controlListener.setSystemBarsVisibility(View.VISIBLE);
        }
        bottomActionButton.setVisibility(VISIBLE);
        bottomSeekbarArea.setVisibility(VISIBLE);
    }

    /**
     * Does nothing at all while the user is seeking, not even notifying the visibility listener.
     * Otherwise it stops the progress tick, hides the top items, collapses the bottom bar with an
     * animation and dismisses the seek dialog. The listener hears false even if the controls were
     * already hidden.
     */
    public void hideController() {
        if (!CustomExoPlayerController.this.userSeeking) {
            if (this.controlsVisible) {
                try {
                    this.handler.removeMessages(2);
                    this.findViewById(R.id.media_controller_orientation).setVisibility(View.GONE);
                    this.findViewById(R.id.top_button_holder).setVisibility(View.GONE);
                    this.setPlaybackSpeedButtonVisibility(View.GONE);
                    this.findViewById(R.id.volume_silent_button).setVisibility(View.GONE);
                    this.controlListener.setTopBarVisibility(View.GONE);
                    TimeFormatter.animateLayout(bottomRoot, "colapse");
                    dismissSeekDialog();
                } catch (IllegalArgumentException ex) {
                    // controlsVisible is still cleared after this exception, so the next
                    // showController rebuilds the visible state.
                    Log.w("MediaController", "already removed");
                }

                this.controlsVisible = false;
            }

            if (this.visibilityListener != null) {
                this.visibilityListener.onVisibilityChanged(false);
            }
        }
    }

    /**
     * Records the player state reported by the caller; see playState.
     */
    public void setState(int state) {
        this.playState = state;
    }


    /**
     * Splits ms into hours, minutes and seconds. For example, 3725000 gives 1:02:05 and 65000
     * gives 01:05; hours appear only when non-zero. The shared builder is cleared each time, so
     * the result is taken as a String before the next call.
     */
    private String formatTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        this.formatBuilder.setLength(0);
        return hours > 0 ? this.formatter.format("%d:%02d:%02d", new Object[]{Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(seconds)}).toString() : this.formatter.format("%02d:%02d", new Object[]{Integer.valueOf(minutes), Integer.valueOf(seconds)}).toString();
    }

    /**
     * Reads position and duration from the player and writes the bar and both time labels. It
     * returns the position, or 0 with no view changes when there is no player or the user is
     * seeking. For example, 30000 of 120000 sets the bar to 250.
     */
    private long updateProgress() {
        long position = 0L;
        if (mediaPlayer != null && !CustomExoPlayerController.this.userSeeking) {
            position = mediaPlayer.getCurrentPosition();
            long duration = mediaPlayer.getDuration();
            long progress;
            // A duration of zero or less leaves the bar untouched and avoids dividing by zero.
            if (this.progressSeekBar != null && duration > 0L) {
                progress = 1000L * position / duration;
                this.progressSeekBar.setProgress((int) progress);
            }

            if (this.totalTimeText != null) {
                this.totalTimeText.setText(this.formatTime((int) duration));
            }

            if (this.currentTimeText != null) {
                this.currentTimeText.setText(this.formatTime((int) position));
            }

            progress = position / 1000L;

            if (this.lastSecond != progress) {
                this.lastSecond = progress;
            }
        }

        return position;
    }

    /**
     * Trackball movement shows the controls. Returning false lets the event continue.
     */
    public boolean onTrackballEvent(MotionEvent ev) {
        this.showController(2500);
        return false;
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // True only for the first down event of a key press, so key-up and auto-repeat events
        // cannot toggle playback twice.
        boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
        boolean handled = true;
        // Headset hook, play/pause and space toggle playback. Play acts only while the player is
        // paused, and stop/pause only while it plays when ready.
        if (keyCode != KeyEvent.KEYCODE_HEADSETHOOK && keyCode != KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && keyCode != KeyEvent.KEYCODE_SPACE) {
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                if (uniqueDown && !this.mediaPlayer.getPlayWhenReady()) {
                    this.mediaPlayer.setPlayWhenReady(true);
                    this.updatePausePlayIcon();
                    this.showController(2500);

                }
            } else if (keyCode != KeyEvent.KEYCODE_MEDIA_STOP && keyCode != KeyEvent.KEYCODE_MEDIA_PAUSE) {
                // Volume, mute and camera keys go straight to the default dispatch without showing
                // the controls.
                if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_MUTE && keyCode != KeyEvent.KEYCODE_CAMERA) {
                    if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_MENU) {
                        this.showController(2500);
                        handled = super.dispatchKeyEvent(event);
                    } else {
                        // Back and menu hide the controls and still reach the activity.
                        if (uniqueDown) {
                            this.hideController();
                        }
                        handled = super.dispatchKeyEvent(event);
                    }
                } else {
                    // Play, pause, stop and toggle keys keep handled as true, so they are consumed
                    // on both down and up even when nothing changes.
                    handled = super.dispatchKeyEvent(event);
                }
            } else if (uniqueDown && this.mediaPlayer.getPlayWhenReady()) {
                this.mediaPlayer.setPlayWhenReady(false);
                this.updatePausePlayIcon();
                this.showController(2500);

            }
        } else if (uniqueDown) {
            this.togglePlayPause();
            this.showController(2500);

            if (this.pauseButton != null) {
                this.pauseButton.requestFocus();
            }
        }

        return handled;
    }

    /**
     * The button's tag records which icon is shown, "PAUSE" while playing and "PLAY" otherwise, so
     * the drawable is set only when the state changes. Any exception is reported to Crashlytics
     * rather than thrown.
     */
    private void updatePausePlayIcon() {
        try {
            if (this.pauseButton != null && this.mediaPlayer != null) {
                String tag;

                if (this.mediaPlayer != null && this.mediaPlayer.getPlayWhenReady()) {
                    tag = (String) this.pauseButton.getTag();
                    if (tag == null || !tag.equals("PAUSE")) {
                        this.pauseButton.setImageResource(R.drawable.ic_pause_white_48dp);
                        this.pauseButton.setTag("PAUSE");
                    }


                } else {
                    tag = (String) this.pauseButton.getTag();
                    if (tag == null || !tag.equals("PLAY")) {
                        this.pauseButton.setImageResource(R.drawable.ic_play_arrow_white_48dp);
                        this.pauseButton.setTag("PLAY");
                    }


                }
            }
        } catch (Exception ex) {
            Crashlytics.logException(new Exception("CUSTOM ERROR updatePausePlay error" + ex.getMessage()));
        }

    }

    /**
     * Pausing shows the ad and resuming hides it, both subject to adsEnabled. If the player is
     * missing or throws, the exception is logged to Crashlytics and the icon is not updated.
     */
    private void togglePlayPause() {
        try {
            if (this.mediaPlayer.getPlayWhenReady()) {
                mediaPlayer.setPlayWhenReady(false);
                setAdsVisibility(View.VISIBLE);
            } else {
                mediaPlayer.setPlayWhenReady(true);
                setAdsVisibility(View.GONE);
            }

            this.updatePausePlayIcon();
        } catch (Exception ex) {
            Crashlytics.logException(new Exception("CUSTOM ERROR doPauseResume error" + ex.getMessage()));
        }

    }

    /**
     * Propagates the enabled state to the pause, next and previous buttons and the seek bar; other
     * buttons keep their state.
     */
    public void setEnabled(boolean enabled) {
        if (this.pauseButton != null) {
            this.pauseButton.setEnabled(enabled);
        }

        if (this.nextButton != null) {
            this.nextButton.setEnabled(enabled);
        }

        if (this.previousButton != null) {
            this.previousButton.setEnabled(enabled);
        }

        if (this.progressSeekBar != null) {
            this.progressSeekBar.setEnabled(enabled);
        }

        super.setEnabled(enabled);
    }

    /**
     * Reports this class name to accessibility services instead of the FrameLayout default.
     */
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        event.setClassName(CustomExoPlayerController.class.getName());
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(CustomExoPlayerController.class.getName());
    }

    /**
     * Chooses by the bottom bar's actual visibility, not by controlsVisible. It changes the top
     * items and the top bar directly before calling hideController or showControllerDefault, so
     * they still change when those methods skip their body because the flag already matches.
     */
    public void toggleControllerVisibility() {
        if (this.findViewById(R.id.media_controller_bottom_root).getVisibility() == View.VISIBLE) {
            this.findViewById(R.id.media_controller_orientation).setVisibility(View.GONE);
            this.findViewById(R.id.top_button_holder).setVisibility(View.GONE);
            this.setPlaybackSpeedButtonVisibility(View.GONE);
            this.findViewById(R.id.volume_silent_button).setVisibility(View.GONE);
            this.controlListener.setTopBarVisibility(View.GONE);
            this.hideController();
        } else {
            this.findViewById(R.id.media_controller_orientation).setVisibility(View.VISIBLE);
            this.findViewById(R.id.volume_silent_button).setVisibility(View.VISIBLE);
            this.findViewById(R.id.top_button_holder).setVisibility(View.VISIBLE);
            this.setPlaybackSpeedButtonVisibility(View.VISIBLE);
            this.controlListener.setTopBarVisibility(View.VISIBLE);
            this.showControllerDefault();
        }
    }

    /**
     * A volume drag sets userSeeking, which keeps the controls from auto-hiding and stops progress
     * refreshes until the drag ends.
     */
    @Override
    public void onVolumeSeekStarted() {
        this.userSeeking = true;
    }

    @Override
    public void onVolumeSeekStopped() {
        // Ending the volume drag clears the flag and hides the volume view.
        this.userSeeking = false;
        findViewById(R.id.volumeView).setVisibility(GONE);
    }

    public SimpleExoPlayer getMediaPlayer() {
        return mediaPlayer != null ? mediaPlayer : null;
    }

    /**
     * Returns false, so the gesture area still receives the event after the gesture handling here.
     */
    public boolean onTouch(View v, MotionEvent event) {
        handleGestureEvent(v, event);
        return false;
    }

    /**
     * Handles events from the gesture area only. DOWN either completes a double tap or records the
     * gesture start. MOVE picks one gesture and applies it. UP closes the dialogs, commits a seek,
     * may toggle the controls and restarts the progress timer. It always returns false.
     */
    private boolean handleGestureEvent(View v, MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        if (v.getId() == R.id.media_controller_gestures_area) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastDeltaY = 0;

                    // A second tap within 300 ms toggles play/pause
                    if (isTapPending && PreferenceUtils.currentTimeMillis() - lastTapTimestamp <= 300L) {
                        // A double tap toggles playback and does not reset the gesture fields, so
                        // the following UP sees no seek or volume flag. A quick double tap
                        // therefore toggles the controls on the first UP and back again on the
                        // second.
                        isTapPending = false;
                        togglePlayPause();
                    } else {

                        screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
                        screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
                        isTapPending = true;
                        lastTapTimestamp = PreferenceUtils.currentTimeMillis();
                        isGestureActive = true;
                        gestureStartX = x;
                        gestureStartY = y;
                        isVolumeGesture = false;
                        isSeekGesture = false;
                        isBrightnessGesture = false;
                        startPosition = (int) this.getCurrentPositionWhenPlaying();
                        startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        // Called at the start of each new gesture, and again on UP after a
                        // brightness drag.
                        controlListener.onGestureTouch();
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    isGestureActive = false;
                    this.dismissSeekDialog();
                    this.dismissVolumeDialog();
                    this.dismissPreviewDialog();
                    if (this.isSeekGesture) {
                        // Commits the last position from the drag. The duration is divided as 1
                        // when it is 0; for example, 45000 of 90000 puts the bar at 500.
                        this.getMediaPlayer().seekTo(this.seekPosition);
                        long duration = this.getDuration();
                        long progress = this.seekPosition * 1000L / (duration == 0L ? 1L : duration);
                        this.progressSeekBar.setProgress((int) progress);
                    }

                    if (this.isVolumeGesture) {
                    }

                    if (this.isBrightnessGesture) {
                        controlListener.onGestureTouch();
                    }

                    // A plain tap or a brightness drag toggles the controls; seek and volume drags
                    // leave them as they are.
                    if (!this.isSeekGesture && !this.isVolumeGesture) {
                        this.toggleControllerVisibility();
                    }

                    Log.d("ACTION UP ", this.seekPosition + "");
                    // MOVE stops the timer once a gesture is picked, so it is restarted here on
                    // every release, plain taps included.
                    this.startProgressTimer();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float deltaX = x - gestureStartX;
                    float deltaY = y - gestureStartY;
                    float absX = Math.abs(deltaX);
                    float absY = Math.abs(deltaY);
                    // Horizontal drag seeks; vertical drag changes brightness on the left half, volume on the right
                    if (this.gestureMode == 2 && !this.isSeekGesture && !isVolumeGesture && !isBrightnessGesture && (absX > 80.0F || absY > 80.0F)) {
                        this.stopProgressTimer();
                        // When both axes pass 80 px, horizontal wins: 90 px sideways and 200 px
                        // down is a seek. If playState is 7, no gesture is picked and later moves
                        // keep trying.
                        if (absX >= 80.0F) {
                            if (this.playState != 7) {
                                this.isSeekGesture = true;
                            }
                        } else if (gestureStartX < (float) (this.screenWidth / 2)) {
                            this.isBrightnessGesture = true;
                        } else {
                            this.isVolumeGesture = true;
                        }
                    }

                    if (this.isSeekGesture) {
                        this.dismissVolumeDialog();

                        long duration = this.getDuration();
                        float startPos = (float) this.startPosition;
                        // Maps the drag to a position: a drag across the full screen width moves
                        // half the duration. For example, a 1080 px wide screen, a 600000 ms video
                        // and a 540 px drag to the right move 150000 ms past startPosition. Both
                        // ends are capped below.
                        seekPosition = (int) ((deltaX * (float) duration / (float) (this.screenWidth * 2) + startPos));
                        // Clamps to [0, duration] so a long drag cannot seek past either end.
                        if (this.seekPosition > duration) {
                            this.seekPosition = duration;
                        }
                        if (this.seekPosition < 0L) {
                            this.seekPosition = 0L;
                        }

                        String seekTime = TimeFormatter.format(this.seekPosition);
                        String totalTime = TimeFormatter.format(duration);
                        // Seeks on every move so the picture follows the finger. UP seeks once
                        // more to the final value.
                        this.getMediaPlayer().seekTo(this.seekPosition);
                        int d = (int) getDuration();
                        long progress = this.seekPosition * 1000L / (d == 0 ? 1 : d);
                        this.progressSeekBar.setProgress((int) progress);
                        this.dismissPreviewDialog();
                        this.showSeekDialog(seekTime, this.seekPosition, totalTime, duration);
                    }

                    if (this.isVolumeGesture) {
                        try {
                            this.dismissSeekDialog();
                            this.dismissPreviewDialog();
                            // Flipped so that moving the finger up is positive and raises the
                            // volume.
                            deltaY = -deltaY;
                            int max = this.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                            // A drag of one third of the screen height spans the full volume
                            // range. For example, with max 15, a height of 1920 and 640 px upward,
                            // the step is 15 * 640 * 3 / 1920 = 15.
                            int VolumeStep = (int) ((float) max * deltaY * 3.0F / (float) this.screenHeight);
                            this.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, this.startVolume + VolumeStep, 0);
                            // Percentage for the dialog: the start volume's share of max plus the
                            // drag share. For example, 5 of 15 gives 33, and 640 px of 1920 adds
                            // 100, so 133.
                            int deltaVolume = (int) ((float) (100 * this.startVolume / max) + 3.0F * deltaY * 100.0F / (float) this.screenHeight);
                            this.showVolumeDialog(-deltaY, deltaVolume);
                        } catch (Exception ex) {
                            Log.e("VALUME ERROR", ex.toString());
                        }
                    }

                    if (this.isBrightnessGesture) {
                        // Passes the upward distance from the gesture start, positive when the
                        // finger moves up, to the listener's brightness handler.
                        this.onBrightnessScroll(-deltaY);
                    }
            }
        }

        return false;
    }

    /**
     * Implements the interface callback for this class. Besides seeking and showing the seek
     * dialog, it writes the new time into currentTimeText and shows the preview dialog when the
     * seek dialog is not showing.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser || this.forceSeek) {
            // Converts the 0..1000 bar value back to a position. For example, 250 with a duration
            // of 120000 gives 30000.
            long newPosition = this.mediaPlayer.getDuration() * (long) progress / 1000L;
            this.mediaPlayer.seekTo((long) (int) newPosition);
            long totalTime = this.getDuration();
            String currentProgress = TimeFormatter.format(this.mediaPlayer.getContentPosition());
            String totalProgress = TimeFormatter.format(totalTime);
            this.showSeekDialog(currentProgress, this.mediaPlayer.getCurrentPosition(), totalProgress, totalTime);
            if (this.currentTimeText != null) {
                this.currentTimeText.setText(this.formatTime((int) newPosition));
            }

            if (this.seekDialog == null || !this.seekDialog.isShowing()) {
                this.showPreviewDialog(this.formatTime((int) newPosition), mediaPlayer.getCurrentPosition());
            }

        }
    }

    /**
     * Keeps the controls up for an hour and stops both progress sources. It also asks every
     * ancestor not to intercept touches, so a scrolling parent cannot take over the drag.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.showController(3600000);
        CustomExoPlayerController.this.userSeeking = true;
        this.dismissSeekDialog();
        this.handler.removeMessages(2);
        this.stopProgressTimer();

        for (ViewParent grandParentView = this.getParent(); grandParentView != null; grandParentView = grandParentView.getParent()) {
            grandParentView.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Reverses onStartTrackingTouch: it clears userSeeking, refreshes the bar with the buffered
     * percentage, re-arms the 2500 ms auto-hide, restarts both progress sources and lets ancestors
     * intercept again.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        CustomExoPlayerController.this.userSeeking = false;
        this.dismissPreviewDialog();
        setTextAndProgress(getMediaPlayer().getBufferedPercentage());
        this.showController(2500);
        this.handler.sendEmptyMessage(2);
        Log.i("PlayerController", "bottomProgress onStopTrackingTouch [" + this.hashCode() + "] ");
        this.startProgressTimer();

        for (ViewParent grandParentView = this.getParent(); grandParentView != null; grandParentView = grandParentView.getParent()) {
            grandParentView.requestDisallowInterceptTouchEvent(false);
        }

        // Seeks once more from the bar position only when the player is ready.
        if (this.playState == Player.STATE_READY) {
            int progress = seekBar.getProgress();
            long d = this.getDuration();
            // The bar value is multiplied as a long. For example, 250 with a duration of 120000
            // seeks to 30000.
            long time = progress * d / 1000L;
            this.getMediaPlayer().seekTo(time);
            Log.i("PlayerController", "seekTo " + time + " [" + this.hashCode() + "] ");
        }

    }

    /**
     * Zero values for progress, percent and position are skipped, so a zero reading leaves the
     * previous values shown. The duration label is always rewritten.
     */
    public void updateSeekDisplay(long newProgress, int percent, long position, long duration) {
        if (!this.isGestureActive && newProgress != 0L) {
            this.progressSeekBar.setProgress((int) newProgress);
        }

        // Buffering above 95 percent counts as complete, so the secondary bar fills to the end.
        // For example, 97 becomes 100, shown as 1000.
        if (percent > 95) {
            percent = 100;
        }

        if (percent != 0) {
            // Buffered percent times 10 puts it on the bar's 0..1000 scale.
            this.progressSeekBar.setSecondaryProgress(percent * 10);
        }

        if (position != 0L) {
            this.currentTimeText.setText(TimeFormatter.format((int) position));
        }

        this.totalTimeText.setText(TimeFormatter.format((int) duration));
    }

    /**
     * Reads position and duration through the exception-tolerant getters and passes them, with the
     * given buffered percent, to updateSeekDisplay.
     */
    public void setTextAndProgress(int percent) {
        long position = this.getCurrentPositionWhenPlaying();
        long duration = this.getDuration();
        // On the bar's 0..1000 scale. For example, 30000 of 120000 gives 250. A duration of 0 is
        // divided as 1.
        long progress = position * 1000L / (duration == 0L ? 1L : duration);
        this.updateSeekDisplay(progress, percent, position, duration);
    }

    @Override
    public void onPlaybackSpeedChanged(int percent) {
        // Stored before validation, so an out-of-range choice is still what the dialog shows next
        // time even though the player keeps its old speed.
        this.playbackSpeedPercent = percent;
        // For example, 150 gives 1.5, applied to the player and shown as "1.5X". Speeds of 0 or
        // less, and of 4.1 or more, are ignored.
        float speed = (float) (percent / 100.0);
        if (mediaPlayer != null) {
            if (speed > 0 && speed < 4.1F) {
                PlaybackParameters params = new PlaybackParameters(speed);
                mediaPlayer.setPlaybackParameters(params);
                if (playbackSpeedText != null) {
                    playbackSpeedText.setText(speed + "X");
                }
            }
        }
    }

    /**
     * Returns 0 when the player throws IllegalStateException; other exceptions reach the caller.
     */
    public long getCurrentPositionWhenPlaying() {
        long position = 0L;

        try {
            SimpleExoPlayer mediaPlayer = this.getMediaPlayer();
            position = mediaPlayer.getCurrentPosition();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        return position;
    }

    private boolean isFullscreenPending = false;

    /**
     * The dialog window is not focusable, not touch modal and not touchable, so touches go through
     * to the player and a drag continues underneath it. The bottom seek bar area is made visible
     * when the dialog opens, and dismissSeekDialog hides it again.
     */
    private void showSeekDialog(String seekTime, long seekPosition, String totalTime, long totalTimeDuration) {
        if (seekDialog == null) {
            View localView = LayoutInflater.from(this.getContext()).inflate(R.layout.ak_progress_dialog, null);
            seekProgressBar = (ProgressBar) localView.findViewById(R.id.duration_progressbar);
            seekCurrentText = (TextView) localView.findViewById(R.id.tv_current);
            seekDurationText = (TextView) localView.findViewById(R.id.tv_duration);

            seekDialog = new Dialog(this.getContext(), R.style.jc_style_dialog_progress);
            seekDialog.setContentView(localView);
            seekDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            seekDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            seekDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            seekDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams localLayoutParams = seekDialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.CENTER;
            seekDialog.getWindow().setAttributes(localLayoutParams);
        }

        if (!seekDialog.isShowing()) {
            seekDialog.show();
            bottomSeekbarArea.setVisibility(VISIBLE);
        }

        seekCurrentText.setText(seekTime);
        seekDurationText.setText("[" + totalTime + "]");
    }

    /**
     * Any dismissal error is reported to Crashlytics instead of thrown.
     */
    public void dismissPreviewDialog() {
        try {
            if (previewDialog != null) {
                previewDialog.dismiss();
            }
        } catch (Exception ex) {
            Crashlytics.logException(new Throwable("Preview dialog dismiss error", ex));
        }
    }

    /**
     * Built once with the window flags used by the seek dialog. The number shown is the percentage
     * divided by 6, for example 45 gives 7, and it is updated only for results from 0 to 15. The
     * icon tag remembers which drawable is set, so the icon switches only when crossing between
     * muted and audible.
     */
    public void showVolumeDialog(float v, int volumePercent) {
        if (volumeDialog == null) {
            View localView = LayoutInflater.from(this.getContext()).inflate(R.layout.jc_volume_dialog_m, null);
            volumeText = (TextView) localView.findViewById(R.id.textViewValume);
            volumeIcon = (ImageView) localView.findViewById(R.id.volumespeaker);
            volumeIcon.setBackgroundResource(R.drawable.ic_volume_up_white_48dp);
            volumeIcon.setTag(R.drawable.ic_volume_up_white_48dp);
            volumeProgressBar = (ProgressBar) localView.findViewById(R.id.volume_progressbar);
            volumeDialog = new Dialog(this.getContext(), R.style.jc_style_dialog_progress);
            volumeDialog.setContentView(localView);
            volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            volumeDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            volumeDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams localLayoutParams = volumeDialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.CENTER;
            volumeDialog.getWindow().setAttributes(localLayoutParams);
        }

        if (!volumeDialog.isShowing()) {
            volumeDialog.show();
        }

        this.volumeProgressBar.setProgress(volumePercent);
        int bar = volumePercent / 6;
        if (bar > -1 && bar < 16) {
            this.volumeText.setText(bar + "");
        }

        // Below 6 percent the bar is 0 and the icon shows volume off.
        if (bar > 0) {
            if ((int) this.volumeIcon.getTag() == R.drawable.ic_volume_off_white_48dp) {
                this.volumeIcon.setBackgroundResource(R.drawable.ic_volume_up_white_48dp);
                this.volumeIcon.setTag(R.drawable.ic_volume_up_white_48dp);
            }
        } else if ((int) this.volumeIcon.getTag() == R.drawable.ic_volume_up_white_48dp) {
            this.volumeIcon.setBackgroundResource(R.drawable.ic_volume_off_white_48dp);
            this.volumeIcon.setTag(R.drawable.ic_volume_off_white_48dp);
        }

    }

    /**
     * Dismisses only when showing; errors go to Crashlytics.
     */
    public void dismissVolumeDialog() {
        try {
            if (volumeDialog != null && volumeDialog.isShowing()) {
                volumeDialog.dismiss();
            }
        } catch (Exception ex) {
            Crashlytics.logException(new Throwable("Volume dialog dismiss error", ex));
        }
    }

    /**
     * Returns 0 when the player fails. IllegalStateException is printed and other exceptions are
     * reported to Crashlytics, so callers that divide by the result must guard against 0, as the
     * progress code does.
     */
    public long getDuration() {
        long duration = 0L;

        try {
            SimpleExoPlayer mediaPlayer = this.getMediaPlayer();
            duration = mediaPlayer.getDuration();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Crashlytics.logException(new Throwable("Player get duration function crashed", e));
        }
        return duration;
    }

    /**
     * Also hides the bottom seek bar area that showSeekDialog made visible. Errors are reported to
     * Crashlytics.
     */
    public void dismissSeekDialog() {
        try {
            if (getRootView() != null && this.getContext() != null) {
                if (seekDialog != null && seekDialog.isShowing()) {
                    seekDialog.dismiss();
                    bottomSeekbarArea.setVisibility(GONE);
                }
            }
        } catch (Exception ex) {
            Crashlytics.logException((new Throwable("Forward/Replay dialog dismiss error", ex)));
        }

    }

    /**
     * A Timer cannot schedule again once cancelled, so a new one is made each time after the old
     * one is stopped. The task runs at once and then every 300 ms.
     */
    public void startProgressTimer() {
        this.stopProgressTimer();
        progressTimer = new Timer();
        this.progressTask = new ProgressTask();
        progressTimer.schedule(this.progressTask, 0L, 300L);
    }

    /**
     * Cancels both the shared timer and this instance's task; calling it when nothing runs is
     * harmless.
     */
    public void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }

        if (this.progressTask != null) {
            this.progressTask.cancel();
        }

    }

    /**
     * Scales by 17 and clamps to the 0..255 range before handing the value to BrightnessHelper.
     * For example, 10 gives 170, 20 gives 340 and becomes 255, and any negative input becomes 0.
     */
    public void setBrightness(int brightness) {
        int percent = brightness * 17;
        int val = percent < 0 ? 0 : (percent > 255 ? 255 : percent);
        BrightnessHelper.setBrightness(this.getContext(), val);
    }

    public void setVideoFilePath(String videoFilePath) {
        this.videoFilePath = videoFilePath;
    }

    /**
     * Built once, centred and shifted sideways by half of the jc_progress_dialog_margin_top
     * dimension. Like the seek dialog, it ignores touches and shows the bottom seek bar area when
     * it opens.
     */
    private void showPreviewDialog(String seekTime, long seekPosition) {
        if (previewDialog == null) {

            View localView = LayoutInflater.from(this.getContext()).inflate(R.layout.preview_progress_dialog, null);
            previewTimeText = (TextView) localView.findViewById(R.id.tv_current);
            previewImage = (ImageView) localView.findViewById(R.id.duration_image_tip);
            previewDialog = new Dialog(this.getContext(), R.style.jc_style_dialog_progress);
            previewDialog.setContentView(localView);
            previewDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            previewDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
            previewDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
            previewDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            WindowManager.LayoutParams localLayoutParams = previewDialog.getWindow().getAttributes();
            localLayoutParams.gravity = Gravity.CENTER;
            localLayoutParams.x = this.getResources().getDimensionPixelOffset(R.dimen.jc_progress_dialog_margin_top) / 2;
            previewDialog.getWindow().setAttributes(localLayoutParams);
        }

        if (!previewDialog.isShowing()) {
            previewDialog.show();
            bottomSeekbarArea.setVisibility(VISIBLE);
        }

        try {
            previewTimeText.setText(seekTime);
        } catch (Exception ex) {

        }

    }

    /**
     * Loads and shows the banner when ads are enabled and hides it otherwise. Any exception while
     * loading hides it too.
     */
    private void initAds() {
        adView = (AdView) findViewById(R.id.adView);
        try {

            if (adsEnabled) {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                adView.setVisibility(View.VISIBLE);
            } else {
                adView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            adView.setVisibility(View.GONE);

        }

    }

    /**
     * Applies the requested visibility only when ads are enabled; otherwise it always forces GONE.
     */
    private void setAdsVisibility(int visibility) {
        if (adView != null) {
            if (this.adsEnabled) {
                adView.setVisibility(visibility);
            } else {
                adView.setVisibility(View.GONE);
            }
        }
    }

    private float lastDeltaY = 0;

    /**
     * Forwards the upward drag distance to the listener, which applies the brightness change.
     */
    public void onBrightnessScroll(float deltaY) {
        controlListener.changeBrightness(deltaY);

    }

    /**
     * Runs on the Timer's background thread every 300 ms. It posts a refresh of the bar, the
     * buffered progress and the time labels only while playState equals Player.STATE_READY.
     */
    public class ProgressTask extends TimerTask {
        public ProgressTask() {
        }

        public void run() {
            if (CustomExoPlayerController.this.playState == Player.STATE_READY) {
                // The timer thread must not touch views, so the update is posted through handler.
                // Nothing is posted unless the player is ready.
                CustomExoPlayerController.this.handler.post(new Runnable() {
                    public void run() {
                        CustomExoPlayerController.this.setTextAndProgress(CustomExoPlayerController.this.getMediaPlayer().getBufferedPercentage());
                    }
                });
            }

        }
    }
}
