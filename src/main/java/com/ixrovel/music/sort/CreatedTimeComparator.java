package com.ixrovel.music.sort;

import com.velvodor.fenster.model.VideoFileInfo;

import java.util.Comparator;

/**
 * Oldest created time first. If either side is null they compare as equal.
 */
public class CreatedTimeComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2)
    {
        return compareCreated((VideoFileInfo) o1, (VideoFileInfo) o2);
    }

    public int compareCreated(VideoFileInfo o1, VideoFileInfo o2)
    {
        int aCompare = 0;

        if (o2 != null && o1 != null ) {
            aCompare = o1.getCreatedTime().compareTo(o2.getCreatedTime());
        }
        return aCompare;
    }
}
