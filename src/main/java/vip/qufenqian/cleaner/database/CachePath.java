/*
 * Value object for one junk location; the package never changes after construction, while the path
 * can be replaced and the size stays 0 until setSize records it.
 */
package vip.qufenqian.cleaner.database;

/**
 * A place where an app leaves junk: its package, the path, and the size found there. A new entry
 * points at the app's own cache folder under external storage ("/Android/data/PKG/cache").
 */
public class CachePath {
    private final String packageName;
    private String filepath;
    /**
     * Bytes recorded for this path; 0 until setSize is called.
     */
    private long size;

    public CachePath(String packageName) {
        // Example: package com.example.app gives /Android/data/com.example.app/cache, a path
        // relative to the external storage root rather than an absolute one.
        this(packageName, "/Android/data/" + packageName + "/cache");
    }

    public CachePath(String packageName, String filepath) {
        this.packageName = packageName;
        this.filepath = filepath;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
