/*
 * Holds the queue as an array of song ids plus a position, and routes every song change through
 * playCurrent. playCurrent resets the player, reads the song's title, artist, album and path from
 * the media store, prepares and starts it, then saves the queue, refreshes the notification and
 * broadcasts. Commands arrive directly through MusicUtils.playbackService or the LocalBinder, or
 * as start intents carrying the ACTION_ constants. The notification keeps the service in the
 * foreground only while playing.
 */
package com.ixrovel.music;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.ixrovel.music.playlist.playlisttrackloader.TopTracksLoader;
import com.ixrovel.queue.PlaybackQueue;

import java.util.Random;

/**
 * Plays the music queue with one MediaPlayer, so the equalizer stays on one audio session. The
 * queue is saved as a PlaybackQueue on every change and restored when the service is created;
 * each started song is recorded in the play history. Changes are announced with the
 * metachanged and playstatechanged broadcasts.
 */
public class MediaPlaybackService extends Service implements MediaPlayer.OnCompletionListener {
    /**
     * Broadcast actions sent by notifyChange; each one carries the extras id, track, artist and
     * playing.
     */
    public static final String META_CHANGED = "com.android.music.metachanged";
    public static final String PLAYSTATE_CHANGED = "com.android.music.playstatechanged";

    /** Commands sent by MusicUtils while unbound and by the notification buttons. */
    public static final String ACTION_OPEN = "com.ixrovel.music.open";
    public static final String ACTION_ENQUEUE = "com.ixrovel.music.enqueue";
    public static final String ACTION_TOGGLE = "com.ixrovel.music.togglepause";
    public static final String ACTION_NEXT = "com.ixrovel.music.next";
    public static final String ACTION_PREVIOUS = "com.ixrovel.music.previous";

    /**
     * Stored as plain ints and accepted unchecked by the setters. next and onCompletion compare
     * only against SHUFFLE_NORMAL, REPEAT_ALL and REPEAT_CURRENT, so any other value behaves as
     * none.
     */
    public static final int SHUFFLE_NONE = 0;
    public static final int SHUFFLE_NORMAL = 1;
    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_CURRENT = 1;
    public static final int REPEAT_ALL = 2;

    /**
     * One id is reused, so each update replaces the same notification, whether it is posted
     * through startForeground or manager.notify.
     */
    private static final int NOTIFICATION_ID = 7;
    private static final String CHANNEL_ID = "music_playback";

    private final IBinder binder = new LocalBinder();
    private final Random random = new Random();
    private MediaPlayer player;
    /**
     * True only after prepare succeeded for the current data source. seek, position, duration and
     * prev check it before touching the player, and play uses it to choose between resuming and a
     * fresh playCurrent.
     */
    private boolean prepared;
    private boolean playing;
    /**
     * Song ids in play order; never null, and empty means no queue. getQueue hands out copies and
     * open clones the caller's array, so outside code cannot change the queue in place.
     */
    private long[] queue = new long[0];
    private int queuePosition = -1;
    private int shuffleMode = SHUFFLE_NONE;
    private int repeatMode = REPEAT_NONE;
    /**
     * Details of the song at queuePosition as last read by readTrack; -1 and null mean none.
     */
    private long audioId = -1;
    private long albumId = -1;
    private String trackName;
    private String artistName;
    private String path;

    /**
     * Returned from onBind so in-process clients can call the service's methods directly.
     */
    public class LocalBinder extends Binder {
        public MediaPlaybackService getService() {
            return MediaPlaybackService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The single player is created here and is only reset, never replaced, until onDestroy
        // releases it.
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnCompletionListener(this);
        // Published so MusicUtils can call the service directly even before any client binds.
        MusicUtils.playbackService = this;

        // Restores the saved queue without starting playback. readTrack fills the song details,
        // but the player stays unprepared, so the first play() goes through playCurrent. The saved
        // position is clamped into the queue: a saved 9 with 5 ids becomes 4.
        PlaybackQueue saved = PlaybackQueue.load(this);
        if (saved.getSongIds() != null) {
            queue = saved.getSongIds();
            queuePosition = Math.min(Math.max(saved.position, 0), queue.length - 1);
            readTrack();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unrecognised action does nothing beyond returning START_NOT_STICKY.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_OPEN.equals(action)) {
            open(intent.getLongArrayExtra("list"), intent.getIntExtra("position", 0));
        } else if (ACTION_ENQUEUE.equals(action)) {
            enqueue(intent.getLongArrayExtra("list"));
        } else if (ACTION_TOGGLE.equals(action)) {
            if (playing) pause();
            else play();
        } else if (ACTION_NEXT.equals(action)) {
            next();
        } else if (ACTION_PREVIOUS.equals(action)) {
            prev();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Releasing the player ends its audio session. The static reference is cleared only if it
        // still points at this instance, so a newer instance stays published.
        player.release();
        if (MusicUtils.playbackService == this) {
            MusicUtils.playbackService = null;
        }
        super.onDestroy();
    }

    public MediaPlayer getMediaPlayer() {
        return player;
    }

    /** Replaces the queue and plays it from position. */
    public void open(long[] list, int position) {
        if (list == null || list.length == 0) return;
        // The caller's array is cloned so later changes to it do not reach the queue. The position
        // is clamped: 10 with 4 songs plays index 3, and -2 plays index 0.
        queue = list.clone();
        queuePosition = Math.max(0, Math.min(position, list.length - 1));
        playCurrent();
    }

    /** Appends songs to the queue; an empty queue starts playing them. */
    public void enqueue(long[] list) {
        if (list == null || list.length == 0) return;
        // New songs go after the existing ones. The current song and position stay as they were
        // unless the queue was empty, in which case playback starts at the first added song.
        long[] grown = new long[queue.length + list.length];
        System.arraycopy(queue, 0, grown, 0, queue.length);
        System.arraycopy(list, 0, grown, queue.length, list.length);
        boolean wasEmpty = queue.length == 0;
        queue = grown;
        if (wasEmpty) {
            queuePosition = 0;
            playCurrent();
        } else {
            saveQueue();
            notifyChange(META_CHANGED);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        // With no position set there is nothing to play. An unprepared player, after a restore, a
        // removal or a failed prepare, is set up from scratch by playCurrent rather than started.
        if (queuePosition < 0) return;
        if (!prepared) {
            playCurrent();
            return;
        }
        player.start();
        playing = true;
        updateNotification();
        notifyChange(PLAYSTATE_CHANGED);
    }

    public void pause() {
        if (!playing) return;
        player.pause();
        playing = false;
        updateNotification();
        notifyChange(PLAYSTATE_CHANGED);
    }

    public void next() {
        if (queue.length == 0) return;
        // Shuffle redraws a random index until it differs from the current one; it ignores repeat
        // mode and never reaches an end. With one song, shuffle falls through to the linear rules.
        // Linear order steps forward, wraps to 0 only under REPEAT_ALL, and otherwise stops on the
        // last song.
        if (shuffleMode == SHUFFLE_NORMAL && queue.length > 1) {
            int pos;
            do {
                pos = random.nextInt(queue.length);
            } while (pos == queuePosition);
            queuePosition = pos;
        } else if (queuePosition + 1 < queue.length) {
            queuePosition++;
        } else if (repeatMode == REPEAT_ALL) {
            queuePosition = 0;
        } else {
            // At the last song without repeat-all, the state is marked stopped and the position
            // stays on the last song.
            stopAtEnd();
            return;
        }
        playCurrent();
    }

    /** Goes back one song, or restarts the song when more than three seconds have played. */
    public void prev() {
        if (queue.length == 0) return;
        // More than 3000 ms into a prepared song restarts that song instead. Otherwise the
        // position steps back, wrapping from 0 to the last index: position 0 in a 5-song queue
        // goes to 4. Shuffle mode is not consulted.
        if (prepared && player.getCurrentPosition() > 3000) {
            seek(0);
            return;
        }
        queuePosition = queuePosition > 0 ? queuePosition - 1 : queue.length - 1;
        playCurrent();
    }

    /**
     * Returns the requested position even when nothing is prepared and no seek happened. The cast
     * to int limits it to about 24 days of milliseconds.
     */
    public long seek(long position) {
        if (prepared) {
            player.seekTo((int) position);
        }
        return position;
    }

    /**
     * Both this and duration report 0 ms while no song is prepared.
     */
    public long position() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public long duration() {
        return prepared ? player.getDuration() : 0;
    }

    /**
     * Called by the player at the end of a song. Repeat-current replays the same position through
     * playCurrent; any other mode moves on by next's rules.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (repeatMode == REPEAT_CURRENT) {
            playCurrent();
        } else {
            next();
        }
    }

    public int getQueuePosition() {
        return queuePosition;
    }

    /**
     * Out-of-range positions are ignored. A valid position starts that song at once, even if it is
     * already the current one.
     */
    public void setQueuePosition(int position) {
        if (position < 0 || position >= queue.length) return;
        queuePosition = position;
        playCurrent();
    }

    public void playPosition(int position) {
        setQueuePosition(position);
    }

    /**
     * A copy, so callers can keep or change it without affecting the queue.
     */
    public long[] getQueue() {
        return queue.clone();
    }

    public long[] getSongIds() {
        return getQueue();
    }

    /** Removes every occurrence of the song from the queue and returns how many were removed. */
    public int removeTrack(long id) {
        // Compacts the queue in one pass, copying kept ids into kept. queuePosition moves down
        // once for each removed id before it, so the same song stays current. Example: queue
        // [5,7,9,7] at position 2 with id 7 removes two entries, leaving [5,9] at position 1.
        int removed = 0;
        boolean currentRemoved = false;
        long[] kept = new long[queue.length];
        int count = 0;
        for (int i = 0; i < queue.length; i++) {
            if (queue[i] == id) {
                removed++;
                if (i < queuePosition) queuePosition--;
                else if (i == queuePosition) currentRemoved = true;
            } else {
                kept[count++] = queue[i];
            }
        }
        // Nothing matched, so the queue is left as it was and no save or broadcast happens.
        if (removed == 0) return 0;
        queue = new long[count];
        System.arraycopy(kept, 0, queue, 0, count);
        afterRemoval(currentRemoved);
        return removed;
    }

    /** Removes the song at a queue position. */
    public void removeQueueItem(int position) {
        if (position < 0 || position >= queue.length) return;
        // Copies everything before and after the position into an array one shorter. A removal
        // before the current song moves queuePosition back one so it still names the same song.
        long[] kept = new long[queue.length - 1];
        System.arraycopy(queue, 0, kept, 0, position);
        System.arraycopy(queue, position + 1, kept, position, queue.length - position - 1);
        queue = kept;
        boolean currentRemoved = position == queuePosition;
        if (position < queuePosition) queuePosition--;
        afterRemoval(currentRemoved);
    }

    public void moveQueueItem(int from, int to) {
        // Invalid or equal indexes change nothing. The block between the two indexes shifts one
        // step toward from, the moved id is written at to, and queuePosition follows the current
        // song. Example: [A,B,C,D] at position 2 (C), moving 0 to 3, gives [B,C,D,A] at position
        // 1.
        if (from < 0 || to < 0 || from >= queue.length || to >= queue.length || from == to) return;
        long moved = queue[from];
        if (from < to) {
            System.arraycopy(queue, from + 1, queue, from, to - from);
        } else {
            System.arraycopy(queue, to, queue, to + 1, from - to);
        }
        queue[to] = moved;
        if (queuePosition == from) {
            queuePosition = to;
        } else if (from < queuePosition && to >= queuePosition) {
            queuePosition--;
        } else if (from > queuePosition && to <= queuePosition) {
            queuePosition++;
        }
        // A move is only saved; no broadcast is sent for it.
        saveQueue();
    }

    /**
     * afterRemoval then stops the player, clears the song details and, through updateNotification,
     * cancels the notification.
     */
    public void clearQueue() {
        queue = new long[0];
        afterRemoval(true);
    }

    public int getShuffleMode() {
        return shuffleMode;
    }

    /**
     * Neither shuffle nor repeat mode is saved with the queue, so both start as none each time the
     * service is created.
     */
    public void setShuffleMode(int mode) {
        shuffleMode = mode;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    public void setRepeatMode(int mode) {
        repeatMode = mode;
    }

    public String getTrackName() {
        return trackName;
    }

    public String getArtistName() {
        return artistName;
    }

    public long getAlbumId() {
        return albumId;
    }

    public long getAudioId() {
        return audioId;
    }

    /**
     * The shared tail of every removal. An empty queue stops the player and clears the song
     * details, while albumId keeps its old value. If the current song was removed, the position
     * wraps to 0 when it ran past the end. A playing queue then moves straight on through
     * playCurrent, which saves and broadcasts itself, hence the early return. A paused queue is
     * reset and only rereads its details.
     */
    private void afterRemoval(boolean currentRemoved) {
        if (queue.length == 0) {
            queuePosition = -1;
            stopPlayer();
            audioId = -1;
            trackName = null;
            artistName = null;
        } else if (currentRemoved) {
            if (queuePosition >= queue.length) queuePosition = 0;
            if (playing) {
                playCurrent();
                return;
            }
            stopPlayer();
            readTrack();
        }
        saveQueue();
        notifyChange(META_CHANGED);
    }

    private void stopAtEnd() {
        playing = false;
        updateNotification();
        notifyChange(PLAYSTATE_CHANGED);
    }

    /**
     * Returns the player to idle, so the next play() must prepare again through playCurrent.
     */
    private void stopPlayer() {
        player.reset();
        prepared = false;
        playing = false;
        updateNotification();
    }

    /** Reads the current song's details from the media store. */
    private boolean readTrack() {
        // Looks the song up by _id and returns false when the resolver gives no cursor or no row.
        // In that case the earlier title, artist, album and path stay as they were; only audioId
        // is updated.
        audioId = queue[queuePosition];
        Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(audioId)}, null);
        if (c == null) return false;
        try {
            if (!c.moveToFirst()) return false;
            trackName = c.getString(0);
            artistName = c.getString(1);
            albumId = c.getLong(2);
            path = c.getString(3);
            return true;
        } finally {
            // The finally block closes the cursor on both return paths.
            c.close();
        }
    }

    /** Prepares and starts the song at the queue position. */
    private void playCurrent() {
        // The reset comes first so setDataSource is allowed whatever state the player was in.
        // prepare() is synchronous and blocks the calling thread until the file is ready. A failed
        // read or prepare leaves prepared and playing false, but the queue is still saved and both
        // broadcasts still go out.
        player.reset();
        prepared = false;
        playing = false;
        if (readTrack()) {
            try {
                player.setDataSource(path);
                player.prepare();
                prepared = true;
                player.start();
                playing = true;
                // Only a song that actually started is recorded in the play history.
                TopTracksLoader.recordPlay(this, audioId);
            } catch (Exception e) {
                Log.e("MediaPlaybackService", "Cannot play " + path, e);
            }
        }
        saveQueue();
        updateNotification();
        notifyChange(META_CHANGED);
        notifyChange(PLAYSTATE_CHANGED);
    }

    private void saveQueue() {
        // A negative position is saved as 0, so a cleared queue is stored with position 0 and no
        // ids.
        PlaybackQueue.save(this, queue, Math.max(queuePosition, 0), trackName, albumId);
    }

    private void notifyChange(String what) {
        // The extras capture the state at send time: id, track, artist and playing.
        Intent intent = new Intent(what);
        intent.putExtra("id", audioId);
        intent.putExtra("track", trackName);
        intent.putExtra("artist", artistName);
        intent.putExtra("playing", playing);
        sendBroadcast(intent);
    }

    private void updateNotification() {
        // When not playing, the service leaves the foreground but keeps the notification. With an
        // empty queue the notification is cancelled instead, and nothing is rebuilt.
        if (!playing) {
            stopForeground(false);
            if (queue.length == 0) {
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
                return;
            }
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // From Android O a notification needs a channel. Creating an existing channel again does
        // not add a second one, so this runs on every update.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.music_channel_name), NotificationManager.IMPORTANCE_LOW));
        }
        // The activity is named by string, and the intent carries the FROM_MUSIC extra so that
        // activity can tell the tap came from the player notification.
        Intent open = new Intent().setClassName(this, "com.ixrovel.music.hamburger.BaseActivity");
        open.putExtra("FROM_MUSIC", true);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause)
                .setContentTitle(trackName)
                .setContentText(artistName)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .addAction(android.R.drawable.ic_media_previous, getString(R.string.music_previous), command(ACTION_PREVIOUS))
                .addAction(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play,
                        getString(playing ? R.string.music_pause : R.string.music_play), command(ACTION_TOGGLE))
                .addAction(android.R.drawable.ic_media_next, getString(R.string.music_next), command(ACTION_NEXT));
        // While playing, the service is promoted to the foreground with this notification;
        // otherwise the notification is only posted.
        if (playing) {
            startForeground(NOTIFICATION_ID, builder.build());
        } else {
            manager.notify(NOTIFICATION_ID, builder.build());
        }
    }

    private PendingIntent command(String action) {
        Intent intent = new Intent(this, MediaPlaybackService.class).setAction(action);
        // Each button's PendingIntent delivers its action to onStartCommand; the action's hash
        // code serves as the request code.
        return PendingIntent.getService(this, action.hashCode(), intent, 0);
    }
}
