/*
 * Helpers for querying and showing the device's music. One builds a MediaStore song query narrowed
 * by static album and artist filters. Others style a search box and run simple network and
 * API-level checks. The filter fields are global state: a value a caller sets stays in effect for
 * every later buildSongCursor call until it is set back to null.
 */
package com.ixrovel.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.widget.EditText;

public class CommonUtils {
    /**
     * Raw ids concatenated straight into the SQL selection; null means no album filter.
     */
    public static String filterAlbumId;
    public static String filterArtistId;
    private static int pendingIndexA = -1;
    private static int pendingIndexB = -1;
    static String[] projectionIdName = {BaseColumns._ID, MediaStore.Audio.Playlists.NAME};


    /**
     * Builds a loader over external music with a non-empty title. For example, with filterAlbumId
     * "7" and no query, the selection is title != '' AND album_id=7 AND is_music=1, ordered by
     * track, title_key. A non-empty query is passed to the provider as an encoded filter parameter
     * on the Uri.
     */
    public static CursorLoader buildSongCursor(Activity activity, String query) {
        String sortOrder = "title_key";
        StringBuilder selection = new StringBuilder();
        selection.append(MediaStore.Audio.AudioColumns.TITLE + " != ''");

        if (filterAlbumId != null) {
            selection.append(" AND "+MediaStore.Audio.AudioColumns.ALBUM_ID + "=" + filterAlbumId);
            sortOrder = MediaStore.Audio.AudioColumns.TRACK + ", " + sortOrder;
        }

        if (filterArtistId != null) {
            selection.append(" AND "+MediaStore.Audio.AudioColumns.ARTIST_ID + "=" + filterArtistId);
        }

        // Match only audio files marked as music, not recordings or ringtones.
        selection.append(" AND " + MediaStore.Audio.Media.IS_MUSIC + "=1");
        final Uri baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Uri uri = baseUri;
        if (!TextUtils.isEmpty(query)) {
            uri = baseUri.buildUpon().appendQueryParameter("filter", Uri.encode(query)).build();
        }

        return new CursorLoader(activity, uri, Constants.audioProjection, selection.toString(), null, sortOrder);
    }

    public static void setSearchHint(SearchView searchView, String title) {
        if (searchView != null) {
            // Reaches into the appcompat SearchView's internal text field by its id. If that view
            // is not found, the method does nothing.
            EditText searchTextView = (EditText) searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
            if (searchTextView != null) {
                searchTextView.setHintTextColor(Color.GRAY);
                searchTextView.setTextColor(Color.DKGRAY);
                if (title != null) {
                    searchTextView.setHint(title);
                }
            }
        }
    }

    public static boolean isNetworkConnected(Context mContext) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected());
    }

    public static boolean isLollipopOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isOreoOrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
    public static boolean isNullOrEmpty(String text){
        // The literal text "null", in any letter case, also counts as empty.
        return text == null || text.length() == 0 || "null".equalsIgnoreCase(text);
    }
}
