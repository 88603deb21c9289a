package com.pellevan.inmage.edit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellevan.common.HorizontalListView;
import com.pellevan.inmage.MainActivity;
import com.pellevan.inmage.R;
import com.pellevan.inmage.album.AlbumFragment;
import com.pellevan.inmage.album.AlbumHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Properties;

/**
 * Robolectric tests of the edit page, driven through its views and read back from the saved effect
 * file, the private mParams and getCroppedBitmap.
 */
@RunWith(RobolectricTestRunner.class)
public class EditFragmentTest {
    private static final int LEFT = Color.rgb(200, 120, 40);
    private static final int RIGHT = Color.rgb(40, 60, 200);
    private MainActivity activity;
    private String photo;
    private String thumb;

    @Before
    public void setUp() throws Exception {
        // Host.start goes ahead of building the activity so the provider and cameras it registers
        // are there for the activity's setup.
        standin.Host.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // a 200x100 photo put into the album as the camera does: left half LEFT, right half RIGHT
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        // Columns 0 to 99 stay LEFT and 100 to 199 become RIGHT, so a crop's share of each colour
        // can be told from a pixel.
        bitmap.eraseColor(LEFT);
        for (int x = 100; x < 200; x++)
            for (int y = 0; y < 100; y++)
                bitmap.setPixel(x, y, RIGHT);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // JPEG at quality 90 shifts colours by a few levels, which is why assertColor allows 12.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        photo = AlbumHelper.saveJpeg(activity, jpeg.toByteArray());
        thumb = AlbumHelper.saveJpegThumbnail(photo, 100, 100);
        activity.showAlbumPage();
        idle();
    }

    private static void idle() {
        // idleFor runs posted tasks and those delayed up to one second, such as animations, which
        // a plain idle() would leave pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Fragment page() {
        // The page shown is whatever fragment sits in R.id.container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private EditFragment edit(String file) {
        activity.showEditPage(file);
        idle();
        return (EditFragment) page();
    }

    // actions[i] at x[i] (the last x for the rest), without idling in between
    private static void touch(View v, float[] x, int... actions) {
        long t = SystemClock.uptimeMillis();
        // All events share one down and event time t and fall on the view's vertical middle. With
        // x = {a, b} and DOWN, MOVE, UP the events go to a, b, b.
        for (int i = 0; i < actions.length; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], x[Math.min(i, x.length - 1)], v.getHeight() / 2f, 0));
        }
        idle();
    }

    private static void touch(View v, float x, int... actions) {
        touch(v, new float[]{x}, actions);
    }

    private static void tapItem(HorizontalListView list, int position) {
        View item = list.getChildAt(position);
        // Child bounds are in content coordinates, so scrollX is taken off to get the touch point
        // on the list. The child index is taken as the item's position.
        touch(list, (item.getLeft() + item.getRight()) / 2f - list.getScrollX(), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
    }

    private static void click(View v) {
        // performClick calls the listener with no touch events, so touch handling is not exercised
        // here.
        v.performClick();
        idle();
    }

    private static View panel(EditFragment f) {
        // The open panel is the container's first child, and null once OK or cancel has closed it.
        return f.mAdjustmentContainer.getChildAt(0);
    }

    // the open question / error dialog: button1 is the positive, button2 the negative button
    private static void answer(EditFragment f, int button) {
        // The dialog is found by the tag "dialog" in the child fragment manager, so it must be
        // open at the time of the call.
        click(((DialogFragment) f.getChildFragmentManager().findFragmentByTag("dialog")).getDialog().findViewById(button));
    }

    private Properties saveAndReadEffect(EditFragment f) throws Exception {
        // Saving returns to the album and writes the effect beside the photo as a properties file
        // named photo + ".effect".
        click(f.getView().findViewById(R.id.edit_save));
        assertTrue(page() instanceof AlbumFragment);
        Properties effect = new Properties();
        effect.load(new FileInputStream(photo + ".effect"));
        return effect;
    }

    private static Params params(EditFragment f) throws Exception {
        // mParams is private and read by reflection, so a rename breaks this only at run time.
        Field field = EditFragment.class.getDeclaredField("mParams");
        field.setAccessible(true);
        return (Params) field.get(f);
    }

    @Test
    public void adjustmentPanelValuesLandInTheEffectFile() throws Exception {
        EditFragment f = edit(photo);
        // exposure, contrast, fade, vignette, highlights, shadows, tone: slider to its maximum, then ok
        for (int process : new int[]{0, 1, 4, 6, 7, 8, 9}) {
            tapItem(f.mProcessList, process);
            View slider = panel(f).findViewById(R.id.seekBar);
            // The last pixel inside the bar gives the maximum, and the value is set on ACTION_DOWN
            // alone.
            touch(slider, slider.getWidth() - 1, MotionEvent.ACTION_DOWN);
            click(panel(f).findViewById(R.id.ok));
            assertNull(panel(f));
        }
        // grain: the second texture, tapped again for its intensity
        tapItem(f.mProcessList, 5);
        View noise = panel(f);
        // The first tap picks texture 2, and the second tap on the chosen one opens its intensity
        // panel.
        tapItem((HorizontalListView) noise.findViewById(R.id.noiseScrollView), 2);
        tapItem((HorizontalListView) noise.findViewById(R.id.noiseScrollView), 2);
        View intensity = ((ViewGroup) noise.findViewById(R.id.adjustment)).getChildAt(0);
        View slider = intensity.findViewById(R.id.seekBar);
        // Half the width gives about 0.5, which is checked within 0.1.
        touch(slider, slider.getWidth() / 2f, MotionEvent.ACTION_DOWN);
        click(intensity.findViewById(R.id.ok));
        click(noise.findViewById(R.id.ok));

        Properties effect = saveAndReadEffect(f);
        assertEquals("1.0", effect.getProperty("exposure"));
        // Not every maximum is 1.0: contrast tops out at 1.5 and fade at 10.0.
        assertEquals("1.5", effect.getProperty("contrast"));
        assertEquals("10.0", effect.getProperty("fade"));
        assertEquals("1.0", effect.getProperty("vignette"));
        assertEquals("1.0", effect.getProperty("highlight"));
        assertEquals("1.0", effect.getProperty("shadows"));
        assertEquals("1.0", effect.getProperty("tone"));
        assertEquals("2", effect.getProperty("noiseIndex"));
        assertEquals(0.5, Float.parseFloat(effect.getProperty("noiseIntensity")), 0.1);
    }

    private static void assertColor(int expected, int actual) {
        // Only red and blue are compared, where LEFT and RIGHT differ most: 200 against 40 in
        // both.
        assertEquals(Color.red(expected), Color.red(actual), 12);
        assertEquals(Color.blue(expected), Color.blue(actual), 12);
    }

    @Test
    public void cropAndRotateChangeTheImageAndSaveANewThumbnail() throws Exception {
        EditFragment f = edit(photo);
        // getCroppedBitmap is private and called by reflection.
        Method cropped = EditFragment.class.getDeclaredMethod("getCroppedBitmap");
        cropped.setAccessible(true);

        tapItem(f.mProcessList, 2);
        EditCropView ratios = (EditCropView) panel(f).findViewById(R.id.cropScrollView);
        // The free crop has an empty label.
        assertEquals("", ratios.getCurrentCropLabel()); // free: none chosen
        ratios.setCrop(EditCropView.EDIT_CROP_4_3);
        assertEquals("4:3", ratios.getCurrentCropLabel());
        tapItem(ratios, 1); // the chosen one again: free
        assertEquals(EditCropView.EDIT_CROP_FREE, ratios.getCrop());
        tapItem(ratios, 0); // 3:2
        View crop = f.getView().findViewById(R.id.cropImageView);
        touch(crop, new float[]{crop.getWidth() / 2f, 0}, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP); // the frame dragged to the left edge: 2/3 LEFT, 1/3 RIGHT
        click(panel(f).findViewById(R.id.ok));
        Bitmap bitmap = (Bitmap) cropped.invoke(f);
        // A 3:2 frame on a 100 pixel high photo is 150 wide. Dragged to x 0, it holds columns 0 to
        // 149: 100 LEFT and 50 RIGHT, with the centre column 75 in LEFT.
        assertEquals(150, bitmap.getWidth());
        assertEquals(100, bitmap.getHeight());
        assertColor(LEFT, bitmap.getPixel(75, 50));

        tapItem(f.mProcessList, 3);
        click(panel(f).findViewById(R.id.button)); // +90
        View slider = panel(f).findViewById(R.id.seekBar);
        // Three quarters of the bar's width gives +15 degrees, which the saved value checks within
        // 0.5.
        touch(slider, slider.getWidth() * 0.75f, MotionEvent.ACTION_DOWN); // +15 degrees
        click(panel(f).findViewById(R.id.ok));
        // The angle is kept to compare after reopening and after a cancel.
        float angle = params(f).straightenRotation;
        // reopened, the panel shows the rotation and OK keeps it
        tapItem(f.mProcessList, 3);
        assertEquals(String.format("+%.1f", angle), ((TextView) panel(f).findViewById(R.id.textValue)).getText().toString());
        click(panel(f).findViewById(R.id.ok));
        assertEquals(90, params(f).straightenBaseRotation);
        assertEquals(angle, params(f).straightenRotation, 0);
        // cancel keeps what was accepted before, the turn and the crop
        tapItem(f.mProcessList, 3);
        // The second quarter turn is cancelled, so the base stays at 90.
        click(panel(f).findViewById(R.id.button));
        click(panel(f).findViewById(R.id.cancel));
        assertEquals(90, params(f).straightenBaseRotation);
        assertEquals(angle, params(f).straightenRotation, 0);
        tapItem(f.mProcessList, 2);
        // Opening crop and cancelling keeps the accepted 3:2 frame.
        click(panel(f).findViewById(R.id.cancel));
        bitmap = (Bitmap) cropped.invoke(f);
        // A quarter turn swaps the sides: 150x100 becomes 100x150.
        assertEquals(100, bitmap.getWidth());
        assertEquals(150, bitmap.getHeight());
        assertColor(LEFT, bitmap.getPixel(50, 75)); // the chosen part, turned: LEFT on top

        // 180 and 270: the chosen part still, LEFT at the right, then at the bottom
        tapItem(f.mProcessList, 3);
        // Each button press adds 90 degrees: 180 now, and 270 after the next.
        click(panel(f).findViewById(R.id.button));
        click(panel(f).findViewById(R.id.ok));
        bitmap = (Bitmap) cropped.invoke(f);
        // At 180 the crop is 150x100 again, and LEFT, flipped into columns 50 to 149, still covers
        // the centre.
        assertColor(LEFT, bitmap.getPixel(75, 50));
        tapItem(f.mProcessList, 3);
        click(panel(f).findViewById(R.id.button));
        click(panel(f).findViewById(R.id.ok));
        bitmap = (Bitmap) cropped.invoke(f);
        assertEquals(100, bitmap.getWidth());
        assertEquals(150, bitmap.getHeight());
        assertColor(LEFT, bitmap.getPixel(50, 75));

        Properties effect = saveAndReadEffect(f);
        assertEquals("270", effect.getProperty("straightenBaseRotation"));
        assertEquals(15, Float.parseFloat(effect.getProperty("straightenRotation")), 0.5);
        // The crop is left;top;right;bottom as fractions of the unturned photo: 150 / 200 = 0.75.
        assertEquals("0.0;0.0;0.75;1.0", effect.getProperty("cropRect"));
        Bitmap saved = BitmapFactory.decodeFile(thumb);
        // The new thumbnail is of the turned crop: 150 / 100 = 1.5.
        assertEquals(1.5, (double) saved.getHeight() / saved.getWidth(), 0.02);
        // At 270 LEFT fills the bottom two thirds, so a point two thirds down lies in it.
        assertColor(LEFT, saved.getPixel(saved.getWidth() / 2, saved.getHeight() * 2 / 3));
    }

    @Test
    public void rotateGridFramesThePictureWhereItIsDrawn() {
        ImageView view = new ImageView(activity);
        GridView grid = new GridView(activity);
        // These views are laid out by hand outside any window.
        view.layout(0, 0, 100, 400);
        grid.layout(0, 0, 100, 400);
        // a picture a little taller than wide, in a narrow view: fitted to the width, 100x110 at y 145
        new ProcessRotate(activity).setView(view, grid, Bitmap.createBitmap(100, 110, Bitmap.Config.ARGB_8888), null);
        // Views outside a window get no layout pass, so the global layout callbacks are dispatched
        // by hand.
        view.getViewTreeObserver().dispatchOnGlobalLayout();
        Bitmap drawn = Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(drawn));
        assertNotEquals(0, Color.alpha(drawn.getPixel(50, 100))); // above the picture: dimmed
        assertEquals(0, Color.alpha(drawn.getPixel(3, 150))); // in it: clear
    }

    @Test
    public void filterBySwipeAndBarWithIntensityAndHoldForTheOriginal() throws Exception {
        EditFragment f = edit(photo);
        View overlay = f.mOverlayView;
        // swipe from right to left over more than half the photo: the next filter
        float w = overlay.getWidth();
        for (int i = 1; i <= 8; i++) {
            touch(overlay, new float[]{w * 0.9f, w * 0.5f, w * 0.1f}, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE,
                    MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
            assertEquals(i, params(f).filterIndex);
            // The filter bar follows a swipe as well, which is checked on the first one.
            if (i == 1) assertEquals(1, ((EditFilterView.FilterAdapter) f.mFilterView.getAdapter()).currentIndex());
        }
        // the 8th is the first of a pack switched off: previewed, not saved
        assertEquals(View.INVISIBLE, f.getView().findViewById(R.id.edit_save).getVisibility());

        // Picking a filter of an enabled pack brings the save button back.
        tapItem(f.mFilterView, 3);
        assertEquals(3, params(f).filterIndex);
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.edit_save).getVisibility());
        assertNull(panel(f));
        tapItem(f.mFilterView, 3); // the current filter again: its intensity
        View slider = panel(f).findViewById(R.id.seekBar);
        // x 0 sets the minimum, saved below as 0.0.
        touch(slider, 0, MotionEvent.ACTION_DOWN);
        click(panel(f).findViewById(R.id.ok));
        // Once the intensity panel is closed, the top bar and the filter bar are shown again.
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.top_bar).getVisibility());
        assertEquals(View.VISIBLE, f.mFilterView.getVisibility());

        // held down through the window: no effect; let go: the effect is back
        View org = f.getView().findViewById(R.id.edit_org);
        int[] at = new int[2];
        org.getLocationInWindow(at);
        View window = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // The event goes through the window at window coordinates, 2 pixels inside the button, so
        // normal touch dispatch reaches it.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + 2, 0));
        assertEquals(0, params(f).filterIndex);
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, at[0] + 2, at[1] + 2, 0));
        assertEquals(3, params(f).filterIndex);

        Properties effect = saveAndReadEffect(f);
        assertEquals("3", effect.getProperty("filterIndex"));
        assertEquals("0.0", effect.getProperty("filterIntensity"));
    }

    @Test
    public void closeAsksOnlyWhenChangedAndResetClearsTheEffect() throws Exception {
        // With nothing changed, close leaves at once.
        click(edit(photo).getView().findViewById(R.id.edit_close));
        assertTrue(page() instanceof AlbumFragment);

        EditFragment f = edit(photo);
        tapItem(f.mFilterView, 2);
        click(f.getView().findViewById(R.id.edit_close));
        assertSame(f, page());
        // The negative answer stays on the page.
        answer(f, android.R.id.button2);
        assertSame(f, page());
        // Reset goes back to filter 0 in both params and the bar, yet closing afterwards still
        // asks.
        click(f.getView().findViewById(R.id.edit_reset));
        assertEquals(0, params(f).filterIndex);
        assertEquals(0, ((EditFilterView.FilterAdapter) f.mFilterView.getAdapter()).currentIndex());
        click(f.getView().findViewById(R.id.edit_close));
        answer(f, android.R.id.button1);
        assertTrue(page() instanceof AlbumFragment);
    }

    @Test
    public void deleteAsksAndRemovesTheFiles() {
        EditFragment f = edit(photo);
        click(f.getView().findViewById(R.id.edit_delete));
        answer(f, android.R.id.button2);
        assertTrue(new File(photo).exists());
        click(f.getView().findViewById(R.id.edit_delete));
        answer(f, android.R.id.button1);
        assertFalse(new File(photo).exists());
        // The thumbnail is removed along with the photo.
        assertFalse(new File(thumb).exists());
        assertTrue(page() instanceof AlbumFragment);
    }

    @Test
    public void unreadablePhotoShowsTheErrorDialog() throws Exception {
        File broken = new File(activity.getFilesDir(), "IMG_broken.jpg");
        FileOutputStream out = new FileOutputStream(broken);
        out.write("not a picture".getBytes());
        out.close();
        EditFragment f = edit(broken.getPath());
        // For a photo that cannot be read, the original view is shown under the error dialog, and
        // its positive button leads back to the album.
        assertEquals(View.VISIBLE, f.mOrgView.getVisibility());
        answer(f, android.R.id.button1);
        assertTrue(page() instanceof AlbumFragment);
    }
}
