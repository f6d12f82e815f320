/*
 * Playback commands check playbackService first. When it is set, the call goes straight to the
 * service; when it is null, a start intent with the same ACTION_ constant and extras makes the
 * service run and perform the command in onStartCommand. Song lists travel as long[] ids, read
 * from cursors by getSongIds or from media store lookups through query and readIds. Those lookups
 * close their cursor and yield an empty array when the query fails. The token returned by
 * bindToService must be passed back to unbindFromService.
 */
package com.ixrovel.music;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.widget.Toast;

import com.ixrovel.queue.PlaybackQueue;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

/**
 * Static music helpers: binding to MediaPlaybackService, play/queue commands, and media store
 * lookups of song ids. Commands go straight to the service while it runs and are sent to it as
 * start intents otherwise.
 */
public class MusicUtils {

    /** The running playback service, or null. */
    public static MediaPlaybackService playbackService;

    /** Token of one bind; hand it back to unbindFromService. */
    public static class MusicServiceBinder {
        /**
         * The wrapped application context and the internal connection, which together let
         * unbindFromService undo exactly this bind.
         */
        final ContextWrapper context;
        final ServiceConnection connection;

        MusicServiceBinder(ContextWrapper context, ServiceConnection connection) {
            this.context = context;
            this.connection = connection;
        }
    }

    public static MusicServiceBinder bindToService(Context context, ServiceConnection callback) {
        return bindToService(context, callback, true);
    }

    /** Starts the service (when asked to) and binds to it; callback hears of the connection. */
    public static MusicServiceBinder bindToService(Context context, final ServiceConnection callback, boolean start) {
        // The bind goes through the application context rather than the caller. Starting the
        // service first keeps it running after every client unbinds.
        ContextWrapper wrapper = new ContextWrapper(context.getApplicationContext());
        Intent intent = new Intent(wrapper, MediaPlaybackService.class);
        if (start) {
            wrapper.startService(intent);
        }
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The service is recorded before the callback runs, so the callback can already
                // use playbackService. Disconnects do not clear it; MediaPlaybackService.onDestroy
                // does.
                playbackService = ((MediaPlaybackService.LocalBinder) service).getService();
                callback.onServiceConnected(name, service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                callback.onServiceDisconnected(name);
            }
        };
        wrapper.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        return new MusicServiceBinder(wrapper, connection);
    }

    public static void unbindFromService(MusicServiceBinder token) {
        if (token != null) {
            // A null token is ignored.
            token.context.unbindService(token.connection);
        }
    }

    /** The queue the service saved last; its song ids are null when there is none. */
    public static PlaybackQueue getQueue(Context context) {
        return PlaybackQueue.load(context);
    }

    public static void playAll(Context context, long[] list, int position) {
        // A null or empty list shows a toast and plays nothing.
        if (list == null || list.length == 0) {
            Toast.makeText(context, R.string.emptyplaylist, Toast.LENGTH_SHORT).show();
            return;
        }
        // While the service runs, the queue is replaced directly; otherwise the list and position
        // travel as extras with ACTION_OPEN.
        if (playbackService != null) {
            playbackService.open(list, position);
        } else {
            context.startService(new Intent(context, MediaPlaybackService.class)
                    .setAction(MediaPlaybackService.ACTION_OPEN)
                    .putExtra("list", list).putExtra("position", position));
        }
    }

    public static void playAll(Context context, Cursor cursor, int position) {
        playAll(context, getSongIds(cursor), position);
    }

    /** Plays the songs in random order. */
    public static void shuffleAll(Context context, long[] list, int position) {
        if (list == null) return;
        long[] shuffled = list.clone();
        Random random = new Random();
        // A Fisher–Yates shuffle of a copy: each index from the end swaps with a random index at
        // or below it, and the caller's array is untouched. position then indexes the shuffled
        // list, so 0 plays whichever song landed first. A null list returns silently, while an
        // empty one reaches playAll's toast.
        for (int i = shuffled.length - 1; i > 0; i--) {
            int j = random.nextInt(i + 1);
            long t = shuffled[i];
            shuffled[i] = shuffled[j];
            shuffled[j] = t;
        }
        playAll(context, shuffled, position);
    }

    public static void playPlaylist(Context context, long playlistId) {
        playAll(context, getPlaylistTrackIds(context, playlistId), 0);
    }

    public static void shufflePlaylist(Context context, long playlistId) {
        shuffleAll(context, getPlaylistTrackIds(context, playlistId), 0);
    }

    public static void playGenre(Context context, int genreId) {
        playAll(context, getGenreTrackIds(context, genreId), 0);
    }

    public static void shuffleGenre(Context context, int genreId) {
        shuffleAll(context, getGenreTrackIds(context, genreId), 0);
    }

    public static void addToQueue(Context context, long[] list) {
        if (list == null || list.length == 0) return;
        if (playbackService != null) {
            playbackService.enqueue(list);
        } else {
            context.startService(new Intent(context, MediaPlaybackService.class)
                    .setAction(MediaPlaybackService.ACTION_ENQUEUE).putExtra("list", list));
        }
        // The toast counts the songs sent, not how many the service queued.
        Toast.makeText(context, context.getString(R.string.added_to_queue, list.length), Toast.LENGTH_SHORT).show();
    }

    public static void clearQueue() {
        // Acts only while the service runs; the saved queue is left alone otherwise.
        if (playbackService != null) {
            playbackService.clearQueue();
        }
    }

    /** Song ids of every row, from the audio_id column when the cursor has one, else from _id. */
    public static long[] getSongIds(Cursor cursor) {
        // Prefers the playlist member audio_id column, so playlist cursors yield song ids rather
        // than member row ids. Any other cursor must have _id, or getColumnIndexOrThrow throws.
        // The cursor is moved through every row and is not moved back.
        if (cursor == null) return new long[0];
        int column = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
        if (column < 0) column = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
        long[] ids = new long[cursor.getCount()];
        for (int i = 0; i < ids.length; i++) {
            cursor.moveToPosition(i);
            ids[i] = cursor.getLong(column);
        }
        return ids;
    }

    public static long[] getTrackList(Context context) {
        // Every music file ordered by title; IS_MUSIC=1 leaves out other audio.
        return readIds(query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.IS_MUSIC + "=1",
                null, MediaStore.Audio.Media.TITLE));
    }

    public static long[] getSongListForAlbum(Context context, long albumId) {
        // The album's music files in track order.
        return readIds(query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.ALBUM_ID + "=? AND " + MediaStore.Audio.Media.IS_MUSIC + "=1",
                new String[]{String.valueOf(albumId)}, MediaStore.Audio.Media.TRACK));
    }

    public static long[] getSongListForArtist(Context context, long artistId) {
        return readIds(query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID},
                MediaStore.Audio.Media.ARTIST_ID + "=? AND " + MediaStore.Audio.Media.IS_MUSIC + "=1",
                new String[]{String.valueOf(artistId)}, MediaStore.Audio.Media.TITLE));
    }

    /**
     * The genre's members in the provider's default order.
     */
    public static long[] getGenreTrackIds(Context context, int genreId) {
        return readIds(query(context, MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                new String[]{MediaStore.Audio.Genres.Members.AUDIO_ID}, null, null, null));
    }

    public static long[] getPlaylistTrackIds(Context context, long playlistId) {
        // The playlist's songs in their play order.
        return readIds(query(context, MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER));
    }

    /** Adds the songs the playlist does not hold yet, after its last member. */
    public static void addToPlaylist(Context context, long[] ids, long playlistId) {
        // present starts with the playlist's current songs and also takes each id as it is added,
        // so songs already present and repeats within ids are skipped. order starts at the highest
        // existing PLAY_ORDER and each insert takes the next number: with orders 1 to 3, two new
        // songs get 4 and 5, and an empty playlist starts at 1.
        if (ids == null) return;
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        Set<Long> present = new HashSet<>();
        int order = 0;
        Cursor c = query(context, uri, new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER}, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                present.add(c.getLong(0));
                order = Math.max(order, c.getInt(1));
            }
            c.close();
        }
        int added = 0;
        for (long id : ids) {
            if (!present.add(id)) continue;
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, id);
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, ++order);
            context.getContentResolver().insert(uri, values);
            added++;
        }
        // The toast reports how many songs were inserted.
        Toast.makeText(context, context.getString(R.string.added_to_playlist, added), Toast.LENGTH_SHORT).show();
    }

    /** Removes the songs from the queue, the media store and the disk. */
    public static void deleteTracks(Context context, long[] ids) {
        ContentResolver resolver = context.getContentResolver();
        for (long id : ids) {
            // Each song leaves the running queue first. Its file path is read before the media
            // store row is deleted, since the lookup needs that row. The file is removed last, and
            // a failed file delete is ignored.
            if (playbackService != null) {
                playbackService.removeTrack(id);
            }
            Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            Cursor c = query(context, uri, new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
            String path = null;
            if (c != null) {
                if (c.moveToFirst()) path = c.getString(0);
                c.close();
            }
            resolver.delete(uri, null, null);
            if (path != null) {
                new File(path).delete();
            }
        }
    }

    public static void setRingtone(Context context, long audioId) {
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);
        // The song is marked as a ringtone and then made the default. Without the write-settings
        // permission the second step throws, and like any other exception here it shows the
        // failure toast.
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.IS_RINGTONE, "1");
            context.getContentResolver().update(uri, values, null, null);
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
            Toast.makeText(context, R.string.ringtone_set, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, R.string.ringtone_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /** Formats seconds as m:ss, or h:mm:ss from an hour up. */
    public static String formatDuration(Context context, int seconds) {
        // Example: 3725 s gives 1:02:05 and 125 s gives 2:05. Hours and minutes-under-an-hour are
        // not zero-padded; the lower fields are.
        if (seconds >= 3600) {
            return String.format(Locale.getDefault(), "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.getDefault(), "%d:%02d", seconds / 60, seconds % 60);
    }

    /** A resolver query that answers null instead of throwing. */
    public static Cursor query(Context context, Uri uri, String[] projection, String selection,
                               String[] selectionArgs, String sortOrder) {
        // Any exception from the resolver becomes null, so every caller must handle a null cursor.
        try {
            return context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Closes the cursor after reading it; a null cursor gives an empty array.
     */
    private static long[] readIds(Cursor c) {
        long[] ids = getSongIds(c);
        if (c != null) c.close();
        return ids;
    }
}
