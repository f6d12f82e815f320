/*
 * Background loader that builds the device's image list as MediaStoreData, newest first, from a
 * MediaStore query or from an alternate file-based source. loadInBackground runs loadSortedMedia,
 * which checks storage permission, queries through queryImages and queryMedia, then sorts. Results
 * pass through deliverList, which caches them. onStartLoading hands back the cache at once and
 * reloads only when there is none or content changed. A content observer on the external images
 * Uri marks such changes, and onReset and onAbandon unregister it.
 */
package com.ixrovel.photosgallery.mediadatastore;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.crashlytics.android.Crashlytics;
import com.ixrovel.photosgallery.model.MediaDetailsReader;
import com.ixrovel.photosgallery.photo.FILE_MIME_TYPE;
import com.ixrovel.photosgallery.photo.FileExtensions;
import com.ixrovel.photosgallery.utils.MediaFileUtils;
import com.ixrovel.themelibrary.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class MediaStoreLoader extends AsyncTaskLoader<List<MediaStoreData>> {

    /**
     * Loader's observer: a MediaStore change force-loads while the loader is started; otherwise it
     * is recorded for takeContentChanged in onStartLoading.
     */
    private final Loader<List<MediaStoreData>>.ForceLoadContentObserver contentObserver = new Loader.ForceLoadContentObserver();

    /**
     * Columns read for each row in queryMedia; all but the mime type are looked up with
     * getColumnIndexOrThrow, so dropping one makes the query throw.
     */
    private static final String[] projection = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.ORIENTATION,
    };
    /**
     * The single placeholder is filled from selectionArgs to limit results to one bucket; unused
     * when selectionArgs is null.
     */
    final String selection = MediaStore.Images.Media.BUCKET_ID + "=?";

    private final boolean loadDetails;
    private boolean observerRegistered = false;
    /**
     * Last delivered list; null when permission was missing or nothing has loaded yet, and a null
     * cache forces a fresh load on the next start.
     */
    private List<MediaStoreData> cachedData;

    private String[] selectionArgs = null;

    /**
     * When true, queryMedia takes its list from FileExtensions for mimeType instead of querying
     * MediaStore.
     */
    private boolean useAlternateSource = false;


    private FILE_MIME_TYPE mimeType;
    private Context context;

    /**
     * This constructor leaves useAlternateSource false and mimeType null, so it queries
     * MediaStore.
     */
    public MediaStoreLoader(Context context, String[] selectionArgs, boolean loadDetails) {
        super(context);
        this.context=context;
        this.selectionArgs = selectionArgs;
        this.loadDetails = loadDetails;
    }

    public MediaStoreLoader(Context context, String[] selectionArgs, boolean loadDetails,boolean useAlternateSource,FILE_MIME_TYPE mimeType) {
        super(context);
        this.context=context;
        this.selectionArgs = selectionArgs;
        this.loadDetails = loadDetails;
        this.useAlternateSource=useAlternateSource;
        this.mimeType=mimeType;
    }

    @Override
    public void deliverResult(@Nullable List<MediaStoreData> data) {
        deliverList(data);
    }

    @Nullable
    @Override
    public List<MediaStoreData> loadInBackground() {
        return loadSortedMedia();
    }

    public void deliverList(List<MediaStoreData> data) {
        // Results arriving after a reset or while stopped are dropped and not cached.
        if (isReset() || !isStarted()) {
            return;
        }
        cachedData = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading() {
        if (cachedData != null) {
            deliverList(cachedData);
        }
        // The cache, if any, is delivered first so the UI has data while a reload caused by a
        // change runs.
        if (takeContentChanged() || cachedData == null) {
            forceLoad();
        }
        // Guarded by observerRegistered, so repeated starts register a single observer.
        registerObserver();
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Cancels any running load, drops the cache so the next start reloads, then stops
        // observing.
        super.onReset();
        onStopLoading();
        cachedData = null;
        unregisterObserver();
    }

    @Override
    protected void onAbandon() {
        super.onAbandon();
        unregisterObserver();
    }


    /**
     * Get list of all sorted mediafiles.
     * This method should not be called in UI Thread.
     */
    public List<MediaStoreData> loadSortedMedia() {

        final List<MediaStoreData> mediaList;
        if (EasyPermissions.hasPermissions(context, PermissionUtils.storageAllPermissions)) {
            mediaList = queryImages();
            Collections.sort(mediaList, new Comparator<MediaStoreData>() {
                public int compare(MediaStoreData d1, MediaStoreData d2) {

                    return compareByDate(d1, d2);
                }

                public int compareByDate(MediaStoreData p1, MediaStoreData p2) {
                    // Arguments are reversed to sort descending by timestamp: items with 100 and
                    // 200 end up with the 200 item first.
                    return Long.valueOf(p2.timestamp).compareTo(p1.timestamp);

                }

            });
        } else {
            // Without permission the result is null, which deliverList caches, so each later start
            // forces another load.
            Crashlytics.logException(new Throwable("Read file permission rwequired"));
            mediaList = null;
        }
        return mediaList;
    }

    /**
     * Query for all available image on device
     */
    @SuppressWarnings("ResourceType")
    private List<MediaStoreData> queryImages() {

        // Sorted by date taken descending in the query; loadSortedMedia still re-sorts the result
        // by timestamp.
        return queryMedia(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATE_MODIFIED,
                MediaStore.Images.Media.MIME_TYPE,
                MediaStore.Images.Media.ORIENTATION,
                MediaStoreData.Type.IMAGE);

    }

    /**
     * Query for media (image or videos) on device
     *
     * @param sortColumn     Used for query sorting
     * @param idColumn       The id of the column
     * @param takenColumn    The date taken of the column
     * @param modifiedColumn The date modified of the column
     * @param mimeTypeColumn The MimeType of the colum
     * @param mediaType      Either images or videos
     */
    @SuppressWarnings("ResourceType")
    private List<MediaStoreData> queryMedia(Uri queryUri, String[] projection, String sortColumn, String idColumn,
                                            String takenColumn, String modifiedColumn, String mimeTypeColumn,
                                            String orientationColumn, MediaStoreData.Type mediaType) {
        Cursor cursor;
        List<MediaStoreData> list = new ArrayList<>();

        if(useAlternateSource)
            list= FileExtensions.getMediaList(getContext(), mimeType);
        else {
            if (selectionArgs != null) {
                cursor = getContext().getContentResolver().query(queryUri, projection, selection, selectionArgs, sortColumn + " DESC");
            } else {
                cursor = getContext().getContentResolver().query(queryUri, projection, null, null, sortColumn + " DESC");
            }

            // A null cursor yields an empty list rather than null.
            if (cursor == null)
                return list;
            try {

                final int idIndex = cursor.getColumnIndexOrThrow(idColumn);
                final int dataIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                final int takenIndex = cursor.getColumnIndexOrThrow(takenColumn);
                final int modifiedIndex = cursor.getColumnIndexOrThrow(modifiedColumn);
                // getColumnIndex returns -1 instead of throwing when the mime type column is
                // absent.
                final int mimeTypeIndex = cursor.getColumnIndex(mimeTypeColumn);
                final int orientationIndex = cursor.getColumnIndexOrThrow(orientationColumn);
                final int sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
                while (cursor.moveToNext()) {
                    long identifier = cursor.getLong(idIndex);
                    long takenTime = cursor.getLong(takenIndex);
                    String mimeType = cursor.getString(mimeTypeIndex);
                    long modifiedTime = cursor.getLong(modifiedIndex);
                    int orientationValue = cursor.getInt(orientationIndex);
                    String path = cursor.getString(dataIndex);
                    long size = cursor.getLong(sizeIndex);
                    // The date label is built by MediaFileUtils from the taken time.
                    final MediaStoreData data = new MediaStoreData(identifier, path,size, mimeType, takenTime, modifiedTime, orientationValue, MediaFileUtils.formatDateLabel(takenTime));
                    data.setDetailsEnabled(loadDetails);
                    // Reading details opens each file on the loader thread, adding disk I/O for
                    // every row.
                    if (loadDetails) {
                        data.setDetails(MediaDetailsReader.read(new File(path), 0));
                        data.refreshDetails();
                    }
                    list.add(data);
                }
            } finally {
                // Closed in finally so the cursor is released even when a column lookup throws.
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Register the content observer
     */
    private void registerObserver() {
        if (!observerRegistered) {
            getContext()
                    .getContentResolver()
                    .registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, contentObserver);
            observerRegistered = true;
        }
    }

    /**
     * Unregister the content observer
     */
    private void unregisterObserver() {
        if (observerRegistered) {
            // The flag is cleared before unregistering, so a repeated call does nothing.
            observerRegistered = false;
            getContext().getContentResolver().unregisterContentObserver(contentObserver);
        }
    }
}
