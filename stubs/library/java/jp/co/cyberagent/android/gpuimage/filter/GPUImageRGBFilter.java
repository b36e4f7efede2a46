// Stand-in for GPUImage 2.1.0 (jp.co.cyberagent.android:gpuimage), for this build: the GPU
// renderer cannot run here, so filters only hold their parameters and the filtered bitmap is the
// image given.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageRGBFilter extends GPUImageFilter {

    private final float red;
    private final float green;
    private final float blue;

    /** Every channel at 1: the image unchanged. */
    public GPUImageRGBFilter() {
        this(1.0f, 1.0f, 1.0f);
    }

    public GPUImageRGBFilter(float red, float green, float blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }
}
