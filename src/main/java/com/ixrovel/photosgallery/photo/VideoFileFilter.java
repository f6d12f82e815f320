package com.ixrovel.photosgallery.photo;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filename filter accepting only names that end with one of the video extensions.
 */
public class VideoFileFilter implements FilenameFilter {

    private final String[] extensions = FileExtensions.VIDEO_EXTENSIONS;

    public VideoFileFilter() {

    }

    /**
     * The dir argument is ignored and matching is case-sensitive. "clip.MP4" passes only if "MP4"
     * itself is listed, and a name without the dot never matches.
     */
    @Override
    public boolean accept(File dir, String name) {
        boolean accept = false;
        for (int i = 0; i < extensions.length; i++) {
            if (name.endsWith("." + extensions[i])) {
                accept = true;
                break;
            }
        }

        return accept;
    }
}
