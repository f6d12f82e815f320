/*
 * Static holder for one photo list shared between screens; each setData call replaces it.
 */
package com.ixrovel.photosgallery.utils;

import com.ixrovel.photosgallery.mediadatastore.MediaStoreData;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the photo list to the full-screen viewer.
 */
public class PhotoDataHolder {

    private static List<MediaStoreData> data;

    public static void setData(List<MediaStoreData> list) {
        // Null and ArrayList instances are stored as given; any other list is copied into a new
        // ArrayList.
        data = list == null || list instanceof ArrayList ? list : new ArrayList<>(list);
    }

    public static List<MediaStoreData> getData() {
        return data;
    }
}
