package data;

import java.util.Date;

public final class MediaRecord {

    private Date createdDate;

    public boolean isSelected;
    public boolean isLocked;
    public long durationMs;
    public boolean isHidden;
    public String title;
    private String path;
    private boolean isPinned;
    public String description;

    /**
     * Selection always starts cleared; every other field comes straight from the arguments.
     */
    public MediaRecord(String title, String description, String path, boolean isLocked, boolean isHidden, long durationMs, Date createdDate, boolean isPinned) {
        this.title = title;
        this.description = description;
        this.path = path;
        this.isLocked = isLocked;
        this.isHidden = isHidden;
        this.isSelected = false;
        this.durationMs = durationMs;
        this.createdDate = createdDate;
        this.isPinned = isPinned;
    }
}
