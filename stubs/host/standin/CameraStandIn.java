/*
 * Stand-in for the camera device: Robolectric's ShadowCamera hands takePicture's jpeg callback an empty array.
 * This shadow (registered in robolectric.properties) hands it the bytes of the picture file that the start or a
 * test names; with none named, an empty array as before.
 */
package standin;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {
    private static byte[] picture = new byte[0];

    @RealObject
    private Camera camera;

    public static void setPicture(File jpeg) throws IOException {
        picture = jpeg == null ? new byte[0] : Files.readAllBytes(jpeg.toPath());
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) shutter.onShutter();
        if (jpeg != null) jpeg.onPictureTaken(picture, camera);
    }
}
