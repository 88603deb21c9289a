/*
 * Tests the camera page of MainActivity under Robolectric. setUp writes a flat grey 64 by 48 JPEG,
 * passes it to standin.CameraStandIn.setPicture and makes AsyncTask work run inline, so a shot
 * finishes within one click. start launches the activity and keeps its CameraFragment, and shoot
 * presses the shutter and returns the single photo left in the files folder. The tests cover saved
 * effect settings and thumbnail, autosave, the volume key, the camera, flash and grid buttons,
 * PreviewLayout centring, and tap-to-focus areas.
 */
package com.pellevan.inmage.camera;

import static org.junit.Assert.*;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.pellevan.inmage.MainActivity;
import com.pellevan.inmage.R;
import com.pellevan.inmage.SettingsHelper;
import com.pellevan.inmage.edit.Params;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CameraFragmentTest {
    private MainActivity activity;
    private CameraFragment fragment;

    @Before
    public void setUp() throws Exception {
        standin.Host.start();
        File jpeg = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.jpg");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(64, 64, 64));
        FileOutputStream out = new FileOutputStream(jpeg);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        standin.CameraStandIn.setPicture(jpeg);
        // the camera SavingTask runs in execute(); its result is posted to the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        fragment = (CameraFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private File[] album(final String suffix) {
        // Matches by prefix and suffix only, so "_thumb.jpg" picks thumbnails, while ".jpg" counts
        // both photos and thumbnails.
        return activity.getFilesDir().listFiles((dir, name) -> name.startsWith("IMG_") && name.endsWith(suffix));
    }

    private File shoot() {
        click(R.id.shoot);
        // Thumbnails are excluded, and the effect file ends in .effect, so only the main photo
        // counts; finding more than one fails.
        File[] photos = activity.getFilesDir().listFiles((dir, name) -> name.startsWith("IMG_") && name.endsWith(".jpg") && !name.contains("_thumb"));
        assertEquals(1, photos.length);
        return photos[0];
    }

    @Test
    public void shotGoesIntoTheAlbumWithContrastAndFilter() {
        start();
        ((SeekBar) activity.findViewById(R.id.contrast_panel).findViewById(R.id.seekBar)).setProgress(100);
        click(R.id.filter);
        // Gives the filter list time to appear before its second child is measured for the tap.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        View item = fragment.mFilterView.getChildAt(1);
        // Taps the middle of the second item, which stores filter index 1.
        tap(fragment.mFilterView, item.getLeft() + item.getWidth() / 2f, item.getHeight() / 2f);

        File photo = shoot();
        assertEquals(1, album("_thumb.jpg").length);
        Params params = new Params();
        params.load(photo.getPath() + ".effect");
        assertEquals(1.5f, params.contrast, 0.01f);
        assertEquals(0.0f, params.exposure, 0.01f);
        assertEquals(1, params.filterIndex);
        // the thumbnail carries the contrast: 64 grey goes darker
        Bitmap thumb = BitmapFactory.decodeFile(album("_thumb.jpg")[0].getPath());
        // The thumbnail centre must fall from grey 64 to below 48, showing the contrast was
        // applied to it.
        assertTrue(Color.red(thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2)) < 48);
        // no autosave: nothing in the output folder
        assertEquals(0, new File(SettingsHelper.getOutputFolder(activity)).list().length);
    }

    @Test
    public void autosaveCopiesToTheOutputFolderAndTheMediaStore() {
        // Autosave is set on the application before start, so it is in place when the activity
        // launches.
        SettingsHelper.setAutoSave(RuntimeEnvironment.getApplication(), true);
        start();
        shoot();
        File[] copies = new File(SettingsHelper.getOutputFolder(activity)).listFiles();
        assertEquals(1, copies.length);
        assertNotNull(BitmapFactory.decodeFile(copies[0].getPath()));
        // Exactly one media store row must carry the copy's path.
        Cursor cursor = activity.getContentResolver().query(Uri.parse("content://media/external/images/media"),
                null, "_data=?", new String[]{copies[0].getPath()}, null);
        assertEquals(1, cursor.getCount());
        cursor.close();
    }

    @Test
    public void volumeKeyShootsOnlyWhenSet() {
        start();
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN);
        // Without the volume_key setting, volume down takes no picture.
        activity.dispatchKeyEvent(key);
        ShadowLooper.idleMainLooper();
        assertEquals(0, album(".jpg").length);

        SettingsHelper.setBooleanValue(activity, "volume_key", true);
        // Once the setting is on, the key event is consumed and a photo with its thumbnail
        // appears.
        assertTrue(activity.dispatchKeyEvent(key));
        ShadowLooper.idleMainLooper();
        assertEquals(1, album("_thumb.jpg").length);
    }

    @Test
    public void switchFlashAndGridChangeCameraAndOverlay() {
        start();
        // Camera 0 is used at launch; the switch moves to camera 1, which faces the front, and
        // then back.
        assertEquals(0, fragment.mCameraLoader.getCameraId());
        click(R.id.camera_switch);
        assertEquals(1, fragment.mCameraLoader.getCameraId());
        assertTrue(fragment.mCameraLoader.isFrontFacing());
        click(R.id.camera_switch);
        assertEquals(0, fragment.mCameraLoader.getCameraId());

        int flash = fragment.mCameraLoader.currentFlashMode();
        click(R.id.camera_flash);
        assertNotEquals(flash, fragment.mCameraLoader.currentFlashMode());
        // The flash button's drawable level tracks the current flash mode.
        assertEquals(fragment.mCameraLoader.currentFlashMode(), fragment.mFlashButton.getDrawable().getLevel());

        // grid lines are on by default: mode 1, then 2..5 and back to none
        assertEquals(1, fragment.mOverlay.getGridMode());
        click(R.id.camera_grid);
        assertEquals(2, fragment.mOverlay.getGridMode());
        // Four more clicks step through 3, 4 and 5 and back to 0.
        for (int i = 0; i < 4; i++) {
            click(R.id.camera_grid);
        }
        assertEquals(0, fragment.mOverlay.getGridMode());
    }

    @Test
    public void previewLayoutCentresAChildWithPlainLayoutParams() {
        PreviewLayout layout = new PreviewLayout(RuntimeEnvironment.getApplication());
        View child = new View(layout.getContext());
        layout.addView(child, new ViewGroup.LayoutParams(10, 10));
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 300, 600);
        // In a 300 by 600 layout the child gets the full width and a height of 400, centred with
        // 100 left above and below, even though it was added with plain LayoutParams.
        assertEquals(new Rect(0, 100, 300, 500), new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom()));
    }

    @Test
    public void tapFocusesAndMetersWhereTapped() {
        start();
        Camera camera = fragment.mCameraLoader.getCameraInstance();
        // top left of the portrait preview: the back camera's sensor is turned 90 degrees, so its bottom left
        tap(fragment.mFocusRectView, 10, 10);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        Rect focus = camera.getParameters().getFocusAreas().get(0).rect;
        // Camera focus areas use coordinates from -1000 to 1000, and a tap near the preview's top
        // left maps to sensor x below -500 and y above 500.
        assertTrue(focus.centerX() < -500 && focus.centerY() > 500);
        // Metering uses the same rectangle as focus.
        assertEquals(focus, camera.getParameters().getMeteringAreas().get(0).rect);
    }
}
