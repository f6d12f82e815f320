package com.ixrovel.photosgallery.mediadatastore;

import com.velvodor.fenster.model.BaseFile;

import java.io.Serializable;

/**
 * One image (or video) file, as read from MediaStore or from storage.
 */
public class MediaStoreData implements Serializable {

    public enum Type {
        IMAGE, VIDEO
    }

    /**
     * The MediaStore _ID of the file, 0 when the file is not in MediaStore.
     */
    public final long rowId;
    public final String path;
    public final long size;
    public final String mimeType;
    /**
     * Date taken, in milliseconds.
     */
    public final long timestamp;
    public final long dateModified;
    public final int orientation;
    /**
     * The section the file is shown under.
     */
    public final String bucketName;

    private boolean detailsEnabled;
    private BaseFile.FileInfo details;
    private int detailsHash;

    public MediaStoreData(long rowId, String path, long size, String mimeType, long timestamp, long dateModified, int orientation, String bucketName) {
        this.rowId = rowId;
        this.path = path;
        this.size = size;
        this.mimeType = mimeType;
        this.timestamp = timestamp;
        this.dateModified = dateModified;
        this.orientation = orientation;
        this.bucketName = bucketName;
    }

    public void setDetailsEnabled(boolean detailsEnabled) {
        this.detailsEnabled = detailsEnabled;
    }

    public void setDetails(BaseFile.FileInfo details) {
        this.details = details;
    }

    /**
     * Files with the same size and dimensions get the same hash code, which groups them as
     * duplicates.
     */
    public void refreshDetails() {
        if (details != null) {
            detailsHash = (int) (details.size ^ (details.size >>> 32));
            detailsHash = 31 * detailsHash + details.width;
            detailsHash = 31 * detailsHash + details.height;
        }
    }

    @Override
    public int hashCode() {
        if (detailsEnabled && details != null) {
            return detailsHash;
        }
        return 31 * (int) (rowId ^ (rowId >>> 32)) + (path != null ? path.hashCode() : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaStoreData)) return false;
        MediaStoreData other = (MediaStoreData) o;
        return rowId == other.rowId && (path != null ? path.equals(other.path) : other.path == null);
    }
}
