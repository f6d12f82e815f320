// Stand-in for the device's MediaStore provider (authority "media"): SQLite tables and views filled by scanning a folder of media files.
package com.devicehost.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds one "files" table as the providers of Android 9's era did, with a view per media type, albums
 * and artists derived from the audio rows, genres with their members, and playlists (files rows of
 * media type 4) with their members. A selection is put in parentheses in a WHERE clause, so a
 * selection such as "1) GROUP BY 1,(2" groups the rows. Deleting a media row deletes its file.
 */
public class MediaStoreProvider extends ContentProvider {

    /** System property naming the folder to scan; default is external storage. */
    public static final String SCAN_DIR_PROPERTY = "media.scan.dir";

    private static final int IMAGES = 1, IMAGES_ID = 2, VIDEO = 3, VIDEO_ID = 4, AUDIO = 5, AUDIO_ID = 6,
            AUDIO_ART = 7, ALBUMS = 8, ALBUMS_ID = 9, ALBUM_ART = 10, ARTISTS = 11, ARTISTS_ID = 12,
            GENRES = 13, GENRES_ID = 14, GENRE_MEMBERS = 15, PLAYLISTS = 16, PLAYLISTS_ID = 17,
            PLAYLIST_MEMBERS = 18, PLAYLIST_MEMBERS_ID = 19, FILES = 20, FILES_ID = 21;

    private static final int FORMAT_DIRECTORY = 0x3001;
    private static final int TYPE_PLAYLIST = 4;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String[] paths = {"images/media", "images/media/#", "video/media", "video/media/#", "audio/media",
                "audio/media/#", "audio/media/#/albumart", "audio/albums", "audio/albums/#", "audio/albumart/#",
                "audio/artists", "audio/artists/#", "audio/genres", "audio/genres/#", "audio/genres/#/members",
                "audio/playlists", "audio/playlists/#", "audio/playlists/#/members", "audio/playlists/#/members/#",
                "file", "file/#"};
        for (int i = 0; i < paths.length; i++) {
            MATCHER.addURI(MediaStore.AUTHORITY, "external/" + paths[i], i + 1);
        }
    }

    /** Audio columns shown with playlist members, whose own _id is the member row's. */
    private static final String[] AUDIO_COLUMNS = {"_data", "_size", "_display_name", "title", "title_key",
            "mime_type", "date_added", "date_modified", "duration", "bookmark", "artist", "artist_id", "artist_key",
            "album", "album_id", "album_key", "track", "year", "composer", "is_music", "is_podcast", "is_ringtone",
            "is_alarm", "is_notification", "media_type", "bucket_id", "bucket_display_name"};

    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        String[] pairs = {"mp4", "video/mp4", "m4v", "video/mp4", "3gp", "video/3gpp", "3g2", "video/3gpp2",
                "mkv", "video/x-matroska", "webm", "video/webm", "avi", "video/avi", "mov", "video/quicktime",
                "flv", "video/x-flv", "wmv", "video/x-ms-wmv", "ts", "video/mp2ts", "mpg", "video/mpeg",
                "mpeg", "video/mpeg", "mp3", "audio/mpeg", "m4a", "audio/mp4", "aac", "audio/aac", "wav", "audio/x-wav",
                "ogg", "audio/ogg", "oga", "audio/ogg", "opus", "audio/ogg", "flac", "audio/flac", "amr", "audio/amr",
                "wma", "audio/x-ms-wma", "mid", "audio/midi", "midi", "audio/midi", "jpg", "image/jpeg",
                "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif", "webp", "image/webp", "bmp", "image/x-ms-bmp",
                "heic", "image/heif", "heif", "image/heif"};
        for (int i = 0; i < pairs.length; i += 2) {
            MIME_TYPES.put(pairs[i], pairs[i + 1]);
        }
    }

    private final File scanRoot;
    private SQLiteDatabase db;

    public MediaStoreProvider() {
        this(null);
    }

    /** @param scanRoot the folder to scan; null takes the system property, then external storage */
    public MediaStoreProvider(File scanRoot) {
        String property = System.getProperty(SCAN_DIR_PROPERTY);
        this.scanRoot = scanRoot != null ? scanRoot
                : property != null ? new File(property) : Environment.getExternalStorageDirectory();
    }

    @Override
    public boolean onCreate() {
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                createSchema(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        scan(scanRoot);
        // The device's media scanner answers this broadcast (sent after a file is deleted or saved).
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        filter.addDataScheme("file");
        getContext().registerReceiver(new MediaScannerReceiver(this), filter);
        return true;
    }

    private static void createSchema(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, _size INTEGER,"
                + " format INTEGER, parent INTEGER, date_added INTEGER, date_modified INTEGER, mime_type TEXT,"
                + " title TEXT, title_key TEXT, _display_name TEXT, description TEXT, media_type INTEGER DEFAULT 0,"
                + " bucket_id TEXT, bucket_display_name TEXT, datetaken INTEGER, orientation INTEGER DEFAULT 0,"
                + " latitude DOUBLE, longitude DOUBLE, mini_thumb_magic INTEGER, isprivate INTEGER,"
                + " width INTEGER, height INTEGER, resolution TEXT, duration INTEGER, bookmark INTEGER,"
                + " artist TEXT, artist_id INTEGER, artist_key TEXT, album TEXT, album_id INTEGER, album_key TEXT,"
                + " track INTEGER, year INTEGER, composer TEXT, is_music INTEGER DEFAULT 0,"
                + " is_podcast INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
                + " is_notification INTEGER DEFAULT 0, is_drm INTEGER DEFAULT 0, name TEXT)");
        db.execSQL("CREATE VIEW images AS SELECT * FROM files WHERE media_type=1");
        db.execSQL("CREATE VIEW audio AS SELECT * FROM files WHERE media_type=2");
        db.execSQL("CREATE VIEW video AS SELECT * FROM files WHERE media_type=3");
        db.execSQL("CREATE TABLE artists (artist_id INTEGER PRIMARY KEY, artist_key TEXT UNIQUE, artist TEXT)");
        db.execSQL("CREATE TABLE albums (album_id INTEGER PRIMARY KEY, album_key TEXT UNIQUE, album TEXT,"
                + " album_art TEXT)");
        db.execSQL("CREATE VIEW album_info AS SELECT a.album_id AS _id, a.album_id AS album_id, a.album AS album,"
                + " a.album_key AS album_key, MAX(a.artist) AS artist, MAX(a.artist_id) AS artist_id,"
                + " COUNT(*) AS numsongs, MIN(a.year) AS minyear, MAX(a.year) AS maxyear, b.album_art AS album_art"
                + " FROM audio a JOIN albums b ON a.album_id=b.album_id GROUP BY a.album_id");
        db.execSQL("CREATE VIEW artist_info AS SELECT artist_id AS _id, artist_id, artist, artist_key,"
                + " COUNT(DISTINCT album_id) AS number_of_albums, COUNT(*) AS number_of_tracks"
                + " FROM audio GROUP BY artist_id");
        db.execSQL("CREATE TABLE audio_genres (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)");
        db.execSQL("CREATE TABLE audio_genres_map (_id INTEGER PRIMARY KEY, audio_id INTEGER NOT NULL,"
                + " genre_id INTEGER NOT NULL, UNIQUE (audio_id, genre_id))");
        db.execSQL("CREATE VIEW audio_genres_members AS SELECT audio.*, m.audio_id AS audio_id,"
                + " m.genre_id AS genre_id FROM audio_genres_map m JOIN audio ON audio._id=m.audio_id");
        db.execSQL("CREATE VIEW audio_playlists AS SELECT _id, _data, name, date_added, date_modified"
                + " FROM files WHERE media_type=" + TYPE_PLAYLIST);
        db.execSQL("CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY, audio_id INTEGER NOT NULL,"
                + " playlist_id INTEGER NOT NULL, play_order INTEGER NOT NULL)");
        StringBuilder members = new StringBuilder("CREATE VIEW audio_playlists_members AS SELECT m._id AS _id,"
                + " m.audio_id AS audio_id, m.playlist_id AS playlist_id, m.play_order AS play_order");
        for (String column : AUDIO_COLUMNS) {
            members.append(", a.").append(column).append(" AS ").append(column);
        }
        db.execSQL(members.append(" FROM audio_playlists_map m JOIN audio a ON a._id=m.audio_id").toString());
        db.execSQL("CREATE TRIGGER files_cleanup AFTER DELETE ON files BEGIN"
                + " DELETE FROM audio_genres_map WHERE audio_id=old._id;"
                + " DELETE FROM audio_playlists_map WHERE audio_id=old._id OR playlist_id=old._id; END");
        db.execSQL("CREATE TRIGGER genres_cleanup AFTER DELETE ON audio_genres BEGIN"
                + " DELETE FROM audio_genres_map WHERE genre_id=old._id; END");
        db.execSQL("CREATE TRIGGER genres_map_cleanup AFTER DELETE ON audio_genres_map BEGIN"
                + " DELETE FROM audio_genres WHERE _id=old.genre_id"
                + " AND NOT EXISTS (SELECT 1 FROM audio_genres_map WHERE genre_id=old.genre_id); END");
    }

    // ---- queries -------------------------------------------------------------------------------

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        List<String> args = new ArrayList<>();
        String scope = scope(match, uri, args);
        String filter = uri.getQueryParameter("filter");
        if (!TextUtils.isEmpty(filter) && (match == AUDIO || match == ALBUMS || match == ARTISTS)) {
            // Filter words are matched with LIKE against the plain names here; the platform's
            // provider first runs each word through MediaStore.Audio.keyFor and matches it against
            // the artist, album and title key columns.
            String columns = match == AUDIO ? "artist||' '||album||' '||title" : match == ALBUMS ? "artist||' '||album" : "artist";
            for (String word : filter.trim().split("\\s+")) {
                scope = (scope == null ? "" : scope + " AND ") + "(" + columns + ") LIKE ?";
                args.add("%" + word + "%");
            }
        }
        String sql = "SELECT " + (projection == null ? "*" : TextUtils.join(", ", projection))
                + " FROM " + readTable(match, uri) + where(scope, selection)
                + (TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder);
        Cursor cursor = db.rawQuery(sql, withArgs(args, selectionArgs));
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    private static String readTable(int match, Uri uri) {
        switch (match) {
            case IMAGES: case IMAGES_ID: return "images";
            case VIDEO: case VIDEO_ID: return "video";
            case AUDIO: case AUDIO_ID: return "audio";
            case ALBUMS: case ALBUMS_ID: return "album_info";
            case ARTISTS: case ARTISTS_ID: return "artist_info";
            case GENRES: case GENRES_ID: return "audio_genres";
            case GENRE_MEMBERS: return "audio_genres_members";
            case PLAYLISTS: case PLAYLISTS_ID: return "audio_playlists";
            case PLAYLIST_MEMBERS: case PLAYLIST_MEMBERS_ID: return "audio_playlists_members";
            case FILES: case FILES_ID: return "files";
            default: throw new IllegalArgumentException("Unknown URL " + uri);
        }
    }

    /** The rows a Uri stands for, as SQL over the table it is written to or read from. */
    private static String scope(int match, Uri uri, List<String> args) {
        List<String> segments = uri.getPathSegments();
        switch (match) {
            case IMAGES_ID: case VIDEO_ID: case AUDIO_ID: case ALBUMS_ID: case ARTISTS_ID: case GENRES_ID:
            case PLAYLISTS_ID: case FILES_ID:
                args.add(uri.getLastPathSegment());
                return "_id=?";
            case GENRE_MEMBERS:
                args.add(segments.get(3));
                return "genre_id=?";
            case PLAYLIST_MEMBERS:
                args.add(segments.get(3));
                return "playlist_id=?";
            case PLAYLIST_MEMBERS_ID:
                args.add(segments.get(3));
                args.add(segments.get(5));
                return "playlist_id=? AND _id=?";
            default:
                return null;
        }
    }

    private static String where(String scope, String selection) {
        String condition = condition(scope, selection);
        return condition == null ? "" : " WHERE " + condition;
    }

    /** The selection in parentheses, as the providers of that era put it, after the Uri's own rows. */
    private static String condition(String scope, String selection) {
        if (scope == null && TextUtils.isEmpty(selection)) return null;
        if (scope == null) return "(" + selection + ")";
        if (TextUtils.isEmpty(selection)) return "(" + scope + ")";
        return "(" + scope + ") AND (" + selection + ")";
    }

    private static String[] withArgs(List<String> args, String[] selectionArgs) {
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        return args.toArray(new String[0]);
    }

    @Override
    public String getType(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == IMAGES_ID || match == VIDEO_ID || match == AUDIO_ID || match == FILES_ID) {
            try (Cursor c = query(uri, new String[]{"mime_type"}, null, null, null)) {
                return c.moveToFirst() ? c.getString(0) : null;
            }
        }
        // Collection Uris get null here; the platform's provider answers them with their directory
        // content types, such as MediaStore.Audio.Media.CONTENT_TYPE.
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int match = MATCHER.match(uri);
        String path;
        if (match == AUDIO_ART || match == ALBUM_ART) {
            String id = uri.getPathSegments().get(3);
            String sql = match == AUDIO_ART ? "SELECT b.album_art FROM files a JOIN albums b ON a.album_id=b.album_id WHERE a._id=?"
                    : "SELECT album_art FROM albums WHERE album_id=?";
            path = stringFor(sql, id);
        } else if (match == IMAGES_ID || match == VIDEO_ID || match == AUDIO_ID || match == FILES_ID) {
            path = stringFor("SELECT _data FROM files WHERE _id=?", uri.getLastPathSegment());
        } else {
            throw new FileNotFoundException("No files supported by provider at " + uri);
        }
        if (path == null) throw new FileNotFoundException("No entry for " + uri);
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    private String stringFor(String sql, String arg) {
        try (Cursor c = db.rawQuery(sql, new String[]{arg})) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    // ---- writes --------------------------------------------------------------------------------

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        ContentValues row = new ContentValues();
        String table = "files";
        switch (match) {
            case IMAGES: case VIDEO: case AUDIO: case FILES:
                String path = values.getAsString(MediaStore.MediaColumns.DATA);
                if (path != null) {
                    row.putAll(describe(new File(path)));
                    row.remove("genre");
                }
                row.put("date_added", System.currentTimeMillis() / 1000);
                if (match != FILES) row.put("media_type", mediaType(match));
                break;
            case PLAYLISTS:
                long now = System.currentTimeMillis() / 1000;
                row.put("media_type", TYPE_PLAYLIST);
                row.put("date_added", now);
                row.put("date_modified", now);
                break;
            case GENRES:
                table = "audio_genres";
                break;
            case GENRE_MEMBERS:
                table = "audio_genres_map";
                row.put("genre_id", uri.getPathSegments().get(3));
                break;
            case PLAYLIST_MEMBERS:
                table = "audio_playlists_map";
                row.put("playlist_id", uri.getPathSegments().get(3));
                break;
            default:
                throw new UnsupportedOperationException("Invalid URI " + uri);
        }
        row.putAll(values);
        if (match == AUDIO) keepAudioKeys(row);
        long id = db.insert(table, null, row);
        if (id < 0) return null;
        notifyVolume();
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (match == PLAYLIST_MEMBERS_ID && "true".equals(uri.getQueryParameter("move"))) {
            List<String> segments = uri.getPathSegments();
            int moved = moveMember(segments.get(3), Integer.parseInt(segments.get(5)),
                    values.getAsInteger(MediaStore.Audio.Playlists.Members.PLAY_ORDER));
            if (moved > 0) notifyVolume();
            return moved;
        }
        if (match == AUDIO || match == AUDIO_ID) {
            values = new ContentValues(values);
            keepAudioKeys(values);
        }
        List<String> args = new ArrayList<>();
        String scope = writeScope(match, uri, args);
        int count = db.update(writeTable(match, uri), values, condition(scope, selection), withArgs(args, selectionArgs));
        if (count > 0) notifyVolume();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        List<String> args = new ArrayList<>();
        String scope = writeScope(match, uri, args);
        String where = condition(scope, selection);
        String[] whereArgs = withArgs(args, selectionArgs);
        String table = writeTable(match, uri);
        if (table.equals("files")) {
            // As on devices of that era, removing a media row removes its file.
            try (Cursor c = db.rawQuery("SELECT _data FROM files WHERE media_type IN (1,2,3)"
                    + (where == null ? "" : " AND " + where), whereArgs)) {
                while (c.moveToNext()) {
                    if (c.getString(0) != null) new File(c.getString(0)).delete();
                }
            }
        }
        int count = db.delete(table, where, whereArgs);
        if (count > 0) notifyVolume();
        return count;
    }

    private static String writeTable(int match, Uri uri) {
        switch (match) {
            case GENRES: case GENRES_ID: return "audio_genres";
            case GENRE_MEMBERS: return "audio_genres_map";
            case PLAYLIST_MEMBERS: case PLAYLIST_MEMBERS_ID: return "audio_playlists_map";
            case IMAGES: case IMAGES_ID: case VIDEO: case VIDEO_ID: case AUDIO: case AUDIO_ID:
            case PLAYLISTS: case PLAYLISTS_ID: case FILES: case FILES_ID: return "files";
            default: throw new UnsupportedOperationException("Invalid URI " + uri);
        }
    }

    /** Like scope(), kept to the rows of the Uri's media type, as the views are on reading. */
    private static String writeScope(int match, Uri uri, List<String> args) {
        String scope = scope(match, uri, args);
        int type = mediaType(match);
        if (type == 0) return scope;
        String byType = "media_type=" + type;
        return scope == null ? byType : byType + " AND " + scope;
    }

    private static int mediaType(int match) {
        switch (match) {
            case IMAGES: case IMAGES_ID: return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            case AUDIO: case AUDIO_ID: return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
            case VIDEO: case VIDEO_ID: return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            case PLAYLISTS: case PLAYLISTS_ID: return TYPE_PLAYLIST;
            default: return 0;
        }
    }

    /** Moves the member at play order position from to position to, renumbering the playlist. */
    private int moveMember(String playlistId, int from, Integer to) {
        List<Long> ids = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT _id FROM audio_playlists_map WHERE playlist_id=? ORDER BY play_order",
                new String[]{playlistId})) {
            while (c.moveToNext()) ids.add(c.getLong(0));
        }
        if (to == null || from < 0 || from >= ids.size() || to < 0 || to >= ids.size()) return 0;
        ids.add(to, ids.remove(from));
        ContentValues order = new ContentValues();
        for (int i = 0; i < ids.size(); i++) {
            order.put("play_order", i);
            db.update("audio_playlists_map", order, "_id=?", new String[]{String.valueOf(ids.get(i))});
        }
        return Math.abs(to - from) + 1;
    }

    /** Keeps artist_id/album_id and the sort keys in step with the artist, album and title. */
    private void keepAudioKeys(ContentValues row) {
        String artist = row.getAsString("artist");
        if (artist != null) {
            row.put("artist_key", key(artist));
            row.put("artist_id", idFor("artists", "artist_id", "artist", artist, null));
        }
        String album = row.getAsString("album");
        if (album != null) {
            row.put("album_key", key(album));
            String path = row.getAsString(MediaStore.MediaColumns.DATA);
            row.put("album_id", idFor("albums", "album_id", "album", album, path == null ? null : albumArt(new File(path))));
        }
        String title = row.getAsString("title");
        if (title != null) row.put("title_key", key(title));
    }

    private long idFor(String table, String idColumn, String nameColumn, String name, String art) {
        ContentValues values = new ContentValues();
        values.put(nameColumn + "_key", key(name));
        values.put(nameColumn, name);
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        if (art != null) {
            values.clear();
            values.put("album_art", art);
            db.update(table, values, "album_key=? AND album_art IS NULL", new String[]{key(name)});
        }
        try (Cursor c = db.rawQuery("SELECT " + idColumn + " FROM " + table + " WHERE " + nameColumn + "_key=?",
                new String[]{key(name)})) {
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    private static String key(String name) {
        // This only trims and lower-cases. MediaStore.Audio.keyFor, which the platform uses for
        // these keys, also drops leading articles and punctuation and builds a collation key, so
        // sort order and matching can differ.
        return name.trim().toLowerCase(Locale.ROOT);
    }

    private void notifyVolume() {
        // A device notifies the volume, which reaches every observer below it; here each collection
        // is notified by name.
        List<String> paths = new ArrayList<>(Arrays.asList("images/media", "video/media", "audio/media",
                "audio/albums", "audio/artists", "audio/genres", "audio/playlists", "file"));
        try (Cursor c = db.rawQuery("SELECT 'audio/genres/'||_id||'/members' FROM audio_genres UNION ALL"
                + " SELECT 'audio/playlists/'||_id||'/members' FROM audio_playlists", null)) {
            while (c.moveToNext()) paths.add(c.getString(0));
        }
        for (String path : paths) {
            getContext().getContentResolver().notifyChange(Uri.parse("content://media/external/" + path), null);
        }
    }

    // ---- scanning ------------------------------------------------------------------------------

    /** Scans a folder and everything below it, skipping dot-folders and folders holding .nomedia. */
    public void scan(File dir) {
        if (scanFolder(dir)) notifyVolume();
    }

    private boolean scanFolder(File dir) {
        File[] children = dir.listFiles();
        if (children == null || dir.getName().startsWith(".") || new File(dir, ".nomedia").exists()) return false;
        boolean changed = false;
        for (File child : children) {
            changed |= child.isDirectory() ? scanFolder(child) : addFile(child);
        }
        return changed;
    }

    /**
     * What the device's scanner does for one path: a file is added or refreshed, a folder is
     * scanned, a path that no longer exists loses its row.
     */
    public void scanFile(File file) {
        boolean changed;
        if (file.isDirectory()) {
            changed = !isNoMediaPath(file) && scanFolder(file);
        } else if (!file.exists()) {
            changed = db.delete("files", "_data=?", new String[]{file.getAbsolutePath()}) > 0;
        } else {
            changed = !isNoMediaPath(file.getParentFile()) && addFile(file);
        }
        if (changed) notifyVolume();
    }

    private boolean isNoMediaPath(File dir) {
        File stop = scanRoot.getAbsoluteFile().getParentFile();
        for (File d = dir.getAbsoluteFile(); d != null && !d.equals(stop); d = d.getParentFile()) {
            if (d.getName().startsWith(".") || new File(d, ".nomedia").exists()) return true;
        }
        return false;
    }

    private boolean addFile(File file) {
        if (file.getName().startsWith(".") || mimeType(file) == null) return false;
        ContentValues row = describe(file);
        String genre = row.getAsString("genre");
        row.remove("genre");
        if (row.getAsInteger("media_type") == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO) keepAudioKeys(row);
        String path = file.getAbsolutePath();
        long id;
        if (db.update("files", row, "_data=?", new String[]{path}) > 0) {
            id = Long.parseLong(stringFor("SELECT _id FROM files WHERE _data=?", path));
        } else {
            row.put("date_added", System.currentTimeMillis() / 1000);
            id = db.insert("files", null, row);
        }
        if (genre != null) {
            ContentValues member = new ContentValues();
            member.put("audio_id", id);
            member.put("genre_id", idForGenre(genre));
            db.insertWithOnConflict("audio_genres_map", null, member, SQLiteDatabase.CONFLICT_IGNORE);
        }
        return true;
    }

    private long idForGenre(String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        db.insertWithOnConflict("audio_genres", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        return Long.parseLong(stringFor("SELECT _id FROM audio_genres WHERE name=?", name));
    }

    /** The row a scanner makes for a file: from the file itself, and from its tags where readable. */
    private ContentValues describe(File file) {
        ContentValues row = new ContentValues();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mime = mimeType(file);
        File parent = file.getAbsoluteFile().getParentFile();
        row.put("_data", file.getAbsolutePath());
        row.put("_display_name", name);
        row.put("title", dot > 0 ? name.substring(0, dot) : name);
        row.put("_size", file.length());
        row.put("date_modified", file.lastModified() / 1000);
        row.put("mime_type", mime);
        row.put("parent", folderId(parent));
        row.put("bucket_id", parent.toString().toLowerCase().hashCode());
        row.put("bucket_display_name", parent.getName());
        int type = mime == null ? 0 : mime.startsWith("image/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                : mime.startsWith("audio/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO
                : mime.startsWith("video/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : 0;
        row.put("media_type", type);
        // Images get no width, height or orientation here; the platform's scanner reads an image's
        // bounds and its EXIF orientation.
        if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE || type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            row.put("datetaken", file.lastModified());
        }
        if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO || type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            readTags(file, row, type == MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO);
        }
        return row;
    }

    private void readTags(File file, ContentValues row, boolean audio) {
        Map<Integer, String> tags = new HashMap<>();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            for (int key : new int[]{MediaMetadataRetriever.METADATA_KEY_DURATION, MediaMetadataRetriever.METADATA_KEY_TITLE,
                    MediaMetadataRetriever.METADATA_KEY_ARTIST, MediaMetadataRetriever.METADATA_KEY_ALBUM,
                    MediaMetadataRetriever.METADATA_KEY_GENRE, MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER,
                    MediaMetadataRetriever.METADATA_KEY_YEAR, MediaMetadataRetriever.METADATA_KEY_COMPOSER,
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT}) {
                String value = retriever.extractMetadata(key);
                if (!TextUtils.isEmpty(value)) tags.put(key, value);
            }
        } catch (RuntimeException unreadable) {
            // A file the retriever can't read keeps the values derived from the file.
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        row.put("duration", number(tags.get(MediaMetadataRetriever.METADATA_KEY_DURATION)));
        String width = tags.get(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        String height = tags.get(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        if (!audio) {
            if (width != null && height != null) {
                row.put("width", number(width));
                row.put("height", number(height));
                row.put("resolution", width + "x" + height);
            }
            return;
        }
        if (tags.containsKey(MediaMetadataRetriever.METADATA_KEY_TITLE)) {
            row.put("title", tags.get(MediaMetadataRetriever.METADATA_KEY_TITLE));
        }
        String artist = tags.get(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        String album = tags.get(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        row.put("artist", artist != null ? artist : MediaStore.UNKNOWN_STRING);
        row.put("album", album != null ? album : file.getAbsoluteFile().getParentFile().getName());
        row.put("genre", tags.get(MediaMetadataRetriever.METADATA_KEY_GENRE));
        row.put("track", number(tags.get(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER)));
        row.put("year", number(tags.get(MediaMetadataRetriever.METADATA_KEY_YEAR)));
        row.put("composer", tags.get(MediaMetadataRetriever.METADATA_KEY_COMPOSER));
        String lower = file.getAbsolutePath().toLowerCase(Locale.ROOT);
        boolean ringtone = lower.contains("/ringtones/"), notification = lower.contains("/notifications/"),
                alarm = lower.contains("/alarms/"), podcast = lower.contains("/podcasts/");
        row.put("is_ringtone", ringtone ? 1 : 0);
        row.put("is_notification", notification ? 1 : 0);
        row.put("is_alarm", alarm ? 1 : 0);
        row.put("is_podcast", podcast ? 1 : 0);
        row.put("is_music", ringtone || notification || alarm || podcast ? 0 : 1);
    }

    /** The leading number of a tag such as "3/12"; 0 when there is none. */
    private static long number(String value) {
        if (value == null) return 0;
        int end = 0;
        while (end < value.length() && Character.isDigit(value.charAt(end))) end++;
        return end == 0 ? 0 : Long.parseLong(value.substring(0, end));
    }

    /** A cover image lying in the audio file's folder, as the device's album art lookup takes. */
    private static String albumArt(File audio) {
        // Art embedded in the audio file is not read here; the platform's provider extracts
        // embedded art before it looks for images in the folder.
        File[] files = audio.getAbsoluteFile().getParentFile().listFiles();
        if (files == null) return null;
        for (File f : files) {
            String name = f.getName().toLowerCase(Locale.ROOT);
            if (name.equals("albumart.jpg") || name.equals("folder.jpg") || name.equals("cover.jpg")) {
                return f.getAbsolutePath();
            }
        }
        return null;
    }

    private long folderId(File dir) {
        String id = stringFor("SELECT _id FROM files WHERE _data=?", dir.getAbsolutePath());
        if (id != null) return Long.parseLong(id);
        ContentValues row = new ContentValues();
        row.put("_data", dir.getAbsolutePath());
        row.put("format", FORMAT_DIRECTORY);
        row.put("title", dir.getName());
        row.put("_display_name", dir.getName());
        row.put("date_modified", dir.lastModified() / 1000);
        row.put("parent", 0);
        return db.insert("files", null, row);
    }

    private static String mimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : MIME_TYPES.get(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
