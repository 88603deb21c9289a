/*
 * Wraps android.hardware.Camera's static calls and works out the preview rotation for the current
 * display; the constructor ignores its context.
 */
package com.pellevan.inmage.camera;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;

public class CameraHelper {

    public CameraHelper(Context context) {
    }

    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public Camera openCamera(int id) {
        return Camera.open(id);
    }

    public void getCameraInfo(int id, CameraInfo2 info) {
        Camera.CameraInfo real = new Camera.CameraInfo();
        Camera.getCameraInfo(id, real);
        info.facing = real.facing;
        info.orientation = real.orientation;
    }

    public int getCameraDisplayOrientation(Activity activity, int id) {
        // getRotation gives 0 to 3 quarter turns, so this is 0, 90, 180 or 270.
        int degrees = activity.getWindowManager().getDefaultDisplay().getRotation() * 90;
        CameraInfo2 info = new CameraInfo2();
        getCameraInfo(id, info);
        // Front camera with orientation 270 and display at 90: (360 - (270 + 90) % 360) % 360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // the front camera's preview is mirrored
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera with orientation 90 and display at 0 gives 90; at 90 gives 0.
        return (info.orientation - degrees + 360) % 360;
    }

    public static class CameraInfo2 {
        public int facing;
        public int orientation;
    }
}
