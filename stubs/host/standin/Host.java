/*
 * The host's part for the start and the tests: registers the media store stand-in, gives Robolectric's camera a
 * back and a front camera, starts the news/update server stand-in and clears the camera's picture.
 */
package standin;

import android.hardware.Camera;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

import java.io.IOException;
import java.io.UncheckedIOException;

public class Host {
    public static void start() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id;
            info.orientation = id == 0 ? 90 : 270;
            ShadowCamera.addCameraInfo(id, info);
        }
        try {
            NewsServer.start();
            CameraStandIn.setPicture(null);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
