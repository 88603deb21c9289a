/*
 * Exercises the native image routines reached through MainActivity's static invoke methods under
 * Robolectric. jpeg builds a two-colour test picture in a temporary folder. effect pushes that
 * picture through invokeEffect with a crop, a rotation, a straighten angle, an optional lookup
 * table and grain, then decodes what was written. assertNear compares colours with a small
 * tolerance for JPEG loss. The tests check that each adjustment moves pixels its own way, that
 * geometry changes give the expected sizes and colour placement, that bad input gives a nonzero
 * code and no file, and that the kept original comes back as separate copies until invokeInit
 * clears it.
 */
package com.pellevan.inmage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeLibraryTest {
    /**
     * As the crop test shows, the order is left, top, right, bottom as fractions, and all zeros
     * keep the whole picture.
     */
    private static final float[] NO_CROP = {0, 0, 0, 0};
    /**
     * Mid greys of 64 and 192 per channel, far enough from 0 and 255 that each adjustment's shift
     * in either direction stays outside assertNear's tolerance.
     */
    private static final int DARK = Color.rgb(64, 64, 64);
    private static final int LIGHT = Color.rgb(192, 192, 192);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        standin.Host.start();
    }

    // a w x h JPEG, left half `left`, right half `right`
    private File jpeg(int w, int h, int left, int right) throws IOException {
        // The left colour fills everything first, then columns from w / 2 onward are overwritten,
        // so for an odd width the right colour gets the extra column; quality 100 keeps the flat
        // colours close to their set values.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(left);
        for (int y = 0; y < h; y++)
            for (int x = w / 2; x < w; x++)
                bitmap.setPixel(x, y, right);
        File file = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    // adjust: contrast, exposure, vignette, fade (as the album passes it), highlights, shadows, tone
    private static Bitmap effect(File in, File out, float[] crop, int rotation, float straighten, Bitmap lut,
                                 Bitmap grain, float... adjust) {
        // adjust must hold at least seven values or the indexing throws; indices 0 and 1 go just
        // after the angles, and indices 2 to 6 go after the lookup table. The table selector is 0
        // without a table and 3 with one.
        int ret = MainActivity.invokeEffect(in.getPath(), out.getPath(), 100, crop[0], crop[1], crop[2], crop[3],
                rotation, straighten, 0, 0.0f, adjust[0], adjust[1], lut == null ? 0 : 3, 1.0f, lut,
                adjust[2], adjust[3], adjust[4], adjust[5], adjust[6], 1.0f, grain);
        // The failure test relies on any nonzero return meaning the effect did not complete.
        assertEquals(0, ret);
        return BitmapFactory.decodeFile(out.getPath());
    }

    private static Bitmap adjusted(File in, float... adjust) throws IOException {
        // Every call writes to out.jpg beside the input, so each call overwrites the previous
        // result, while the input file itself is left alone.
        return effect(in, new File(in.getParent(), "out.jpg"), NO_CROP, 0, 0, null, null, adjust);
    }

    /**
     * Takes the largest per-channel difference and ignores alpha; for example 0x404040 against
     * 0x464040 gives 6 and passes, while 0x474040 gives 7 and fails.
     */
    private static void assertNear(int expected, int actual) {
        int d = Math.max(Math.abs(Color.red(expected) - Color.red(actual)),
                Math.max(Math.abs(Color.green(expected) - Color.green(actual)), Math.abs(Color.blue(expected) - Color.blue(actual))));
        assertTrue(Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual), d <= 6);
    }

    @Test
    public void neutralEffectKeepsThePictureInPlace() throws IOException {
        File file = jpeg(32, 16, DARK, Color.rgb(200, 60, 30));
        // Writes the result over its own input using the neutral set: contrast 1 with every other
        // adjustment at 0. The size and both halves' colours must survive.
        Bitmap out = effect(file, file, NO_CROP, 0, 0, null, null, 1, 0, 0, 0, 0, 0, 0);
        assertEquals(32, out.getWidth());
        assertEquals(16, out.getHeight());
        assertNear(DARK, out.getPixel(4, 8));
        assertNear(Color.rgb(200, 60, 30), out.getPixel(28, 8));
    }

    @Test
    public void eachAdjustmentMovesThePixelsItsWay() throws IOException {
        File in = jpeg(32, 32, DARK, LIGHT);
        int dark = Color.red(DARK), light = Color.red(LIGHT);
        // Exposure +0.5 must lift both halves by more than 20, and -0.5 below must lower them.
        Bitmap b = adjusted(in, 1, 0.5f, 0, 0, 0, 0, 0);
        assertTrue(Color.red(b.getPixel(8, 16)) > dark + 20 && Color.red(b.getPixel(24, 16)) > light + 20);
        b = adjusted(in, 1, -0.5f, 0, 0, 0, 0, 0);
        assertTrue(Color.red(b.getPixel(8, 16)) < dark - 10 && Color.red(b.getPixel(24, 16)) < light - 20);
        // Contrast 1.5 spreads the halves apart: 64 must drop below 44 and 192 must rise above
        // 212.
        b = adjusted(in, 1.5f, 0, 0, 0, 0, 0, 0);
        assertTrue(Color.red(b.getPixel(8, 16)) < dark - 20 && Color.red(b.getPixel(24, 16)) > light + 20);
        // Fade 0.7 lifts the dark half from 64 to about 112.
        b = adjusted(in, 1, 0, 0, 0.7f, 0, 0, 0);
        assertNear(Color.rgb(112, 112, 112), b.getPixel(8, 16));
        // Highlights at 1 pull the light half down by more than 20 and leave the dark half as it
        // was; shadows at 1 below lift the dark half.
        b = adjusted(in, 1, 0, 0, 0, 1, 0, 0);
        assertTrue(Color.red(b.getPixel(24, 16)) < light - 20);
        assertNear(DARK, b.getPixel(8, 16));
        b = adjusted(in, 1, 0, 0, 0, 0, 1, 0);
        assertTrue(Color.red(b.getPixel(8, 16)) > dark + 20);
        // Tone at 1 warms the light half: red goes up and blue goes down by more than 15, while
        // green stays within 6 of 192.
        b = adjusted(in, 1, 0, 0, 0, 0, 0, 1);
        assertTrue(Color.red(b.getPixel(24, 16)) > light + 15 && Color.blue(b.getPixel(24, 16)) < light - 15);
        assertTrue(Math.abs(Color.green(b.getPixel(24, 16)) - light) <= 6);
        // Vignette at 1 darkens the corner by more than 100 but leaves a pixel just right of
        // centre unchanged.
        b = adjusted(in, 1, 0, 1, 0, 0, 0, 0);
        assertTrue(Color.red(b.getPixel(31, 0)) < light - 100);
        assertNear(LIGHT, b.getPixel(17, 16));
    }

    @Test
    public void lookupTableAndGrainColourThePicture() throws IOException {
        File in = jpeg(16, 16, DARK, Color.rgb(200, 60, 30));
        // a table that turns each colour into its negative
        Bitmap lut = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        // The 512 by 512 table is an 8 by 8 grid of 64 by 64 tiles. x % 64 sets red, y % 64 sets
        // green, and the tile index y / 64 * 8 + x / 64 sets blue, each scaled from 0..63 to
        // 0..255 and inverted.
        for (int y = 0; y < 512; y++)
            for (int x = 0; x < 512; x++)
                lut.setPixel(x, y, Color.rgb(255 - (x % 64) * 255 / 63, 255 - (y % 64) * 255 / 63,
                        255 - (y / 64 * 8 + x / 64) * 255 / 63));
        // Through the negative table, grey 64 becomes 255 - 64 = 191 on each channel, and (200,
        // 60, 30) becomes (55, 195, 225).
        Bitmap b = effect(in, new File(tmp.getRoot(), "lut.jpg"), NO_CROP, 0, 0, lut, null, 1, 0, 0, 0, 0, 0, 0);
        assertNear(Color.rgb(191, 191, 191), b.getPixel(3, 8));
        assertNear(Color.rgb(55, 195, 225), b.getPixel(12, 8));

        // The assertion below expects this all-white 4 by 4 grain to lift the dark half from 64 to
        // about 128.
        Bitmap white = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        b = effect(in, new File(tmp.getRoot(), "grain.jpg"), NO_CROP, 0, 0, null, white, 1, 0, 0, 0, 0, 0, 0);
        assertNear(Color.rgb(128, 128, 128), b.getPixel(3, 8));
    }

    @Test
    public void rotationStraightenAndCropShapeThePicture() throws IOException {
        File in = jpeg(40, 20, DARK, LIGHT);
        File out = new File(tmp.getRoot(), "out.jpg");
        // A quarter turn of the 40 by 20 picture gives 20 by 40, with the dark left half on top
        // and the light half below.
        Bitmap b = effect(in, out, NO_CROP, 90, 0, null, null, 1, 0, 0, 0, 0, 0, 0);
        assertEquals(20, b.getWidth());
        assertEquals(40, b.getHeight());
        assertNear(DARK, b.getPixel(10, 5));
        assertNear(LIGHT, b.getPixel(10, 35));

        // turned 20 degrees clockwise and zoomed to cover: no white corner, the edge between the halves leans
        b = effect(jpeg(80, 40, DARK, LIGHT), out, NO_CROP, 0, 20, null, null, 1, 0, 0, 0, 0, 0, 0);
        // Straightening keeps the 80 by 40 frame. The dark half reaches past the middle column at
        // the top (x 44), and the light half starts left of it at the bottom (x 36).
        assertEquals(80, b.getWidth());
        assertEquals(40, b.getHeight());
        assertNear(DARK, b.getPixel(0, 0));
        assertNear(DARK, b.getPixel(44, 0));
        assertNear(LIGHT, b.getPixel(36, 39));
        assertNear(LIGHT, b.getPixel(79, 39));

        // Fractions 0.5, 0, 1, 0.5 keep the top right quarter, which is 20 by 10 and all light.
        b = effect(in, out, new float[]{0.5f, 0, 1, 0.5f}, 0, 0, null, null, 1, 0, 0, 0, 0, 0, 0);
        assertEquals(20, b.getWidth());
        assertEquals(10, b.getHeight());
        assertNear(LIGHT, b.getPixel(2, 2));

        // the left half chosen on the original is what stays, whatever the rotation
        for (int rotation : new int[]{90, 180, 270}) {
            // The left half of a 40 by 20 picture is a 20 by 20 square, so the size is the same
            // for every quarter turn and both sample corners stay dark.
            b = effect(in, out, new float[]{0, 0, 0.5f, 1}, rotation, 0, null, null, 1, 0, 0, 0, 0, 0, 0);
            assertEquals(20, b.getWidth());
            assertEquals(20, b.getHeight());
            assertNear(DARK, b.getPixel(3, 3));
            assertNear(DARK, b.getPixel(16, 16));
        }
    }

    @Test
    public void unreadableInputWritesNothing() throws IOException {
        // newFile leaves the file empty, so it cannot be decoded.
        File in = tmp.newFile("broken.jpg");
        File out = new File(tmp.getRoot(), "never.jpg");
        int ret = MainActivity.invokeEffect(in.getPath(), out.getPath(), 80, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0,
                -1, 0, null, 0, 0, 0, 0, 0, 0, null);
        assertTrue(ret != 0);
        assertFalse(out.exists());
        File good = jpeg(8, 8, DARK, DARK);
        // The picture is readable, but the output folder does not exist, so this call must fail
        // too.
        ret = MainActivity.invokeEffect(good.getPath(), tmp.getRoot() + "/missing/out.jpg", 80, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0,
                -1, 0, null, 0, 0, 0, 0, 0, 0, null);
        assertTrue(ret != 0);
        // Loading the same empty file gives null instead of a bitmap.
        assertNull(MainActivity.invokeLoad(in.getPath(), 10, 10));
    }

    @Test
    public void loadAndKeptOriginalHandBackCopies() throws IOException {
        // Fitting 40 by 20 into a 10 by 10 box keeps the 2:1 ratio, giving 10 by 5.
        Bitmap loaded = MainActivity.invokeLoad(jpeg(40, 20, DARK, LIGHT).getPath(), 10, 10);
        assertEquals(10, loaded.getWidth());
        assertEquals(5, loaded.getHeight());
        assertNear(DARK, loaded.getPixel(1, 2));

        // The stored picture outlives the recycled bitmap passed in, so setBitmap keeps its own
        // pixels.
        assertEquals(0, MainActivity.invokeSetBitmap(loaded));
        loaded.recycle();
        // Each call returns a distinct bitmap: painting the first one red leaves the second with
        // the original dark and light halves.
        Bitmap first = MainActivity.invokeGetOrgBitmap();
        first.eraseColor(Color.RED);
        Bitmap second = MainActivity.invokeGetOrgBitmap();
        assertNotSame(first, second);
        assertEquals(10, second.getWidth());
        assertNear(DARK, second.getPixel(1, 2));
        assertNear(LIGHT, second.getPixel(8, 2));

        // After invokeInit nothing is stored, so getOrgBitmap returns null.
        assertEquals(0, MainActivity.invokeInit());
        assertNull(MainActivity.invokeGetOrgBitmap());
    }
}
