/*
 * Sorts one list of three videos with each comparator in turn, checking the concatenated names
 * each time. Each video differs in created time, duration and size, so every key gives its own
 * order. By created time (C 100, a 200, b 300) the result is "Cab". By duration (b 10 s, a 20 s, C
 * 30 s) it is "baC". By size (C 1, b 5, a 9) it is "Cba". By name it is "abC", which means case is
 * ignored, since plain String order would put "C" first. Only model objects are involved, so it
 * runs as a plain JUnit test.
 */
package com.ixrovel.music.sort;

import static org.junit.Assert.assertEquals;

import com.velvodor.fenster.model.BaseFile;
import com.velvodor.fenster.model.VideoFileInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The video list's sort menu: the plain comparator order is the menu's "oldest", "shortest", "A to Z", "smallest". */
public class ComparatorsTest {

    private static VideoFileInfo video(String name, long created, long durationMs, long size) {
        VideoFileInfo info = new VideoFileInfo();
        info.file_name = name;
        info.file_path = "/v/" + name;
        info.createdTime = created;
        // size and durationMs fill the third and fourth constructor arguments; the other arguments
        // stay fixed.
        info.setFileInfo(new BaseFile.FileInfo(0, 0, size, durationMs, 0, 1));
        return info;
    }

    private static String names(List<VideoFileInfo> list) {
        StringBuilder sb = new StringBuilder();
        for (VideoFileInfo v : list) {
            sb.append(v.file_name);
        }
        return sb.toString();
    }

    @Test
    public void eachComparatorSortsAscending() {
        List<VideoFileInfo> list = new ArrayList<>(Arrays.asList(
                video("b", 300, 10_000, 5), video("C", 100, 30_000, 1), video("a", 200, 20_000, 9)));

        Collections.sort(list, new CreatedTimeComparator());
        assertEquals("Cab", names(list));
        Collections.sort(list, new DurationComparator());
        assertEquals("baC", names(list));
        // Expects a, b, C, so uppercase "C" is not sorted ahead of the lowercase names.
        Collections.sort(list, new FileNameComparator());
        assertEquals("abC", names(list));
        Collections.sort(list, new FileSizeComparator());
        assertEquals("Cba", names(list));
    }
}
