/*
 * Loads the device's video folders in the background for the support Loader framework. One
 * MediaStore query over external videos, grouped by bucket, yields a VideoFolderinfo per bucket. A
 * .Statuses directory under external storage that holds videos, and any hidden folders from
 * RootHelper, are appended after those. The last delivered list is cached in folders and
 * redelivered on start. A content observer registered at start forces a reload when external video
 * content changes, until reset or abandon unregisters it.
 */
package com.ixrovel.music.video;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ixrovel.photosgallery.photo.VideoFileFilter;
import com.velvodor.fenster.model.RootHelper;
import com.velvodor.fenster.model.VideoFolderinfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VideoFolderLoader extends AsyncTaskLoader<List<VideoFolderinfo>> {

    /**
     * count() is an aggregate, so with the grouping in queryFolders it gives the number of videos
     * in each bucket; DATA gives one file path per group, from which the folder path is derived.
     */
    private static final String[] PROJECTION =
            new String[]{
                    MediaStore.Video.VideoColumns.BUCKET_ID,
                    MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.VideoColumns.DATE_TAKEN,
                    MediaStore.Video.VideoColumns.DATE_MODIFIED,
                    MediaStore.Video.VideoColumns.DATA,
                    "count()",
            };

    private List<VideoFolderinfo> folders;
    private boolean observerRegistered = false;
    /**
     * This observer calls onContentChanged, which reloads at once while started and otherwise
     * marks the change for takeContentChanged.
     */
    private final ForceLoadContentObserver contentObserver = new ForceLoadContentObserver();

    public VideoFolderLoader(Context context) {
        super(context);
    }

    @Override
    public List<VideoFolderinfo> loadInBackground() {
        return loadFolders();
    }

    @Override
    public void deliverResult(List<VideoFolderinfo> data) {
        deliverFolders(data);
    }

    public void deliverFolders(List<VideoFolderinfo> data) {
        // Results are dropped after reset, and while stopped they are neither cached nor
        // delivered.
        if (isReset()) {
            return;
        }

        if (isStarted()) {
            folders = data;
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        // The cached list is shown first; takeContentChanged also clears the pending flag, so one
        // change causes one reload.
        if (folders != null) {
            deliverFolders(folders);
        }
        if (takeContentChanged() || folders == null) {
            forceLoad();
        }
        registerObserver();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        // Clearing the cache makes the next onStartLoading run a fresh query.
        folders = null;
        unregisterObserver();
    }

    @Override
    protected void onAbandon() {
        super.onAbandon();
        unregisterObserver();
    }

    public List<VideoFolderinfo> loadFolders() {
      return   queryVideoFolders();
    }


    private List<VideoFolderinfo> queryVideoFolders() {
        return queryFolders(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                PROJECTION,
                MediaStore.Video.VideoColumns.BUCKET_ID,
                MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Video.VideoColumns.DATE_TAKEN,
                MediaStore.Video.VideoColumns.DATA
        );
    }

    private List<VideoFolderinfo> queryFolders(Uri uri, String[] projection, String bucketId, String bucketName, String dateTaken, String data) {
        final List<VideoFolderinfo> folders = new LinkedList<>();
        Cursor cursor=null;
        try {
             // The selection closes the WHERE clause early to group the rows by bucket
             cursor = getContext().getContentResolver().query(uri, projection, "1) GROUP BY 1,(2", null, "MAX(" + MediaStore.Video.VideoColumns.DATE_TAKEN + ") DESC");
        }
        catch (SQLiteException e)
        {
            // On this exception cursor stays null and the method returns an empty list, without
            // the statuses or hidden folders.
            Crashlytics.logException(new Throwable("Exception in Query",e));
        }
        if (cursor != null) {
            try {
                final int idColumn = cursor.getColumnIndexOrThrow(bucketId);
                final int bucketNameColumn = cursor.getColumnIndexOrThrow(bucketName);
                final int pathColumn = cursor.getColumnIndexOrThrow(data);
                final int dateTakenColumn = cursor.getColumnIndexOrThrow(dateTaken);

                if (cursor.moveToFirst()) {
                    do {
                        VideoFolderinfo folder = new VideoFolderinfo();
                        folder.folderName = cursor.getString(bucketNameColumn);
                        folder.bucket_id = cursor.getString(idColumn);
                        folder.last_modified = cursor.getLong(dateTakenColumn);
                        folder.folderPath = cursor.getString(pathColumn);
                        folder.fileCount = ""+cursor.getInt(cursor.getColumnIndex("count()"));

                        if (folder.folderPath != null){

                            final File file = new File(folder.folderPath);

                            // fileSize is the length of the single file whose path the group
                            // returned, not a folder total; File.length() gives 0 for a missing
                            // file.
                            folder.fileSize = file.length();

                            if (file != null) {
                                try {
                                    // For example, a path ending in Movies/clip.mp4 becomes the
                                    // canonical path of Movies, with any symbolic links resolved.
                                    if (file.getParentFile() != null)
                                        folder.folderPath = file.getParentFile().getCanonicalPath();
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                }
                                catch (Exception E) {
                                    Crashlytics.logException(E);
                                }
                            }
                        }
                        folders.add(folder);
                    } while (cursor.moveToNext());
                }
            } finally {
                // Runs even when getColumnIndexOrThrow throws for a missing column.
                cursor.close();
            }

                // Appended entries follow the date-sorted MediaStore folders rather than being
                // sorted with them.
                VideoFolderinfo aWhatsAppStatusFolder = getWhatsAppStatusFolder();
                if(aWhatsAppStatusFolder!=null)
                    folders.add(aWhatsAppStatusFolder);

                 ArrayList<VideoFolderinfo> aHidenList = RootHelper.getHidenVideoFolderIfExistWithVideo(getContext());
                if(aHidenList!=null)
                    folders.addAll(aHidenList);

        }
        return folders;
    }

    private void registerObserver() {
        // Register the observers.
        if (!observerRegistered) {
            // With notifyForDescendants false, only notifications on the external video URI itself
            // or its ancestors trigger the observer.
            getContext().getContentResolver().registerContentObserver(MediaStore.Video.Media
                    .EXTERNAL_CONTENT_URI, false, contentObserver);
            observerRegistered = true;
        }
    }


    private void unregisterObserver() {
        // Unregister the observer.
        if (observerRegistered) {
            observerRegistered = false;
            getContext().getContentResolver().unregisterContentObserver(contentObserver);
        }
    }

    public VideoFolderinfo getWhatsAppStatusFolder() {
        VideoFolderinfo statusFolder= null;
        try {
            String statusesPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses";
            Log.d("PATH ", statusesPath);
            File statusesDirectory = new File(statusesPath);
            if (statusesDirectory.exists() && statusesDirectory.isDirectory()) {
                // Only files the VideoFileFilter accepts count; listFiles returns null on an I/O
                // error, which leaves the folder out.
                File[] files = statusesDirectory.listFiles(new VideoFileFilter());
                if (files != null && files.length > 0) {
                    statusFolder  = new VideoFolderinfo();
                    statusFolder.fileCount = ""+files.length;
                    statusFolder.folderPath = statusesDirectory.getAbsolutePath();
                    // fileSize here is the directory entry's own length, not the sum of its
                    // videos.
                    statusFolder.fileSize =  statusesDirectory.length();
                    statusFolder.folderName = statusesDirectory.getName();
                    statusFolder.last_modified = statusesDirectory.lastModified();
                }
            }
        }catch (Exception E)
        {
            // Any failure is logged and returns null, so the folder is omitted.
            Log.d("Error in Whats app",E.toString());
        }
        return statusFolder;
    }
}
