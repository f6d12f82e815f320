/*
 * Loads the device's video entries from the MediaStore on a background thread and hands them to
 * the loader framework as a list. A query either filters one bucket or matches rows whose MIME
 * type contains "video". It builds a VideoFileInfo per row and, in the unfiltered case, appends
 * extra entries from RootHelper. The last delivered list is cached in videos, so a restart
 * redelivers it at once. A content observer on the image and video stores forces a reload when
 * either changes.
 */
package com.velvodor.fenster.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.crashlytics.android.Crashlytics;
import com.velvodor.fenster.model.FileSpecUtils;
import com.velvodor.fenster.model.RootHelper;
import com.velvodor.fenster.model.VideoFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VideoFileLoader extends AsyncTaskLoader<List<VideoFileInfo>> {

    /**
     * Columns requested from the MediaStore. queryVideos looks up the ID, name, data,
     * date-modified, duration and bookmark columns with getColumnIndexOrThrow, so dropping any of
     * those here makes every query throw.
     */
    private static final String[] PROJECTION =
            new String[]{
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DATE_TAKEN,
                    MediaStore.Video.Media.DATE_MODIFIED,
                    MediaStore.Video.Media.MIME_TYPE,
                    MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.BOOKMARK,
            };

    /**
     * When false, registerObservers and unregisterObservers return at once, so store changes
     * trigger no reload.
     */
    private boolean observeChanges = true;
    private boolean observing = false;
    /**
     * One observer serves both URIs. A change calls onContentChanged, which reloads if the loader
     * is started and otherwise marks the content changed for onStartLoading to pick up.
     */
    private final Loader<List<VideoFileInfo>>.ForceLoadContentObserver observer
            = new Loader.ForceLoadContentObserver();

    /**
     * Null means nothing has been delivered since creation or the last reset.
     */
    private List<VideoFileInfo> videos;
    /**
     * Values bound to the "=?" in bucketSelection; null selects every video instead.
     */
    private String[] bucketArgs = null;

    /**
     * Routes framework deliveries through deliverVideos, so the cache is updated on the same path.
     */
    @Override
    public void deliverResult(List<VideoFileInfo> data) {
        deliverVideos(data);
    }

    @Override
    public List<VideoFileInfo> loadInBackground() {
        return loadVideos();
    }

    public VideoFileLoader(Context context, String[] bucketArgs) {
        super(context);
        this.bucketArgs = bucketArgs;
    }

    public VideoFileLoader(Context context, String[] bucketArgs, boolean observeChanges) {
        super(context);
        this.bucketArgs = bucketArgs;
        this.observeChanges = observeChanges;
    }

    /**
     * Redelivers the cached list first, then queries only if the store changed while stopped or
     * nothing is cached. The observing flag keeps repeated starts to one registration.
     */
    @Override
    protected void onStartLoading() {
        if (videos != null) {
            deliverVideos(videos);
        }
        if (takeContentChanged() || videos == null) {
            forceLoad();
        }
        registerObservers();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    /**
     * Cancels any running load and drops the cache, so the next start always runs a fresh query.
     */
    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        videos = null;
        unregisterObservers();
    }

    @Override
    protected void onAbandon() {
        super.onAbandon();
        unregisterObservers();
    }

    public List<VideoFileInfo> loadVideos() {
        return queryAllVideos();
    }

    public void deliverVideos(List<VideoFileInfo> data) {
        // Results arriving while the loader is reset or stopped are dropped and not cached.
        if (isReset() || !isStarted()) {
            return;
        }
        videos = data;
        super.deliverResult(data);
    }

    private List<VideoFileInfo> queryAllVideos() {
        return queryVideos(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                PROJECTION,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_TAKEN,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.MIME_TYPE);
    }

    final String bucketSelection = MediaStore.Video.Media.BUCKET_ID + "=?";


    private List<VideoFileInfo> queryVideos(Uri contentUri, String[] projection, String bucketSortBy,
                                                String idColumn, String nameColumn, String took,
                                                String modified, String mimeType) {

        // Stays empty and is returned as is when the resolver gives no cursor; the hidden-video
        // step is then skipped too.
        List<VideoFileInfo> list = new LinkedList<VideoFileInfo>();

        Cursor cursor;
        String selectionMimeType = MediaStore.MediaColumns.MIME_TYPE + " like ?";
        String[] selectionArgsMimeType = {"%video%"};
        // With a bucket, the MIME-type filter is not applied; both branches order rows by
        // descending ID.
        if (bucketArgs != null) {
            cursor = getContext().getContentResolver()
                    .query(contentUri, projection, bucketSelection, bucketArgs, idColumn + " DESC");
        } else {
            cursor = getContext().getContentResolver()
                    .query(contentUri, projection, selectionMimeType, selectionArgsMimeType, idColumn + " DESC");

        }
        if (cursor != null) {
            try {
                // These lookups sit outside the per-row try, so a missing column propagates out of
                // the method after the finally closes the cursor.
                int idIndex = cursor.getColumnIndexOrThrow(idColumn);
                int titleIndex = cursor.getColumnIndexOrThrow(nameColumn);
                int pathIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                // This reads the DATE_MODIFIED column, so createdTime ends up holding the
                // modification time.
                int modifiedIndex = cursor.getColumnIndexOrThrow(modified);
                int durationIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                int bookmarkIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BOOKMARK);

                while (cursor.moveToNext()) {
                    // A row that throws is logged and skipped, so one bad entry does not abort the
                    // scan.
                    try {
                        long modifiedTime = cursor.getLong(modifiedIndex);

                        VideoFileInfo info = new VideoFileInfo();
                        info.row_ID = cursor.getLong(idIndex);
                        info.file_name = cursor.getString(titleIndex);
                        info.file_path = cursor.getString(pathIndex);
                        info.createdTime = modifiedTime;
                        info.lastPlayedDuration = cursor.getLong(bookmarkIndex);
                        info.isDirectory = false;
                        info.setFindDuplicate(false);
                        // File details are built only for a non-empty path, using the row's
                        // DURATION value; rows without a path are still added with their basic
                        // fields.
                        if (info.file_path != null && !info.file_path.equals("")) {
                            info.setFileInfo(FileSpecUtils.getInfo(new File(info.file_path),
                                    cursor.getLong(durationIndex),
                                    1
                            ));

                        }
                        info.increment();
                        list.add(info);
                    } catch (Exception e) {
                        Crashlytics.logException(new Throwable("Filed in file info", e));
                    }

                }
            } finally {
                cursor.close();
            }
            /*If bucket ID is setted it won't be showing the hided video*/
            if (bucketArgs == null) {
                // Appended after the sorted rows, so these entries come last regardless of ID.
                ArrayList<VideoFileInfo> findHidenVideo = RootHelper.getHidenVideoFileIfExistWithVideo(getContext());
                if (findHidenVideo != null) {
                    list.addAll(findHidenVideo);
                }
            }
        }

        return list;
    }

    private void registerObservers() {
        // Both URIs are watched without descendants; observing is set only after both
        // registrations.
        if (observing || !observeChanges) return;
        ContentResolver r = getContext().getContentResolver();
        r.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, observer);
        r.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false, observer);
        observing = true;
    }

    private void unregisterObservers() {
        if (!observing || !observeChanges) return;
        observing = false;
        // A single unregister call removes the shared observer from both URIs.
        getContext().getContentResolver().unregisterContentObserver(observer);
    }
}
