/*
 * Holds one folder's listing data (name, path, file count as text, total size, modification time
 * and bucket id) as a Serializable record whose JSON keys are fixed by Gson annotations.
 * getCreatedDateFormat reads the time again from the file system when called rather than using
 * last_modified, and toString lists every field for logging.
 */
package com.velvodor.fenster.model;

import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;

public class VideoFolderinfo implements Serializable {
    private static final long serialVersionUID = 1L;
    @SerializedName("folderName")
    public String folderName;
    @SerializedName("folderPath")
    public String folderPath;
    @SerializedName("fileCount")
    public String fileCount;
    @SerializedName("fileSize")
    public long fileSize;
    @SerializedName("last_modified")
    public long last_modified;
    @SerializedName("bucket_id")
    public String bucket_id;

    /**
     * Formats File.lastModified as year-month-day in the default time zone. A path that does not
     * exist gives 0, which formats as the epoch date, and folderPath must not be null.
     */
    public String getCreatedDateFormat() {
        File folder = new File(folderPath);

        return new SimpleDateFormat("yyyy-MM-dd")
                .format(folder.lastModified());
    }
    @Override
    public String toString() {
        return "VideoFolderinfo{" +
                "folderName='" + folderName + '\'' +
                ", folderPath='" + folderPath + '\'' +
                ", fileCount='" + fileCount + '\'' +
                ", fileSize=" + fileSize +
                ", last_modified=" + last_modified +
                ", bucket_id=" + bucket_id +
                '}';
    }
}
