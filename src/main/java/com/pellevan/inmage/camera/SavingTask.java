/*
 * Finishes a captured photo on a background thread: it renders an edited thumbnail, records the
 * edit parameters, rewrites the photo's EXIF block, and, when auto-save is on, renders a full
 * output file. The public fields are read inside process(), so the caller sets them after
 * construction and before execute(). doInBackground runs process() off the UI thread, and
 * onPostExecute, back on the UI thread, posts the output path to the shared bus only when one was
 * produced.
 */
package com.pellevan.inmage.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.pellevan.inmage.ImageTools;
import com.pellevan.inmage.MainActivity;
import com.pellevan.inmage.MyBus;
import com.pellevan.inmage.album.AlbumHelper;
import com.pellevan.inmage.edit.EditFilterView;

import it.sephiroth.android.library.exif2.ExifInterface;

public class SavingTask extends AsyncTask<Void, Void, String> {
    private final String TAG = "SavingTask";
    private String mOriginalFilename;
    private Context mContext;
    /**
     * Contrast and exposure go unchanged into the thumbnail render, the saved edit parameters and
     * the auto-save render.
     */
    public float mContrast;
    public float mExposure;

    public int mQuality;
    /**
     * Zero skips loading a lookup bitmap; any other value picks one through
     * EditFilterView.getFilterId, which falls back to its first slot when the index is out of
     * range.
     */
    public int mFilterIndex;
    public boolean mAutoSave;
    public String mOutputFolder;
    public Location mLocation;

    /**
     * Screen size bounds the thumbnail at half the width by the full height, e.g. 1080x1920 gives
     * 540 by 1920.
     */
    public int mScreenWidth;
    public int mScreenHeight;

    SavingTask(Activity context, String filename) {
        mOriginalFilename = filename;
        mContext = context;
    }

    protected void onPreExecute() {

    }

    protected String doInBackground(Void... p) {
        return process(mOriginalFilename);
    }

    public String process(String filename) {
        String  output_filename = null;

        // Every later step that touches the thumbnail uses this returned path, and the edit is
        // rendered onto it in place, with the same input and output path.
        String thumb_filename = AlbumHelper.saveJpegThumbnail(filename, mScreenWidth / 2, mScreenHeight);
        {
            Log.d("Xn", "Save ");
            Bitmap filter_bitmap = null;
            if (mFilterIndex != 0) {
                int res_id = EditFilterView.getFilterId(mContext, mFilterIndex);
                try {
                    // Decoding failures, including OutOfMemoryError, which is an Error rather than
                    // an Exception, are swallowed so the thumbnail still renders, just with a null
                    // lookup bitmap.
                    filter_bitmap = BitmapFactory.decodeResource(mContext.getResources(), res_id);
                } catch (Exception e) {
                } catch (OutOfMemoryError e) {
                }
            }
            Log.d("Xn", "Save " + mFilterIndex + " " + filter_bitmap);

            MainActivity.invokeEffect(thumb_filename, thumb_filename, 80,
                    0.0f, 0.0f, 0.0f, 0.0f,
                    0,
                    0.0f,
                    0,
                    0.0f,
                    mContrast, mExposure,
                    mFilterIndex,
                    1.0f,
                    filter_bitmap,
                    0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                    null);
        }
        {

            com.pellevan.inmage.edit.Params params = new com.pellevan.inmage.edit.Params();
            params.exposure = mExposure;
            params.contrast = mContrast;
            params.filterIndex = mFilterIndex;
            params.filterIntensity = 1.0f;

            // Stores exposure, contrast and the filter at full intensity alongside the original
            // file; this step leaves the file's pixels unchanged.
            AlbumHelper.saveEffect(filename, params);

            try {
                ExifInterface exif = new ExifInterface();
                exif.readExif(filename, ExifInterface.Options.OPTION_ALL);

                // The old embedded thumbnail is dropped and replaced by a 160x160 centre crop of
                // the freshly rendered thumbnail, so previews read from EXIF show the edited look.
                exif.removeCompressedThumbnail();
                Bitmap org_thumb = ImageTools.loadBitmap(thumb_filename, -1, -1, true);
                if (org_thumb != null) {
                    final int maxSize = 160;
                    {
                        Bitmap rest = ImageTools.scaleImage(org_thumb, maxSize, maxSize, ImageView.ScaleType.CENTER_CROP);
                        // The unscaled bitmap is recycled right after scaling, which frees its
                        // pixel memory before the EXIF write.
                        org_thumb.recycle();
                        org_thumb = rest;
                    }
                }
                if (org_thumb != null) {
                    exif.setCompressedThumbnail(org_thumb);
                }
                exif.setTag(exif.buildTag(ExifInterface.TAG_SOFTWARE, "Inmage"));

                if (mLocation != null) {
                    Log.d("PelleVan", "GPS >> " + mLocation.getLatitude() + " " + mLocation.getLongitude());
                    exif.addGpsTags(mLocation.getLatitude(), mLocation.getLongitude());
                }

                String user = exif.getTagStringValue(ExifInterface.TAG_ARTIST);
                Log.d("PelleVan", "Artist >>" + user);
                // EXIF is written back into the original file; any exception in this block is only
                // logged, and the task carries on to auto-save.
                exif.writeExif(filename);
                org_thumb.recycle();
            } catch (Exception e) {
                Log.d("PelleVan", "Problem");
            }

            if (mAutoSave) {
                String subFolder = "";
                // Unlike the thumbnail render, the render below uses mQuality, filter index -1,
                // intensity 0 and no lookup bitmap.
                output_filename = AlbumHelper.getOutputFilename(mOutputFolder, subFolder);
                // a non-zero result means the effect could not be written
                if (MainActivity.invokeEffect(filename, output_filename, mQuality,
                        0.0f, 0.0f, 0.0f, 0.0f,
                        0,
                        0.0f,
                        0,
                        0.0f,
                        mContrast, mExposure,
                        -1,
                        0.0f,
                        null,
                        0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                        null) == 0) {

                } else {
                    // Clearing the path makes onPostExecute skip the bus post, so subscribers only
                    // hear about files that were written.
                    output_filename = null;
                }
            }
        }

        // Null when auto-save is off or its render failed.
        return output_filename;
    }

    protected void onPostExecute(String filename) {
        if (filename != null) {
            // Runs on the UI thread; subscribers receive the output path as a String event.
            MyBus.getInstance().post(filename);
        }
    }
}
