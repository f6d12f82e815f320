/*
 * Plain holder for one album's bucket id, name, cover path, date taken and photo count, all kept
 * as strings.
 */
package com.ixrovel.photosgallery.model;

/**
 * One MediaStore image bucket (folder), with its newest photo as cover.
 */
public class Album {
    private String bucketId;
    private String bucketName;
    private String path;
    /**
     * Written through setDateTaken but has no getter.
     */
    private String dateTaken;
    /**
     * Kept as text, not parsed into a number.
     */
    private String count;

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDateTaken(String dateTaken) {
        this.dateTaken = dateTaken;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
