/*
 * Gets file details from FileSpecUtils. When both dimensions come back as zero, it reads them from
 * the image header instead.
 */
package com.ixrovel.photosgallery.model;

import android.graphics.BitmapFactory;

import com.velvodor.fenster.model.BaseFile;
import com.velvodor.fenster.model.FileSpecUtils;

import java.io.File;

/**
 * Reads a media file's details; images get their width and height from the bitmap bounds.
 */
public class MediaDetailsReader {

    public static BaseFile.FileInfo read(File file, int type) {
        BaseFile.FileInfo info = FileSpecUtils.getInfo(file, type);
        if (info.width == 0 && info.height == 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels. On a
            // decode failure they are -1, which Math.max turns into 0.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            info.width = Math.max(options.outWidth, 0);
            info.height = Math.max(options.outHeight, 0);
        }
        return info;
    }
}
