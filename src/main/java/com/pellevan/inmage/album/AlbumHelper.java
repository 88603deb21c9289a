/*
 * Static helpers for an album of image files stored in one folder, by default the app's internal
 * files directory. They pick unused output names, write camera JPEG bytes or copies of files
 * there, and write "_thumb.jpg" thumbnails beside the images. They also map a thumbnail back to
 * its image and delete an image together with its thumbnail and ".effect" file. The shared naming
 * rule is that image "name.ext" has the thumbnail "name_thumb.jpg" in the same folder and the
 * effect file "name.ext.effect". Most failures come back as an empty string or a false result
 * rather than an exception.
 */
package com.pellevan.inmage.album;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.ImageView;

import com.pellevan.inmage.FilenameHelper;
import com.pellevan.inmage.ImageTools;
import com.pellevan.inmage.edit.Params;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class AlbumHelper {

    /**
     * Builds a path in the folder that did not exist when checked. An empty input name gives
     * "IMG_<timestamp>.jpg", then "_1", "_2" and so on until a free name is found. Otherwise the
     * helper's name with the extension lower-cased is used, and suffixes "_1" to "_9999" are
     * tried; the loop stops at "_9999" and returns that name.
     */
    public static String getOutputFilename(String _output_folder, String input_filename) {
        String output_folder = _output_folder;

        // The separator is added so the folder and the file name concatenate into a valid path.
        if (!output_folder.endsWith(File.separator)) {
            output_folder += File.separator;
        }

        String result;

        if (input_filename.isEmpty()) {
            String timeStamp = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss").format(Calendar.getInstance().getTime());
            String filename = "IMG_" + timeStamp + ".jpg";
            for (int i = 1; new File(output_folder + filename).exists(); ++i) {
                filename = "IMG_" + timeStamp + "_" + i + ".jpg";
            }

            result = output_folder + filename;
        }
        else {
            FilenameHelper helper = new FilenameHelper(input_filename);
            String filename = helper.filename() + "." + helper.extension().toLowerCase();

            File f = new File(output_folder + filename);
            if (f.exists()) {
                for (int i=0 ; i<9999 ; ++i) {
                    filename = helper.filename() + "_" + (i + 1) + "." + helper.extension().toLowerCase();
                    f = new File(output_folder + filename);
                    if (!f.exists()) {
                        break;
                    }
                }
            }

            result = output_folder + filename;
        }

        return result;
    }

    /**
     * Resolves names against getFilesDir(), so the output lands in app-private storage.
     */
    public static String getOutputFilename(Context context, String input_filename) {
        return getOutputFilename(context.getFilesDir().getAbsolutePath(), input_filename);
    }

    /**
     * Returns the absolute path of the written file, or an empty string when the data is null or
     * empty or the write throws.
     */
    public static String saveJpeg(Context context, byte[] data) {
        if (null == data || 0 == data.length) {
            return new String();
        }

        String filename = getOutputFilename(context, "");

        File pictureFile = new File(filename);

        if (pictureFile == null) {
            Log.d("ASDF", "Error creating media file, check storage permissions");
            return new String();
        }

        boolean is_good = false;
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            fos.write(data);
            fos.close();
            is_good = true;
        } catch (FileNotFoundException e) {
            Log.d("ASDF", "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d("ASDF", "Error accessing file: " + e.getMessage());
        }

        return (is_good ? pictureFile.getAbsolutePath() : new String());
    }

    /**
     * The thumbnail is half the display width, and its height keeps the bitmap's ratio. For
     * example, a 1080-pixel-wide display and a 4000x3000 bitmap give 540 and 540*3000/4000 = 405.
     * Exceptions are swallowed, and the path is returned whether or not the file was written.
     */
    public static String saveJpegThumbnail(Activity activity, String filename, Bitmap bitmap) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int max_w = dm.widthPixels / 2;
        int max_h = dm.heightPixels;

        FilenameHelper helper = new FilenameHelper(filename);

        String thumb_filename = helper.path() + File.separator +
                helper.filename() + "_thumb" + ".jpg";

        try {
            Bitmap resized = ImageTools.scaleImage(bitmap, max_w, max_w * bitmap.getHeight() / bitmap.getWidth(), ImageView.ScaleType.CENTER_CROP);
            FileOutputStream out = new FileOutputStream(new File(thumb_filename));
            resized.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
            resized.recycle();
            resized = null;
        } catch (Exception e) {}

        return thumb_filename;
    }

    /**
     * Decodes within max_w first. If that decode comes back narrower than max_w, the image is
     * decoded again with -1 bounds and scaled to exactly max_w wide, keeping its ratio. The path
     * is returned even if an exception stopped the write.
     */
    public static String saveJpegThumbnail(String filename, int max_w, int max_h) {
        FilenameHelper helper = new FilenameHelper(filename);

        String thumb_filename = helper.path() + File.separator +
                helper.filename() + "_thumb" + ".jpg";

        try {
            Bitmap bitmap = ImageTools.loadBitmap(filename, max_w, max_w, true);
            if (bitmap.getWidth() < max_w) {
                bitmap.recycle();
                bitmap = ImageTools.loadBitmap(filename, -1, -1, true);
                Bitmap scaled = ImageTools.scaleImage(bitmap, max_w, max_w * bitmap.getHeight() / bitmap.getWidth(), ImageView.ScaleType.CENTER_CROP);
                bitmap.recycle();
                bitmap = scaled;
            }
            FileOutputStream out = new FileOutputStream(new File(thumb_filename));
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            bitmap.recycle();
            bitmap = null;
        } catch (Exception e) {}

        return thumb_filename;
    }

    /**
     * Reverses the thumbnail naming. It removes every "_thumb" from the name and tries the
     * thumbnail's own extension, then ".jpeg", then ".png". The ".png" candidate is returned
     * without an existence check, so "a_thumb.jpg" becomes "a.jpg" only if that file exists.
     */
    public static String getImageFilename(String thumb_filename) {
        FilenameHelper helper = new FilenameHelper(thumb_filename);

        String filename = helper.filename().replace("_thumb", "");
        String image_filename = helper.path() + File.separator + filename + "." + helper.extension();

        File file = new File(image_filename);
        if (!file.exists()) {
            image_filename = helper.path() + File.separator + filename + ".jpeg";
            file = new File(image_filename);
            if (!file.exists()) {
                image_filename = helper.path() + File.separator + filename + ".png";
            }
        }

        return image_filename;
    }

    /**
     * The three deletions run independently; the result reports only whether the thumbnail was
     * deleted.
     */
    public static boolean deleteImageFilename(String image_filename) {
        FilenameHelper helper = new FilenameHelper(image_filename);

        String thumb_filename = helper.path() + File.separator +
                helper.filename() + "_thumb" + ".jpg";

        new File(image_filename).delete();
        new File(image_filename + ".effect").delete();
        return new File(thumb_filename).delete();
    }

    /**
     * Uses the same three deletions as deleteImageFilename, but starts from the thumbnail and
     * finds the image through getImageFilename.
     */
    public static boolean deleteItem(String thumb_filename) {
        String image_filename = getImageFilename(thumb_filename);
        new File(image_filename).delete();
        new File(image_filename + ".effect").delete();
        return new File(thumb_filename).delete();
    }

    /**
     * The individual results are ignored, so a failed deletion is not reported.
     */
    public static void deleteItems(List<String> thumbFilenames) {
        for (String filename : thumbFilenames) {
            AlbumHelper.deleteItem(filename);
        }
    }

    /**
     * Copies the file into the files directory under an unused name derived from the source name,
     * using a 1 KB buffer. It returns an empty string if reading or writing throws.
     */
    public static String copyFile(Context context, String filename) {
        String newFileName = getOutputFilename(context, filename);

        try {
            InputStream in = new FileInputStream(filename);
            OutputStream out = new FileOutputStream(newFileName);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }

            in.close();

            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
            newFileName = new String();
        }

        return newFileName;
    }

    /**
     * The ".effect" suffix must match the one the delete helpers remove.
     */
    public static boolean saveEffect(String image_filename, Params params) {
        return params.save(image_filename + ".effect");
    }

    /**
     * The outcome of params.load is not used; this returns true.
     */
    public static boolean loadEffect(String image_filename, Params params) {
        params.load(image_filename + ".effect");
        return true;
    }
};
