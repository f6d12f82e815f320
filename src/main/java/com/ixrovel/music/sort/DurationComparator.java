package com.ixrovel.music.sort;

import com.velvodor.fenster.model.VideoFileInfo;

import java.util.Comparator;

public class DurationComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareDuration((VideoFileInfo) o1, (VideoFileInfo) o2);
    }

    /**
     * Shortest first. Any exception, such as a null duration, makes the pair compare as equal.
     */
    public int compareDuration(VideoFileInfo o1, VideoFileInfo o2) {
        int aCompare = 0;

        try {

            aCompare = o1.getFileInfo().getDuration().compareTo(o2.getFileInfo().getDuration());
        }
        catch (Exception e)
        {

        }
        return aCompare;
    }
}
