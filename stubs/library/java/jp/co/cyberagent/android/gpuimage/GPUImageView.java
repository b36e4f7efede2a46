// Stand-in for GPUImage 2.1.0 (jp.co.cyberagent.android:gpuimage), for this build: the GPU
// renderer cannot run here, so filters only hold their parameters and the filtered bitmap is the
// image given.
// The preview view: a plain FrameLayout, so that layouts inflate.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GPUImageView extends FrameLayout {

    public GPUImageView(Context context) {
        super(context);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
