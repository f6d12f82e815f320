/*
 * Sorts video entries by the size from getFileInfo(), smallest first, using the size object's own
 * compareTo.
 */
package com.ixrovel.music.sort;

import com.crashlytics.android.Crashlytics;
import com.velvodor.fenster.model.VideoFileInfo;

import java.util.Comparator;

public class FileSizeComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2)
    {
        return compareFileSize((VideoFileInfo) o1,(VideoFileInfo) o2);
    }

    /**
     * Smallest first. Failures are logged and treated as equal.
     */
    public int compareFileSize(VideoFileInfo o1 , VideoFileInfo o2)
    {
        int aCompare = 0;

        try {
            // A null entry, file info or size throws, is logged to Crashlytics and leaves 0, so
            // the pair ranks as equal.
            aCompare = o1.getFileInfo().getSize().compareTo(o2.getFileInfo().getSize());
        }catch (Exception E)
        {
            Crashlytics.logException(E);
        }
        return aCompare;
    }
}
