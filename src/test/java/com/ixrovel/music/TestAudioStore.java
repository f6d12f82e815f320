package com.ixrovel.music;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio rows for the music tests, served under the "media" authority until the MediaStore
 * stand-in is in main; the tests only use add() and install().
 */
public class TestAudioStore extends ContentProvider {
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT, album_id INTEGER,"
                + " artist_id INTEGER, duration INTEGER, _data TEXT, is_music INTEGER DEFAULT 1, date_added INTEGER)");
        return true;
    }

    static TestAudioStore install() {
        return Robolectric.setupContentProvider(TestAudioStore.class, "media");
    }

    /** Adds a song and lets the shadow MediaPlayer open its file. */
    long add(String title, String artist) {
        String path = "/sdcard/Music/" + title + ".mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(180000, 0));
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("artist", artist);
        values.put("album", "Album");
        values.put("album_id", 1);
        values.put("artist_id", 1);
        values.put("duration", 180000);
        values.put("_data", path);
        values.put("date_added", System.currentTimeMillis() / 1000);
        return db.insert("audio", null, values);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return db.query("audio", projection, selection, args, null, null, sort);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
