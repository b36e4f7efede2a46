/*
 * Groups a folder name with its list of images, and both start as null.
 */
package data;

import java.util.ArrayList;

public final class ImageFolder {
    public String folderName;
    public ArrayList<ImageData> images;
}
