package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.music;

/**
 * Holds a file path together with the name shown for it.
 */
public final class FileEntry {
    String path;
    String displayName;

    public FileEntry(String filePath, String name) {
        this.path = filePath;
        this.displayName = name;
    }
}
