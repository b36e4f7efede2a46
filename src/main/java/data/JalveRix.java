package data;

import android.graphics.Bitmap;

public final class JalveRix {

    /**
     * Defaults give an empty name, a fresh filter, no bitmap and intensity 1.
     */
    public String filterName = "";
    public com.zomato.photofilters.imageprocessors.a_2 filter = new com.zomato.photofilters.imageprocessors.a_2();
    public Bitmap bitmap = null;
    public int intensity = 1;
}
