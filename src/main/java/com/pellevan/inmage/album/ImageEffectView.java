/*
 * Displays one image with editing effects rendered on the GPU. loadImage decodes the file with the
 * screen's larger side as both bounds, reads the saved effect settings for that file into mParams,
 * and rebuilds the filter group. createFilters chains an adjustment filter, a vignette and, when a
 * noise texture is chosen and decodes, a grain blend. updateFilters then pushes the mParams values
 * into those filters and requests a redraw. The constructors build the filters first, so
 * updateFilters always finds them set.
 */
package com.pellevan.inmage.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.pellevan.inmage.ImageTools;
import com.pellevan.inmage.MainActivity;
import com.pellevan.inmage.edit.EditNoiseView;
import com.pellevan.inmage.gpu.MyGPUAdjustFilter;
import com.pellevan.inmage.gpu.MyGPUBlendFilter;
import com.pellevan.inmage.gpu.MyGPUImageGrayscaleFilter;
import com.pellevan.inmage.gpu.MyGPUVignetteFilter;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class ImageEffectView extends GPUImageView {
    private MyGPUVignetteFilter mVignetteFilter;
    private MyGPUImageGrayscaleFilter mGreyscaleFilter;
    private MyGPUAdjustFilter mAdjustFilter;
    private GPUImageLookupFilter mLookupFilter;
    private MyGPUBlendFilter mGrainFilter;

    /**
     * Effect settings for the current image; AlbumHelper.loadEffect fills them in loadImage.
     */
    private com.pellevan.inmage.edit.Params mParams = new com.pellevan.inmage.edit.Params();


    ImageEffectView(Context context) {
        super(context);
        initGPU();
    }

    ImageEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGPU();
    }

    /**
     * Requires createFilters to have run, because every filter here is dereferenced. Contrast and
     * exposure go to setAdjust with 0 as its first value.
     */
    private void updateFilters() {
        mLookupFilter.setIntensity(mParams.filterIntensity);;
        mAdjustFilter.setAdjust(0.0f, mParams.contrast, mParams.exposure);
        mAdjustFilter.setFade(mParams.fade);
        mAdjustFilter.setHiglightsShadows(mParams.highlights, mParams.shadows);
        mAdjustFilter.setTone(mParams.tone);
        mVignetteFilter.setVignetteIntensity(mParams.vignette);
        mGrainFilter.setOpacity(mParams.noiseIntensity);


        requestRender();
    }

    /**
     * Rebuilds the whole group, because updateFilters only sets values on filters that already
     * exist.
     */
    private void updateColorFilter() {
        createFilters();
    }

    private void createFilters() {

        // Releases the old lookup filter's bitmap before a new lookup filter replaces it.
        if (mLookupFilter != null) {
            mLookupFilter.recycleBitmap();
        }

        GPUImageFilterGroup group = new GPUImageFilterGroup();

        mLookupFilter = new GPUImageLookupFilter();
        mLookupFilter.setIntensity(mParams.filterIntensity);


        if (mParams.filterIndex != 0) {
        }

        mAdjustFilter = new MyGPUAdjustFilter();
        group.addFilter(mAdjustFilter);

        mVignetteFilter = new MyGPUVignetteFilter();
        // Coordinates are normalized, so (0.5, 0.5) centres the vignette.
        mVignetteFilter.setVignetteCenter(new PointF(0.5f, 0.5f));
        mVignetteFilter.setVignetteStart(0.3f);
        mVignetteFilter.setVignetteEnd(0.75f);
        group.addFilter(mVignetteFilter);


        // Created even when it stays out of the group, so updateFilters can always set its
        // opacity.
        mGrainFilter = new MyGPUBlendFilter();
        // A noise index of 0 means no grain. A decode exception or an out-of-memory error is
        // swallowed, leaving the grain out.
        if (mParams.noiseIndex != 0) {
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeResource(getResources(), EditNoiseView.mNoiseId[mParams.noiseIndex] );
            }
            catch (Exception | OutOfMemoryError ex) {

            }

            if (bitmap != null) {
                mGrainFilter.setBitmap(bitmap);
                mGrainFilter.setOpacity(mParams.noiseIntensity);
                group.addFilter(mGrainFilter);
            }
        }

        // Replaces the view's filter, then applies the current mParams values.
        setFilter(group);

        updateFilters();
    }

    public void loadImage(String filename) {
        if (filename != null) {
            // The larger display side serves as both bounds, e.g. 1920 on a 1080 by 1920 screen.
            int size = Math.max(getContext().getResources().getDisplayMetrics().widthPixels, getContext().getResources().getDisplayMetrics().heightPixels);
            Bitmap bitmap = ImageTools.loadBitmap(getContext(), Uri.fromFile(new File(filename)), size, size);

            if (bitmap == null) {
                // Fallback loader, used when ImageTools returns null.
                bitmap = MainActivity.invokeLoad(filename, size, size);
            }

            if (bitmap != null) {
                AlbumHelper.loadEffect(filename, mParams);
                // The aspect ratio comes from the decoded bitmap, so 4000 by 3000 gives about
                // 1.333. Params are loaded before the filters are rebuilt, so the new group uses
                // them.
                setRatio((float) bitmap.getWidth() / bitmap.getHeight());
                setImage(bitmap);
                updateColorFilter();
            }
            else {
                // With no bitmap the view is hidden; a null filename changes nothing.
                setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets a black background around the centred-inside image and builds the default filter group.
     */
    private void initGPU() {
        setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        setBackgroundColor(0, 0, 0);
        createFilters();
    }

}
