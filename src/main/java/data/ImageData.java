/*
 * Describes one selectable image: its path, folder, index and selection count. The boxed selected
 * flag stays null until it is set.
 */
package data;

import android.text.TextUtils;

public final class ImageData {

    public String imagePath;
    public String folderName;
    public int selectCount = 0;
    public int index;
    public Boolean selected;

    /**
     * Returns a readable summary when an image path is set.
     */
    @Override
    public final String toString() {
        // An empty or null path falls back to Object's default string. In the summary, the
        // imageCount label shows selectCount.
        if (!TextUtils.isEmpty(imagePath)) {
            return "ImageData { imagePath="
                    + imagePath
                    + ",folderName="
                    + folderName
                    + ",imageCount="
                    + selectCount
                    + " }";
        }
        return super.toString();
    }
}
