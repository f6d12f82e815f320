package com.ixrovel.music.folder;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import java.io.File;
import java.util.ArrayList;

/**
 *  Media folder loader
 */

public class FolderLoader extends AsyncTaskLoader<ArrayList<Folder>> {
    private ArrayList<Folder> cachedFolders;

    /**
     * These strings are used as SELECT columns. "count()" is counted per parent group and is
     * looked up by that exact name when rows are read.
     */
    String[] projection = {" Distinct _id, COUNT(_data) AS totalFiles", MediaStore.Files.FileColumns.MEDIA_TYPE,
            MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.PARENT, MediaStore.Files.FileColumns.DATA,
            MediaStore.Files.FileColumns.DISPLAY_NAME, "count()"};

    // Closes the WHERE clause early so the query groups the audio files by their parent folder
    String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = " + MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO+") GROUP BY (parent";

    /**
     * Each row comes from a single file in its folder, so the list is ordered by that file's
     * display name, not by the folder name.
     */
    String sortOrder = MediaStore.Files.FileColumns.DISPLAY_NAME + " ASC";

    public FolderLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(ArrayList<Folder> data) {
        deliverFolders(data);
    }

    @Override
    public ArrayList<Folder> loadInBackground() {
        return loadFolders();
    }

    /**
     * Results are dropped once the loader is reset. They are cached and delivered only while
     * started, so a result arriving while stopped is neither cached nor delivered.
     */
    public void deliverFolders(ArrayList<Folder> folders) {
        if (isReset()) {
            // An async query came in while the loader is reset
            return;
        }

        if (isStarted()) {
            cachedFolders = folders;
            super.deliverResult(folders);
        }

    }


    @Override
    protected void onStartLoading() {
        if (cachedFolders != null) {
            // Deliver any previously loaded data immediately.
            deliverFolders(cachedFolders);
        }

        // A reload happens when a content change is pending or nothing is cached yet.
        if (takeContentChanged() || cachedFolders == null) {
            // When the observer detects a change, it should call onContentChanged()
            // on the Loader, which will cause the next call to takeContentChanged()
            // to return true. If this is ever the case (or if the current data is
            // null), we force a new load.
            forceLoad();
        }

        // The registered flag keeps repeated starts from adding the same observer twice.
        registerObserver();
    }

    @Override
    protected void onStopLoading() {
        // The Loader is in a stopped state, so we should attempt to cancel the
        // current load (if there is one).
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();

        // Ensure the loader has been stopped.
        onStopLoading();

        // At this point we can release the resources associated with 'cachedFolders'.
        cachedFolders = null;

        // The Loader is being reset, so we should stop monitoring for changes to data.
        unregisterObserver();
    }

    @Override
    protected void onAbandon() {
        super.onAbandon();
        // An abandoned loader no longer watches for changes.
        unregisterObserver();
    }

    public ArrayList<Folder> loadFolders() {
        return queryExternalFolders();
    }

    private ArrayList<Folder> queryExternalFolders() {
        return queryFolders(MediaStore.Files.getContentUri("external"));
    }

    private ArrayList<Folder> queryFolders(Uri uri) {
        ArrayList<Folder> folders = new ArrayList<>();

        final Cursor cursor = getContext().getContentResolver().query(uri, projection, selection, null, sortOrder);

        if (cursor != null) {
            try {

                // getColumnIndexOrThrow throws when a column is absent. That error leaves
                // loadInBackground, and the finally block still closes the cursor.
                final int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID);
                cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME);
                final int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                final int totalAudio = cursor.getColumnIndexOrThrow("count()");

                if (cursor.moveToFirst()) {
                    do {
                        // A row whose path is null or has no parent throws here and is skipped.
                        try {
                            Folder folder = new Folder();

                            folder.id = cursor.getString(idColumn);
                            folder.filePath = cursor.getString(dataColumn);

                            File file = new File(cursor.getString(dataColumn));

                            // For /storage/emulated/0/Music/a.mp3, the name is "Music" and the
                            // path is /storage/emulated/0/Music.
                            folder.name = file.getParentFile().getName();
                            folder.path = file.getParentFile().getPath();

                            // The number of audio files grouped under this parent.
                            folder.count = cursor.getInt(totalAudio);
                            folders.add(folder);

                        } catch (Exception e) {
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }

        // A null cursor or no rows gives an empty list, never null, so the fragment sets an
        // adapter with zero items.
        return folders;
    }

    private boolean registered = false;
    private final Loader<ArrayList<Folder>>.ForceLoadContentObserver observer = new ForceLoadContentObserver();

    private void registerObserver() {
        if (!registered) {
            getContext().getContentResolver().registerContentObserver(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, false, observer);
            registered = true;
        }
    }

    private void unregisterObserver() {
        if (registered) {
            // The flag is cleared first, so a second unregister call does nothing.
            registered = false;
            getContext().getContentResolver().unregisterContentObserver(observer);
        }
    }


}
