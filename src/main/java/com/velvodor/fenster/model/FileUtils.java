/*
 * Keeps only the entries whose path still exists on disk and returns them in a new list.
 */
package com.velvodor.fenster.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * Drops the entries whose file no longer exists.
     */
    public static List<VideoFileInfo> filterDeletedItemFromList(List<VideoFileInfo> list) {
        List<VideoFileInfo> result = new ArrayList<>();
        // A null list gives an empty list, never null; null entries and entries without a path are
        // dropped as well.
        if (list == null) {
            return result;
        }
        for (VideoFileInfo info : list) {
            if (info != null && info.file_path != null && new File(info.file_path).exists()) {
                result.add(info);
            }
        }
        return result;
    }
}
