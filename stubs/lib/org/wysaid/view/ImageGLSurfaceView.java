// Stand-in for CGE's ImageGLSurfaceView (a GL view that renders an image through a filter config): an ImageView
// that shows a copy of the image it is given unfiltered. The "surface" counts as created once the view is attached
// (the callback is posted to the main thread then); getResultBitmap answers at once, on the caller's thread.
package org.wysaid.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageGLSurfaceView extends ImageView {
    public enum DisplayMode { DISPLAY_ASPECT_FIT }

    public interface OnSurfaceCreatedCallback {
        void surfaceCreated();
    }

    public interface QueryResultBitmapCallback {
        void get(Bitmap bitmap);
    }

    private OnSurfaceCreatedCallback mSurfaceCreatedCallback;
    private Bitmap mBitmap;

    public ImageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDisplayMode(DisplayMode mode) {
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setSurfaceCreatedCallback(OnSurfaceCreatedCallback callback) {
        mSurfaceCreatedCallback = callback;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            @Override
            public void run() {
                if (mSurfaceCreatedCallback != null) {
                    mSurfaceCreatedCallback.surfaceCreated();
                }
            }
        });
    }

    // like a texture upload: the caller may recycle its bitmap afterwards
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);
        super.setImageBitmap(mBitmap);
    }

    public void setFilterWithConfig(String config) {
    }

    public void setFilterValue(int index, String name, float value) {
    }

    public void updateRender() {
        invalidate();
    }

    public void requestRender() {
        invalidate();
    }

    public void getResultBitmap(QueryResultBitmapCallback callback) {
        callback.get(mBitmap.copy(Bitmap.Config.ARGB_8888, false));
    }
}
