/*
 * Walks the file system to build VideoFileInfo lists. scan lists one folder, skips dot-named
 * entries unless hidden ones are asked for, recurses on request and turns each file the video
 * filter accepts into an entry with its FileInfo read. getDuplicate switches entries into
 * duplicate mode, groups them by hashCode and keeps the groups of more than one. Both
 * hidden-folder methods share findHiddenFolders, which walks all of external storage and collects
 * each folder at or below a dot-named folder that directly holds a video, except the WhatsApp
 * statuses folder.
 */
package com.velvodor.fenster.model;

import android.content.Context;
import android.os.Environment;

import com.ixrovel.photosgallery.photo.VideoFileFilter;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Finds video files on storage directly, for what MediaStore does not index (hidden folders,
 * WhatsApp statuses) and for the duplicate finder.
 */
public class RootHelper {

    /**
     * Every video under path, sub folders included; type is the FileInfo type of the results.
     */
    public static LinkedList<VideoFileInfo> getVideoFilesList(String path, int type, boolean withDetails, boolean directories, boolean includeHidden) {
        LinkedList<VideoFileInfo> list = new LinkedList<>();
        scan(new File(path), type, includeHidden, true, list);
        return list;
    }

    /**
     * The videos directly in path (which may itself be a hidden folder).
     */
    public static LinkedList<VideoFileInfo> getVideoFilesListFromFolder(String path, int type, boolean withDetails, boolean directories, boolean includeHidden) {
        LinkedList<VideoFileInfo> list = new LinkedList<>();
        scan(new File(path), type, includeHidden, false, list);
        return list;
    }

    private static void scan(File dir, int type, boolean includeHidden, boolean recursive, List<VideoFileInfo> out) {
        // listFiles returns null for an unreadable path or one that is not a folder, which ends
        // that branch with nothing added.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        VideoFileFilter filter = new VideoFileFilter();
        for (File file : files) {
            // With includeHidden false a dot-named folder is skipped whole, so nothing below it is
            // scanned either.
            if (!includeHidden && file.getName().startsWith(".")) {
                continue;
            }
            if (file.isDirectory()) {
                if (recursive) {
                    scan(file, type, includeHidden, true, out);
                }
            } else if (filter.accept(dir, file.getName())) {
                out.add(toVideoFileInfo(file, type));
            }
        }
    }

    private static VideoFileInfo toVideoFileInfo(File file, int type) {
        VideoFileInfo info = new VideoFileInfo();
        info.file_name = file.getName();
        info.file_path = file.getAbsolutePath();
        info.createdTime = file.lastModified();
        info.isDirectory = false;
        info.setFileInfo(FileSpecUtils.getInfo(file, type));
        // count starts at 0, so a fresh entry ends with count 1.
        info.increment();
        return info;
    }

    /**
     * One entry per group of files with the same content (see VideoFileInfo.hashCode), holding the
     * group size as its count; groups of one file are left out.
     */
    public static List<VideoFileInfo> getDuplicate(List<VideoFileInfo> videos) {
        List<VideoFileInfo> duplicates = new ArrayList<>();
        if (videos == null) {
            return duplicates;
        }
        // LinkedHashMap keeps the groups in the order their first file appeared.
        Map<Integer, VideoFileInfo> groups = new LinkedHashMap<>();
        for (VideoFileInfo info : videos) {
            // In duplicate mode hashCode uses size and duration instead of path, e.g. two 10 MB,
            // 60 s copies in different folders fall into one group. The flag stays set on the
            // entries afterwards.
            info.setFindDuplicate(true);
            VideoFileInfo first = groups.get(info.hashCode());
            if (first == null) {
                // The first file of a group is reset to 1 so a count from toVideoFileInfo or an
                // earlier run does not carry over; later matches only raise this first entry's
                // count.
                info.setCount(1);
                groups.put(info.hashCode(), info);
            } else {
                first.increment();
            }
        }
        // E.g. three copies give one entry with count 3, while a single file is left out.
        for (VideoFileInfo info : groups.values()) {
            if (info.getCount() > 1) {
                duplicates.add(info);
            }
        }
        return duplicates;
    }

    /**
     * Hidden folders (name starting with a dot) on external storage that hold videos, with no
     * bucket id. The WhatsApp statuses folder is listed separately by the folder loader.
     */
    public static ArrayList<VideoFolderinfo> getHidenVideoFolderIfExistWithVideo(Context context) {
        ArrayList<VideoFolderinfo> folders = new ArrayList<>();
        for (File dir : getHiddenFoldersWithVideo()) {
            File[] files = dir.listFiles(new VideoFileFilter());
            VideoFolderinfo folder = new VideoFolderinfo();
            folder.folderName = dir.getName();
            folder.folderPath = dir.getAbsolutePath();
            // The count is of videos directly in that folder, stored as text.
            folder.fileCount = "" + files.length;
            folder.last_modified = dir.lastModified();
            folder.bucket_id = null;
            folders.add(folder);
        }
        return folders;
    }

    public static ArrayList<VideoFileInfo> getHidenVideoFileIfExistWithVideo(Context context) {
        ArrayList<VideoFileInfo> videos = new ArrayList<>();
        for (File dir : getHiddenFoldersWithVideo()) {
            // Each folder is read without recursing and with hidden names kept; nested hidden
            // folders appear in the list on their own, so their videos come from their own pass.
            videos.addAll(getVideoFilesListFromFolder(dir.getAbsolutePath(), 1, true, false, true));
        }
        return videos;
    }

    private static List<File> getHiddenFoldersWithVideo() {
        List<File> result = new ArrayList<>();
        File root = Environment.getExternalStorageDirectory();
        // Compared by absolute path, so only that exact folder is left out; its sub folders are
        // still visited.
        String statuses = new File(root, "WhatsApp/Media/.Statuses").getAbsolutePath();
        findHiddenFolders(root, false, statuses, result);
        return result;
    }

    private static void findHiddenFolders(File dir, boolean insideHidden, String statuses, List<File> out) {
        File[] children = dir.listFiles();
        // Unreadable folders and plain files end the branch.
        if (children == null) {
            return;
        }
        // Hidden status is inherited, so a normally named folder inside a dot-named one counts as
        // hidden too.
        boolean hidden = insideHidden || dir.getName().startsWith(".");
        if (hidden && !dir.getAbsolutePath().equals(statuses)) {
            File[] videos = dir.listFiles(new VideoFileFilter());
            if (videos != null && videos.length > 0) {
                out.add(dir);
            }
        }
        for (File child : children) {
            if (child.isDirectory()) {
                findHiddenFolders(child, hidden, statuses, out);
            }
        }
    }
}
