package com.ixrovel.music.folder;

/**
 * A folder holding audio files: its name, path, file count and one file of it.
 */
public class Folder {
    public String id;
    public String filePath;
    public String name;
    public String path;
    public int count;
}
