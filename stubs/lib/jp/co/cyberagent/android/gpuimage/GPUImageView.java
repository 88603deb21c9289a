// Stand-in for GPUImage's GPUImageView (a view rendering an image through GL filters): an ImageView that shows the
// image it is given unfiltered and keeps the filter in its GPUImage.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GPUImageView extends ImageView {
    private GPUImage mGPUImage;

    public GPUImageView(Context context) {
        super(context);
        mGPUImage = new GPUImage(context);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGPUImage = new GPUImage(context);
    }

    public GPUImage getGPUImage() {
        return mGPUImage;
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        setScaleType(scaleType == GPUImage.ScaleType.CENTER_CROP ? ScaleType.CENTER_CROP : ScaleType.FIT_CENTER);
    }

    public void setBackgroundColor(float red, float green, float blue) {
        setBackgroundColor(Color.rgb((int) (red * 255), (int) (green * 255), (int) (blue * 255)));
    }

    public void setFilter(GPUImageFilter filter) {
        mGPUImage.setFilter(filter);
        requestRender();
    }

    // the image is fitted by the scale type
    public void setRatio(float ratio) {
    }

    public void setImage(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    public void requestRender() {
        invalidate();
    }
}
