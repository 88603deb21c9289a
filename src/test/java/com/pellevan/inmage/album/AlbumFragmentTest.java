/*
 * Runs the album page of a fresh MainActivity under Robolectric against JPEGs written into the
 * app's files folder, with last-modified times that fix their order. photo writes a picture plus
 * the thumbnail AlbumHelper makes for it. openAlbum opens the page and keeps the AlbumFragment,
 * and tapItem and click act on views and then idle the main looper. Tests that wait on background
 * copying or saving use waitFor, which polls while idling the looper. Together they cover
 * selection and editing, deletion, importing through ImagePickerActivity, thumbnail file handles,
 * saving with effects, and the share buttons.
 */
package com.pellevan.inmage.album;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellevan.imagepicker.Image;
import com.pellevan.imagepicker.ImagePickerActivity;
import com.pellevan.inmage.MainActivity;
import com.pellevan.inmage.R;
import com.pellevan.inmage.SettingsHelper;
import com.pellevan.inmage.Util;
import com.pellevan.inmage.camera.CameraFragment;
import com.pellevan.inmage.edit.EditFragment;
import com.pellevan.inmage.edit.Params;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AlbumFragmentTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private AlbumFragment album;

    @Before
    public void setUp() throws Exception {
        standin.Host.start();
        // The controller is kept so the save test can recreate the activity while a save is
        // running.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Creates any missing parent folders, writes a black JPEG at quality 90 and sets the modified
     * time that orders the album's items.
     */
    private static File jpeg(File file, int w, int h, long modified) throws Exception {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        file.setLastModified(modified);
        return file;
    }

    // a photo in the album as the camera leaves it: the image and its thumbnail
    private File photo(String name, long modified) throws Exception {
        File file = jpeg(new File(activity.getFilesDir(), name + ".jpg"), 64, 32, modified);
        // saveJpegThumbnail returns the thumbnail's path, which gets the same modified time as the
        // photo.
        new File(AlbumHelper.saveJpegThumbnail(file.getPath(), 32, 32)).setLastModified(modified);
        return file;
    }

    private void openAlbum() {
        activity.showAlbumPage();
        // Advances the main looper clock by 100 ms so work the page posts has run before the
        // fragment is looked up.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        album = (AlbumFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void tapItem(int position) {
        // The item must already be laid out; otherwise findViewHolderForAdapterPosition returns
        // null and this line throws.
        album.mThumbView.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // Runs up to 500 rounds of 10 ms, about five seconds, idling the main looper each round so
        // results posted from background threads are delivered; the final assert fails if the
        // condition never holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void listsNewestFirstAndEditsTheOneSelected() throws Exception {
        // Times of 1.0e12, 1.3e12 and 1.2e12 ms give the order b, c, a, newest first.
        File old = photo("a", 1000000000000L), newest = photo("b", 1300000000000L), middle = photo("c", 1200000000000L);
        openAlbum();
        // The button row shows only once something is selected.
        assertFalse(album.mButtonLayout.isShown());
        for (int i = 0; i < 3; i++) tapItem(i);
        assertEquals(Arrays.asList(newest.getPath(), middle.getPath(), old.getPath()), album.mThumbView.getSelectedFiles());
        assertTrue(album.mButtonLayout.isShown());
        // With three selected, edit is disabled; tapping positions 1 and 2 again leaves only the
        // newest selected, and edit is enabled.
        assertFalse(album.mEditButton.isEnabled());
        tapItem(1);
        tapItem(2);
        assertTrue(album.mEditButton.isEnabled());
        // A long press puts an ImageEffectView on top of the page; back removes that view and
        // stays on the album.
        album.mThumbView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image).performLongClick();
        ViewGroup page = (ViewGroup) album.getView();
        assertTrue(page.getChildAt(page.getChildCount() - 1) instanceof ImageEffectView);
        activity.onBackPressed();
        assertFalse(page.getChildAt(page.getChildCount() - 1) instanceof ImageEffectView);
        assertSame(album, activity.getSupportFragmentManager().findFragmentById(R.id.container));
        // Edit opens EditFragment on the single selected file.
        click(R.id.album_edit);
        EditFragment edit = (EditFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(newest.getPath(), ReflectionHelpers.getField(edit, "mFilename"));
    }

    @Test
    public void deleteAsksThenRemovesPhotoThumbnailAndEffect() throws Exception {
        // b is moved to b.png and given a b.png.effect file, so the delete has to find b's
        // thumbnail and effect file from that name.
        File kept = photo("a", 1000000000000L), gone = new File(activity.getFilesDir(), "b.png");
        photo("b", 1100000000000L).renameTo(gone); // copied in as a png
        new Params().save(gone.getPath() + ".effect");
        openAlbum();
        tapItem(0);
        click(R.id.album_delete);
        // Cancelling the confirmation keeps the file; only the positive button deletes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(gone.exists());
        click(R.id.album_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Of the files starting with a or b, only a.jpg and a_thumb.jpg remain, so b's picture,
        // thumbnail and effect file are all gone.
        assertEquals(Arrays.asList("a.jpg", "a_thumb.jpg"), Arrays.asList(activity.getFilesDir().list((d, n) -> n.startsWith("a") || n.startsWith("b"))).stream().sorted().toList());
        assertEquals(1, album.mThumbView.getAdapter().getItemCount());
        assertFalse(album.mButtonLayout.isShown());
        assertTrue(kept.exists());
        // With the selection cleared, the shoot button leads back to the camera page.
        click(R.id.shoot);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CameraFragment);
    }

    @Test
    public void addThroughThePickerCopiesPhotosWithThumbnails() throws Exception {
        File sd = Environment.getExternalStorageDirectory();
        // Three JPEGs in two folders are entered into the media store through Util.addFile so the
        // picker can list them.
        for (File f : new File[]{jpeg(new File(sd, "DCIM/Camera/x1.jpg"), 40, 30, 0), jpeg(new File(sd, "DCIM/Camera/x2.jpg"), 40, 30, 0),
                jpeg(new File(sd, "Download/y1.jpg"), 40, 30, 0)}) {
            Util.addFile(activity.getContentResolver(), null, 0L, null, f.getPath());
        }
        openAlbum();
        click(R.id.album_add);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), started.intent.getComponent().getClassName());

        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, started.intent).setup().get();
        AdapterView<?> albums = picker.findViewById(R.id.gallery_list);
        // The picker groups pictures by folder: two albums, the first holding the two Camera
        // photos.
        assertEquals(2, albums.getAdapter().getCount());
        TextView count = albums.getAdapter().getView(0, null, albums).findViewById(R.id.photos_count);
        assertEquals("2 photos", count.getText().toString());
        albums.performItemClick(null, 0, 0);
        AdapterView<?> photos = picker.findViewById(R.id.gallery_grid);
        assertEquals(2, photos.getAdapter().getCount());
        picker.findViewById(R.id.menu).performClick();
        picker.findViewById(R.id.sort_name).performClick();
        // Sorting by name puts x2 first, and choosing a sort closes the menu.
        assertTrue(((Image) photos.getAdapter().getItem(0)).mUri.getPath().endsWith("x2.jpg")); // by name, descending
        assertFalse(picker.findViewById(R.id.layout_menu).isShown());
        // Positions 0, 0, 0, 1 select, deselect and reselect the first photo, then select the
        // second, leaving two selected.
        for (int i : new int[]{0, 0, 0, 1}) photos.performItemClick(null, i, i); // select, deselect, select
        picker.findViewById(R.id.action_btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(2, result.getParcelableArrayExtra(ImagePickerActivity.EXTRA_IMAGE_URIS).length);

        // Delivering the result starts the copy: the progress bar shows at once, and the test
        // waits until it hides.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        assertTrue(album.getView().findViewById(R.id.progressBar).isShown());
        waitFor(() -> !album.getView().findViewById(R.id.progressBar).isShown());
        assertEquals(2, album.mThumbView.getAdapter().getItemCount());
        // Each imported photo and its thumbnail must decode as an image in the files folder.
        for (String name : new String[]{"x1.jpg", "x1_thumb.jpg", "x2.jpg", "x2_thumb.jpg"}) {
            assertNotNull(name, BitmapFactory.decodeFile(new File(activity.getFilesDir(), name).getPath()));
        }

        picker = Robolectric.buildActivity(ImagePickerActivity.class, started.intent).setup().get();
        picker.findViewById(R.id.action_btn_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        // A cancelled result leaves the album with its two items.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, album.mThumbView.getAdapter().getItemCount());

        // videos allowed: the album's video is listed and handed back as a video
        ContentValues video = new ContentValues();
        // A video row added to the files table is listed only when EXTRA_VIDEO_FILES is set,
        // making three items in the first album.
        video.put(MediaStore.MediaColumns.DATA, new File(sd, "DCIM/Camera/v1.mp4").getPath());
        video.put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        activity.getContentResolver().insert(MediaStore.Files.getContentUri("external"), video);
        picker = Robolectric.buildActivity(ImagePickerActivity.class,
                new Intent(started.intent).putExtra(ImagePickerActivity.EXTRA_VIDEO_FILES, true)).setup().get();
        ((AdapterView<?>) picker.findViewById(R.id.gallery_list)).performItemClick(null, 0, 0);
        photos = picker.findViewById(R.id.gallery_grid);
        assertEquals(3, photos.getAdapter().getCount());
        for (int i = 0; i < 3; i++) photos.performItemClick(null, i, i);
        picker.findViewById(R.id.action_btn_done).performClick();
        Intent picked = shadowOf(picker).getResultIntent();
        Parcelable[] uris = picked.getParcelableArrayExtra(ImagePickerActivity.EXTRA_IMAGE_URIS);
        boolean[] videos = picked.getBooleanArrayExtra(ImagePickerActivity.EXTRA_IMAGE_TYPES);
        // EXTRA_IMAGE_TYPES runs parallel to the URI array and is true exactly where the URI ends
        // in .mp4.
        for (int i = 0; i < 3; i++) assertEquals(uris[i].toString().endsWith(".mp4"), videos[i]);
    }

    @Test
    public void thumbnailLeavesNoFileOpen() throws Exception {
        File file = photo("a", 0);
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        // Counts this process's open descriptors through /proc/self/fd; 100 thumbnail writes that
        // each left a file open would add about 100, over the 50 allowed.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 100; i++) AlbumHelper.saveJpegThumbnail(activity, file.getPath(), bitmap);
        assertTrue(new File("/proc/self/fd").list().length < open + 50);
    }

    private ShareFragment share() {
        click(R.id.album_share);
        return (ShareFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void saveWritesEffectedJpegsIntoTheOutputFolderAndMediaStore() throws Exception {
        photo("a", 1000000000000L);
        Params rotated = new Params();
        // A base rotation of 90 in b's effect file turns its 64 by 32 picture into 32 by 64 on
        // save, while a keeps its width of 64.
        rotated.straightenBaseRotation = 90;
        rotated.save(photo("b", 1100000000000L).getPath() + ".effect");
        openAlbum();
        tapItem(0);
        tapItem(1);
        share();
        click(R.id.save);
        // The save ends by returning to the album page.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) == album);
        String folder = SettingsHelper.getOutputFolder(activity);
        Bitmap a = BitmapFactory.decodeFile(folder + "a.jpg"), b = BitmapFactory.decodeFile(folder + "b.jpg");
        assertEquals(64, a.getWidth());
        assertEquals(32, b.getWidth());
        assertEquals(64, b.getHeight());
        // Sorted by path, the first of the two media rows is a.jpg in the output folder.
        Cursor cursor = activity.getContentResolver().query(Uri.parse("content://media/external/images/media"),
                new String[]{"_data"}, null, null, "_data");
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(folder + "a.jpg", cursor.getString(0));
        cursor.close();

        // the activity made anew while saving: the photos are still saved
        ShareFragment left = share();
        left.getView().findViewById(R.id.save).performClick();
        controller.recreate();
        waitFor(() -> ReflectionHelpers.getField(left, "mSaveTask") == null);
        assertTrue(new File(folder + "b_1.jpg").exists());
    }

    @Test
    public void shareButtonsFollowInstalledAppsAndPhotoCount() throws Exception {
        photo("a", 1000000000000L);
        photo("b", 1100000000000L);
        openAlbum();
        tapItem(0);
        // With no sharing apps installed, Facebook and email are disabled for a single photo.
        assertFalse(share().getView().findViewById(R.id.facebook_button).isEnabled());
        assertFalse(activity.findViewById(R.id.email).isEnabled());
        click(R.id.close);

        // Registers each of four packages as a handler of image/jpeg ACTION_SEND so the share page
        // enables its button.
        for (String app : new String[]{"com.facebook.katana", "com.twitter.android", "com.instagram.android", "com.google.android.gm"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new android.content.pm.ActivityInfo();
            info.activityInfo.packageName = app;
            info.activityInfo.name = app + ".Share";
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), info);
        }
        ShareFragment one = share();
        for (int id : new int[]{R.id.facebook, R.id.twitter_button, R.id.instagram, R.id.email_button, R.id.board}) {
            assertTrue(one.getView().findViewById(id).isEnabled());
        }
        click(R.id.close);
        tapItem(1);
        // With two photos selected, Facebook and Instagram are disabled while email stays enabled.
        ShareFragment two = share();
        assertFalse(two.getView().findViewById(R.id.facebook).isEnabled());
        assertFalse(two.getView().findViewById(R.id.instagram_button).isEnabled());
        assertTrue(two.getView().findViewById(R.id.email).isEnabled());
        click(R.id.close);

        // Tapping position 1 again deselects it, leaving one photo.
        tapItem(1);
        share();
        click(R.id.facebook_button);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) == album);
        // Sharing wraps a send intent aimed at the Facebook package in a chooser, with the picture
        // given as a content URI from the app's file provider.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.pellevan.inmage.fileprovider", stream.getAuthority());
    }
}
