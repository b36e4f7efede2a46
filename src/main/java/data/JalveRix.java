package data;

import android.graphics.Bitmap;

public final class JalveRix {

    /**
     * Defaults give an empty name, a fresh filter, no bitmap and filterType 1.
     */
    public String filterName = "";
    public com.zomato.photofilters.imageprocessors.Filter filter = new com.zomato.photofilters.imageprocessors.Filter();
    public Bitmap bitmap = null;
    public int filterType = 1;
}
