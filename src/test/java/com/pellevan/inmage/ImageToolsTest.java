/*
 * Robolectric tests that pin where crop and rotate move pixels, the sizes from both ImageTools
 * loaders and getInfo, and the name and size of AlbumHelper's thumbnails. jpeg writes blank JPEG
 * files of a given size to use as input.
 */
package com.pellevan.inmage;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;

import com.pellevan.inmage.album.AlbumHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageToolsTest {

    @Before
    public void setUp() throws Exception {
        standin.Host.start();
    }

    /**
     * Only the size matters: the bitmap is blank and is compressed at quality 90 into the app's
     * files folder.
     */
    static String jpeg(String name, int w, int h) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file.getPath();
    }

    @Test
    public void cropAndRotateMovePixelsWhereTheEditorExpects() {
        Bitmap bitmap = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, Color.RED);
        bitmap.setPixel(2, 2, Color.GREEN);

        // x = round(0.25 x 8) = 2, y = round(0.5 x 4) = 2, width 6 - 2 = 4, height 4 - 2 = 2, so
        // pixel (2, 2) becomes (0, 0).
        Bitmap crop = ImageTools.cropImage(bitmap, new RectF(0.25f, 0.5f, 0.75f, 1f), false);
        assertEquals(4, crop.getWidth());
        assertEquals(2, crop.getHeight());
        assertEquals(Color.GREEN, crop.getPixel(0, 0));
        assertFalse(bitmap.isRecycled());

        // The 8 x 4 bitmap becomes 4 x 8 and pixel (x, y) moves to (3 - y, x); the source is
        // recycled because recycle is true.
        Bitmap rotated = ImageTools.rotateImage(bitmap, 90, true);
        assertEquals(4, rotated.getWidth());
        assertEquals(8, rotated.getHeight());
        assertEquals(Color.RED, rotated.getPixel(3, 0)); // clockwise: top left goes to top right
        assertTrue(bitmap.isRecycled());
        assertEquals(Color.RED, ImageTools.rotateImage(rotated, 270, false).getPixel(0, 0));
    }

    @Test
    public void loadSamplesAndFitsAndThumbnailsAreAsWideAsAsked() throws Exception {
        String landscape = jpeg("land.jpg", 400, 200);
        // 400 x 200 samples at 2 to 200 x 100, then fit halves it to 100 x 50; -1 x -1 skips both
        // steps.
        Bitmap fit = ImageTools.loadBitmap(landscape, 100, 100, true);
        assertEquals(100, fit.getWidth());
        assertEquals(50, fit.getHeight());
        assertEquals(400, ImageTools.loadBitmap(landscape, -1, -1, true).getWidth());
        Bitmap uri = ImageTools.loadBitmap(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(landscape)), 100, 100);
        assertEquals(100, uri.getWidth());
        assertEquals(200, ImageTools.getInfo(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(landscape))).height);
        // A file that does not exist gives null rather than an exception.
        assertNull(ImageTools.getInfo(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(landscape + ".effect"))));

        // AlbumHelper's thumbnail: the portrait photo takes the full-size path and is scaled to the width
        String portrait = jpeg("port.jpg", 200, 400);
        // The thumbnail sits beside the source with _thumb before the extension. 200 x 400 comes
        // out 100 x 200 and 400 x 200 comes out 100 wide, so the width is what matches the
        // request.
        String thumb = AlbumHelper.saveJpegThumbnail(portrait, 100, 100);
        assertEquals(new File(portrait).getParent() + File.separator + "port_thumb.jpg", thumb);
        Bitmap saved = BitmapFactory.decodeFile(thumb);
        assertEquals(100, saved.getWidth());
        assertEquals(200, saved.getHeight());
        assertEquals(100, BitmapFactory.decodeFile(AlbumHelper.saveJpegThumbnail(landscape, 100, 100)).getWidth());
    }
}
