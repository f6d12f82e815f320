/*
 * Sorts video entries by file_name, A to Z ignoring case; compare casts both arguments to
 * VideoFileInfo, so any other element type throws ClassCastException.
 */
package com.ixrovel.music.sort;

import com.crashlytics.android.Crashlytics;
import com.velvodor.fenster.model.VideoFileInfo;

import java.util.Comparator;

public class FileNameComparator implements Comparator {


    @Override
    public int compare(Object o1, Object o2)
    {
        return compareFileName((VideoFileInfo) o1,(VideoFileInfo) o2);
    }

    /**
     * A to Z, ignoring case. Failures are logged and treated as equal.
     */
    public int compareFileName(VideoFileInfo o1, VideoFileInfo o2)
    {
        int aCompare = 0;

        try {
            // A null entry or name throws here, is logged and returns 0.
            aCompare = o1.file_name.compareToIgnoreCase(o2.file_name);
        }catch (Exception E)
        {
            Crashlytics.logException(E);
        }
        return aCompare;
    }


}
