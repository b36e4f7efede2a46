/*
 * Holds a display label together with a folder path, both set by its constructor.
 */
package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker.music;

public final class FileEntry {
    String label;
    String folderPath;

    public FileEntry(String label, String folderPath) {
        this.label = label;
        this.folderPath = folderPath;
    }
}
