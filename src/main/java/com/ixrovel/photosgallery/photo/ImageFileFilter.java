package com.ixrovel.photosgallery.photo;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filename filter accepting only names that end with one of the image extensions.
 */
public class ImageFileFilter implements FilenameFilter {

    private final String[] extensions = FileExtensions.IMAGE_EXTENSIONS;

    public ImageFileFilter() {

    }

    /**
     * The dir argument is ignored and matching is case-sensitive. "photo.JPG" passes only if "JPG"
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
