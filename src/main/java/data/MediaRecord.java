/*
 * Holds one file-system entry, either a file or a directory, with its title, path, size, date
 * text, creation date and hidden flag. Only selection, kind, size, title and path are public.
 */
package data;

import java.util.Date;

public final class MediaRecord {

    private Date createdDate;

    public boolean isSelected;
    public boolean isFile;
    public long size;
    public boolean isDirectory;
    public String title;
    private String dateText;
    private boolean isHidden;
    public String path;

    /**
     * Every record starts unselected, whatever the other arguments are.
     */
    public MediaRecord(String title, String path, String dateText, boolean isFile, boolean isDirectory, long size, Date createdDate, boolean isHidden) {
        this.title = title;
        this.path = path;
        this.dateText = dateText;
        this.isFile = isFile;
        this.isDirectory = isDirectory;
        this.isSelected = false;
        this.size = size;
        this.createdDate = createdDate;
        this.isHidden = isHidden;
    }
}
