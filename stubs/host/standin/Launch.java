/*
 * The start: runs MainActivity in Robolectric, the app's host, through its real lifecycle with the stand-ins in
 * place, prints which page it shows and writes a screenshot of the window to target/inmage-start.png.
 * Run it with the README's start command; -Dinmage.picture names the camera's picture file.
 */
package standin;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pellevan.inmage.MainActivity;
import com.pellevan.inmage.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        Host.start();
        String picture = System.getProperty("inmage.picture", "");
        if (!picture.isEmpty()) CameraStandIn.setPicture(new File(picture));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("Inmage shows: "
                + activity.getSupportFragmentManager().findFragmentById(R.id.container).getClass().getSimpleName());
        View window = activity.getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        File file = new File(System.getProperty("user.dir"), "target/inmage-start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
