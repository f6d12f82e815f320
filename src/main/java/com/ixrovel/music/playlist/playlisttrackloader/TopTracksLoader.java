/*
 * Keeps a small SQLite play history, one row per audio id with a play count and a last play time,
 * and turns it into a song cursor. recordPlay writes the history. getCursor reads up to LIMIT ids
 * in the order its QueryType picks, looks each one up in the media store and copies its columns
 * into an in-memory cursor, so the result keeps the history order. Ids with no media store row are
 * left out.
 */
package com.ixrovel.music.playlist.playlisttrackloader;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.MediaStore;

import com.ixrovel.utils.Constants;

/**
 * Reads the play history that MediaPlaybackService records: the most played songs (TopTracks) or
 * the most recently played ones (RecentSongs), as a cursor in that order.
 */
public class TopTracksLoader {
    private static final int LIMIT = 100;

    public enum QueryType {
        TopTracks, RecentSongs
    }

    private final Context context;
    private final QueryType queryType;

    public TopTracksLoader(Context context, QueryType queryType) {
        this.context = context;
        this.queryType = queryType;
    }

    /** Counts one more play of the song. */
    public static void recordPlay(Context context, long audioId) {
        // Each call builds a fresh helper and opens and closes its own database handle.
        SQLiteDatabase db = new HistoryHelper(context).getWritableDatabase();
        // The insert adds a zeroed row only the first time an id is seen. The update then runs for
        // new and existing rows alike, so a first play ends at count 1 and a tenth play at 10.
        db.execSQL("INSERT OR IGNORE INTO history (audio_id, play_count, last_played) VALUES (?, 0, 0)",
                new Object[]{audioId});
        db.execSQL("UPDATE history SET play_count = play_count + 1, last_played = ? WHERE audio_id = ?",
                new Object[]{System.currentTimeMillis(), audioId});
        db.close();
    }

    public Cursor getCursor() {
        SQLiteDatabase db = new HistoryHelper(context).getReadableDatabase();
        // TopTracks orders by play count, and the latest play breaks ties; RecentSongs orders by
        // last play alone. Both stop at LIMIT rows.
        Cursor history = db.query("history", new String[]{"audio_id"}, null, null, null, null,
                queryType == QueryType.TopTracks ? "play_count DESC, last_played DESC" : "last_played DESC",
                String.valueOf(LIMIT));
        // The ids are copied out and the database is closed before the media store lookups, so no
        // history cursor stays open while they run.
        long[] ids = new long[history.getCount()];
        for (int i = 0; history.moveToNext(); i++) {
            ids[i] = history.getLong(0);
        }
        history.close();
        db.close();

        String[] projection = Constants.audioProjection;
        MatrixCursor result = new MatrixCursor(projection);
        for (long id : ids) {
            // One query per id lets the rows be appended in history order.
            Cursor song = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(id)}, null);
            // A null cursor or an id with no matching row is skipped, so the result can hold fewer
            // rows than the history returned.
            if (song == null) continue;
            if (song.moveToFirst()) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Every column is copied as a string. Numeric columns such as the id therefore
                    // come back as text, which MatrixCursor's getLong and getInt parse.
                    row[i] = song.getString(i);
                }
                result.addRow(row);
            }
            song.close();
        }
        return result;
    }

    private static class HistoryHelper extends SQLiteOpenHelper {
        HistoryHelper(Context context) {
            super(context, "play_history.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // audio_id is the primary key, which lets INSERT OR IGNORE in recordPlay skip ids that
            // already have a row.
            db.execSQL("CREATE TABLE history (audio_id INTEGER PRIMARY KEY, play_count INTEGER, last_played INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
