// Stand-in for GPUImage 2.1.0 (jp.co.cyberagent.android:gpuimage), for this build: the GPU
// renderer cannot run here, so filters only hold their parameters and the filtered bitmap is the
// image given.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageVibranceFilter extends GPUImageFilter {

    private final float vibrance;

    public GPUImageVibranceFilter(float vibrance) {
        this.vibrance = vibrance;
    }
}
