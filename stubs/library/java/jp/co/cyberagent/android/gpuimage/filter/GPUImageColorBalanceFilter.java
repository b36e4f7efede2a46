// Stand-in for GPUImage 2.1.0 (jp.co.cyberagent.android:gpuimage), for this build: the GPU
// renderer cannot run here, so filters only hold their parameters and the filtered bitmap is the
// image given.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageColorBalanceFilter extends GPUImageFilter {

    private float[] showdows = {0.0f, 0.0f, 0.0f};
    private float[] midtones = {0.0f, 0.0f, 0.0f};
    private float[] highlights = {0.0f, 0.0f, 0.0f};

    public GPUImageColorBalanceFilter() {
    }

    /** The real library spells it so. */
    public void setShowdows(float[] showdows) {
        this.showdows = showdows;
    }

    public void setMidtones(float[] midtones) {
        this.midtones = midtones;
    }

    public void setHighlights(float[] highlights) {
        this.highlights = highlights;
    }
}
