// Stand-in for CGE's CGENativeLibrary (native GL filter engine): keeps the image-loading callback the filter
// configs would use; the plain ImageGLSurfaceView stand-in loads no lookup images.
package org.wysaid.nativePort;

import android.graphics.Bitmap;

public class CGENativeLibrary {
    public interface LoadImageCallback {
        Bitmap loadImage(String name, Object arg);

        void loadImageOK(Bitmap bmp, Object arg);
    }

    private static LoadImageCallback sLoadImageCallback;
    private static Object sLoadImageArg;

    public static void setLoadImageCallback(LoadImageCallback callback, Object arg) {
        sLoadImageCallback = callback;
        sLoadImageArg = arg;
    }
}
