/*
 * Static helpers for media files. They turn byte counts and timestamps into display labels, send
 * files to other apps in one multi-item share intent, and delete files directly or through
 * MediaStore content URIs. They also resolve a URI to a display name and to the MediaStore bucket
 * id of the image it names. The methods share no state; getBucketId relies on getFileName and then
 * on a query of the external images table.
 */
package com.ixrovel.photosgallery.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.text.format.DateFormat;

import com.crashlytics.android.Crashlytics;
import com.ixrovel.music.sort.UriHelper;
import com.ixrovel.themelibrary.ThemeUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MediaFileUtils {
    /**
     * format the given file size to a readable string.
     *
     * @param size file size in bytes
     * @return readable string
     */
    public static String formatFileSize(long size) {
        // Zero or negative sizes give an empty label.
        if (size < 1) return "";
        DecimalFormat df = new DecimalFormat("0.00");
        float sizeKb = 1024.0f;
        // Units are powers of 1024: 1,048,576 bytes per MB and 1,073,741,824 per GB, computed in
        // float.
        float sizeMb = sizeKb * sizeKb;
        float sizeGb = sizeMb * sizeKb;

        // Anything under 1 MB is shown in Kb, including sizes under 1 KB: 512 bytes gives "0.50
        // Kb", 1536 gives "1.50 Kb".
        if (size < sizeMb) {
            return df.format(size / sizeKb) + " Kb";
        }

        else if (size < sizeGb) {
            // For example 5,242,880 bytes is 5,242,880 / 1,048,576 = 5, shown as "5.00 MB".
            return df.format(size / sizeMb) + " MB";
        }

        else if (size < sizeGb * sizeKb) {
            return df.format(size / sizeGb) + " GB";
        }
        // Sizes of 1024 GB or more fall through to an empty label.
        return "";
    }

    /**
     * get a formatted datetime string representing the given date.
     *
     * @param dateMilis date in milliseconds
     * @return a formatted datetime string
     */
    public static String formatDateLabel(long dateMilis) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(dateMilis);
        Calendar now = Calendar.getInstance();
        String newLabel = "";
        // daysAgo is measured from midnight at the start of the date's own day, not from the exact
        // time. An item from 23:00 yesterday seen at 08:00 today is 32 hours past that midnight,
        // 32/24 = 1.33, floored to 1, so it is labelled "Yesterday".
        Calendar day = (Calendar) date.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long daysAgo = (long) Math.floor((now.getTimeInMillis() - day.getTimeInMillis()) / 86400000.0);

        // The label for today keeps its trailing space.
        if (daysAgo == 0) {
            newLabel = "Today ";
        } else if (daysAgo == 1) {
            newLabel = "Yesterday";
        } else if (daysAgo > 1 && daysAgo < 5) {
            newLabel = DateFormat.format("EEEE", date).toString();
        } else if (now.get(Calendar.YEAR) == date.get(Calendar.YEAR)) {
            newLabel = DateFormat.format("EEEE, dd MMM", date).toString();
        } else {
            newLabel = DateFormat.format("EEEE, dd MMM yyyy", date).toString();
        }

        return newLabel;
    }

    public static void shareImages(Activity activity, ArrayList<String> imagesSelectedList) {

        // Activity.isDestroyed exists only from API 17, so older versions take the second branch,
        // which checks isFinishing instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity != null && !activity.isDestroyed())
            {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND_MULTIPLE);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Photo Shared from Sample Gallery");
                intent.setType("image/*");
                ArrayList<Uri> filesToSend = new ArrayList<>();
                // Null or empty paths and files that do not exist are skipped, so the shared list
                // can be shorter than the input.
                for (String s : imagesSelectedList) {
                    if(s!=null && !s.equals(""))
                    {
                        File f = new File(s);
                        try {
                            if(f!=null && f.exists())
                            {
                                // When ThemeUtils.isOreoOrLater is true, each file is wrapped in a
                                // content URI from the FileProvider with this authority; otherwise
                                // a plain file URI is used.
                                if(ThemeUtils.isOreoOrLater())
                                {
                                    Uri fileUri = FileProvider.getUriForFile(activity, "com.ixrovel.music.videoplayer.provider", f);
                                    if(fileUri !=null)
                                    {
                                        filesToSend.add(fileUri);
                                    }
                                }else
                                {
                                    Uri uri = Uri.fromFile(f);
                                    if (uri != null)
                                    {
                                        filesToSend.add(uri);
                                    }
                                }

                            }
                        } catch (Exception ex) {
                            // A failure on one file is logged to Crashlytics and only that file is
                            // dropped; the loop goes on with the rest.
                            Crashlytics.logException(new Throwable("FileProvider URI issue ", ex));
                        }
                    }
                }
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filesToSend);
                // Lets the receiving app read the content URIs produced above.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The intent is started even when no file survived the filtering.
                activity.startActivity(intent);


            }
        } else {
            if (activity != null && !activity.isFinishing()) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share pics");
                shareIntent.setType("image/jpeg");
                ArrayList<Uri> files = new ArrayList<>();
                for(String path : imagesSelectedList ) {
                    // Every path becomes a file URI without the null, empty or existence checks of
                    // the branch above.
                    files.add(Uri.fromFile(new File(path)));
                }
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                activity.startActivity(shareIntent);
            }
        }

    }




    public static void deleteFile(String filepath)
    {
        File file = new File(filepath);
        if (file.exists())
        {
            // The boolean result of delete is ignored, so a file that cannot be removed is left
            // without notice.
            file.delete();
        }
    }

    public static void deleteImages(Context context, ArrayList<Long> imagesSelectedID)
    {
        ContentResolver cr = context.getContentResolver();
        // Each id is appended to the external images URI and that row is deleted through the
        // ContentResolver. An id with no matching row deletes nothing, and the returned counts are
        // not used.
        for (long selectedId :  imagesSelectedID ) {
            Uri singleImageUri = ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selectedId);
            cr.delete(singleImageUri, null, null);
        }
    }

    public static void deleteImage(Context context, long selectedId)
    {
        ContentResolver cr = context.getContentResolver();
        // Single-id form of deleteImages, using the same external images URI.
        Uri singleImageUri = ContentUris.withAppendedId(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selectedId);
        cr.delete(singleImageUri, null, null);
    }


    public static void deleteVideo(Context context, long currentID){
        ContentResolver cr = context.getContentResolver();
        // Same as deleteImage but against the external video table.
        Uri videoUri = ContentUris.withAppendedId(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, currentID);
        cr.delete(videoUri, null, null);
    }

    public static String getFileName(Context context, Uri uri)
    {
        String result = null;
        if (uri.getScheme().equals("file")) {
            result = uri.getLastPathSegment();
        } else if (uri.getScheme().equals("content")) {
            // For content URIs the provider is asked for the DISPLAY_NAME of its first row.
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // fall back to the last segment of the uri path
        if (result == null) {
            // Used when the scheme is neither file nor content, or the provider gave no name. For
            // example, a path of "/media/42" yields "42".
            result = uri.getPath();
            int cut = result.lastIndexOf(File.separatorChar);
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    public static long getBucketId(Context context, Uri selectedImage)
    {
        Cursor cursor = null;
        try {
            // A file URI, or a content URI whose provider gives its _data path, is matched by its
            // whole path. Other URIs give only the file name, matched as the last segment of _data,
            // so the first row with that name decides the bucket.
            String fileName = getFileName(context, selectedImage);
            String filePath = UriHelper.getPath(context, selectedImage);
            boolean byPath = filePath != null;
            String[] projection = {MediaStore.Images.ImageColumns.BUCKET_ID};
            cursor = context.getContentResolver().query
                    (
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            byPath ? "_data = ? " : "_data like ? ",
                            new String[] { byPath ? filePath : "%/"+fileName },
                            null
                    );
            int bucketIdIndex = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID);
            // A matching row is needed: the result of moveToFirst is not checked before getLong
            // reads the bucket id.
            cursor.moveToFirst();
            return cursor.getLong(bucketIdIndex);
        }
        finally
        {
            // Runs on both the normal return and a thrown exception, so the cursor is always
            // released once it was opened.
            if (cursor != null)
                cursor.close();
        }
    }
}
