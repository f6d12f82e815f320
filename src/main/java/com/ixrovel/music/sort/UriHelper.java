/*
 * Holds two separate helpers: one opens this package's store listing through a market: intent, and
 * one turns a file or content uri into a filesystem path. openStorePage only forwards to
 * openUpdatePage.
 */
package com.ixrovel.music.sort;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class UriHelper {

    /**
     * Opens the app's store page (the drawer header's account and update entries).
     */
    public static void openStorePage(Activity activity) {
        openUpdatePage(activity);
    }

    public static void openUpdatePage(Activity activity) {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        // When no app handles market: uris, the exception is printed and nothing opens.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * The file path of a file:// uri, or the _data column of a content:// uri; null if neither.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // The scheme check ignores case, so FILE uris match as well.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            Cursor cursor = null;
            try {
                // For content uris the path comes from the DATA column. Any exception from the
                // query or a missing column is printed, and the method returns null.
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing in finally releases the cursor on the early return inside try as well.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Reached for other schemes, a null scheme, an empty cursor or a failed query.
        return null;
    }
}
