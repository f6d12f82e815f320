package com.velvodor.fenster.model;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One video file. Serializable (intent extras) and stored as JSON with the last played queue.
 */
public class VideoFileInfo extends BaseFile {
    private static final long serialVersionUID = 1L;
    public String file_name;
    public String file_path;
    public long row_ID;
    /** Modification time in ms. */
    public long createdTime;
    public boolean isDirectory;
    /** Saved playback position in ms. */
    public long lastPlayedDuration;
    private FileInfo fileInfo;
    private boolean findDuplicate;
    private int count;

    public VideoFileInfo() {
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public void setFindDuplicate(boolean findDuplicate) {
        this.findDuplicate = findDuplicate;
    }

    public void increment() {
        count++;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getRow_ID() {
        return row_ID;
    }

    public Long getCreatedTime() {
        return createdTime;
    }

    /**
     * Duration in seconds.
     */
    public long getFileDuration() {
        return fileInfo == null ? 0 : fileInfo.duration / 1000;
    }

    /**
     * Duration as "m:ss", or "h:mm:ss" from one hour on.
     */
    public String getFile_duration() {
        long seconds = getFileDuration();
        long h = seconds / 3600, m = (seconds % 3600) / 60, s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%d:%02d", m, s);
    }

    public String getFile_duration_inDetail() {
        return getFile_duration();
    }

    public String getCreatedDateFormat() {
        long time = createdTime;
        // MediaStore rows hold seconds, files read from disk milliseconds.
        if (time > 0 && time < 100000000000L) {
            time = time * 1000;
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(time);
    }

    public String getStringSizeLengthFile() {
        long size = fileInfo != null ? fileInfo.size : (file_path == null ? 0 : new File(file_path).length());
        return com.ixrovel.music.utils.FileSizeUtils.formatSize(size);
    }

    /**
     * When looking for duplicates, files with the same size and duration count as the same
     * content; otherwise the path identifies the file.
     */
    @Override
    public int hashCode() {
        if (findDuplicate && fileInfo != null) {
            return (int) (fileInfo.size ^ (fileInfo.size >>> 32)) * 31 + (int) (fileInfo.duration ^ (fileInfo.duration >>> 32));
        }
        return file_path == null ? 0 : file_path.hashCode();
    }
}
