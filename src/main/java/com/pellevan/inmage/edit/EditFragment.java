/*
 * Hosts the photo edit screen: it loads an image file, shows it through a native GL filter view,
 * and lets the user change filter, tone, crop, rotation and grain settings held in one Params
 * object. Panels opened from the process list write values into mParams; updateFilters pushes the
 * numbers into the filter chain, and createFilters rebuilds the chain itself. Crop and rotate
 * changes rebuild the source bitmap from the activity's original through getCroppedBitmap.
 * Horizontal swipes on the overlay render a neighbouring filter off-screen as a preview.
 * load(filename) must run before the view is created, because onViewCreated reads mFilename only
 * once.
 */
package com.pellevan.inmage.edit;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.isseiaoki.simplecropview.CropImageView;
import com.squareup.picasso.Picasso;
import com.pellevan.inmage.ImageTools;
import com.pellevan.inmage.MainActivity;
import com.pellevan.inmage.MyFragment;
import com.pellevan.inmage.MyTextView;
import com.pellevan.inmage.QuestionFragment;
import com.pellevan.inmage.R;
import com.pellevan.inmage.album.AlbumHelper;
import com.pellevan.inmage.gpu.MyGPUAdjustFilter;
import com.pellevan.inmage.gpu.MyGPUVignetteFilter;
import com.pellevan.inmage.store.FilterItem;

import java.io.File;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

import org.wysaid.nativePort.CGENativeLibrary;
import org.wysaid.view.ImageGLSurfaceView;

public class EditFragment extends MyFragment {
    /**
     * Static, so every instance shares one value, and createFilters overwrites it on each call.
     * surfaceCreated applies whatever string it holds at that moment. The order of the @ sections
     * decides the filter positions that updateFilters addresses.
     */
    protected static String BASIC_FILTER_CONFIG = "@myadjust 0.0 1.0 0.0 0.0 0.0 0.0 0.0 @myvignette 0 0.5 0.5 0.3 0.75 @mylut 1 lookup_1.png";

    @BindView(R.id.orgView)
    ImageView mOrgView;

    /**
     * The panel currently added to mAdjustmentContainer, or null. It stays set until the close
     * animation ends, so back presses during that animation still see an open panel.
     */
    private ViewGroup mCurrentPanel = null;
    /**
     * Tracked apart from mCurrentPanel so the filter-intensity slider can be closed on its own and
     * is checked first in onBackPressed.
     */
    private ViewGroup mIntensityPanel = null;
    private String mFilename;
    @BindView(R.id.gridView)
    GridView mGridView;
    @BindView(R.id.adjustment)
    FrameLayout mAdjustmentContainer;

    @BindView(R.id.overlay)
    OverlayView mOverlayView;

    @BindView(R.id.filter_list)
    EditFilterView mFilterView;
    @BindView(R.id.process_list)
    EditProcessView mProcessList;

    private ImageGLSurfaceView mGpuImageView;
    /**
     * The live edit settings. A fresh Params is the reset state used by the reset button and the
     * show-original button.
     */
    private Params mParams = new Params();
    /**
     * Holds the real settings while the show-original button is held down, and is restored on
     * release.
     */
    private Params mSavedParams;
    /**
     * Set by any edit. onClickClose uses it to decide whether to ask before leaving.
     */
    private boolean mChanged = false;
    /**
     * Process id of the open value panel, or -1. getValues switches on it to pick the Params field
     * to fill, so it must match the panel type in mCurrentPanel.
     */
    private int mCurrentProcess = -1;
    /**
     * False until the GL surface reports creation. Before that, calls into mGpuImageView are
     * skipped or deferred.
     */
    private boolean mGpuViewCreated;
    /**
     * Bitmap waiting for the GL surface. setGpuImage stores it and surfaceCreated applies it, then
     * clears it.
     */
    private Bitmap mGpuImage;
    /**
     * Filled by initFilterList. mParams.filterIndex indexes it, and index 0 is handled as having
     * no lookup table.
     */
    private ArrayList<FilterItem> mFilterList;

    public static EditFragment newInstance() {
        return new EditFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_edit, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The callback is registered before any filter config is applied, because the @mylut
        // entries name images that the native engine asks this callback to load.
        CGENativeLibrary.setLoadImageCallback(mLoadImageCallback, null);

        // Binding must come before initUI, which reads the bound views.
        ButterKnife.bind(this, view);

        initUI();


        MainActivity.invokeInit();

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("ux_edit"));

        // Runs after initUI so that initGPU has already set mGpuImageView. A null mFilename makes
        // loadImage return at once.
        loadImage(mFilename);
    }

    /**
     * Stores the path only. Loading happens in onViewCreated, so this must be called before the
     * fragment's view is created.
     */
    public void load(String filename) {
        mFilename = filename;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Handles back in priority order: the intensity slider first, then the open panel. A
     * ProcessNoise panel may handle back itself; otherwise the panel is closed. The superclass is
     * asked only when nothing here was open.
     */
    @Override
    public boolean onBackPressed() {
        boolean ret = false;

        if (mIntensityPanel != null) {
            closeFilterIntensity();
            ret = true;
        } else if (mCurrentPanel != null) {
            if (mCurrentPanel instanceof ProcessNoise) {
                ret = ((ProcessNoise) mCurrentPanel).onBackPressed();
            }
            if (!ret) {
                closePanel();
                ret = true;
            }
        }
        return ret ? true : super.onBackPressed();
    }

    /**
     * Replaces every setting with defaults. cropBitmap rebuilds the GL source without rotation or
     * crop and also rebuilds the filters. updateFilterLabel moves the filter strip back to the
     * default index.
     */
    @OnClick(R.id.edit_reset)
    void onClickReset() {
        mParams = new Params();
        mChanged = true;
        cropBitmap();
        updateColorFilter();
        updateFilters();
        updateFilterLabel();
    }

    /**
     * Asks for confirmation only when something was edited; otherwise it pops the back stack at
     * once.
     */
    @OnClick(R.id.edit_close)
    void onClickClose() {
        if (mChanged) {
            QuestionFragment frag = QuestionFragment.newInstance("ARE YOU SURE TO LOSE YOUR CHANGES?");

            frag.setOnResultListener(new QuestionFragment.OnResultListener() {
                @Override
                public void onOk() {
                    getActivity().getSupportFragmentManager().popBackStack();
                }

                @Override
                public void onCancel() {
                }
            });

            frag.show(getChildFragmentManager(), FRAGMENT_DIALOG);
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Saving is allowed only for filters not marked mPaid, which matches the save button being
     * hidden for paid filters. The settings are stored against the file before the thumbnail is
     * made.
     */
    @OnClick(R.id.edit_save)
    void onClickSave() {
        FilterItem item = mFilterList.get(mParams.filterIndex);
        if (!item.mPaid) {
            AlbumHelper.saveEffect(mFilename, mParams);

            try {
                // create snapshot
                Bitmap bitmap = MainActivity.invokeGetOrgBitmap();

                bitmap = straightenedImage(bitmap, false);

                if (mParams.cropRect != null) {
                    bitmap = ImageTools.cropImage(bitmap, mParams.cropRect, false);
                }

                // The thumbnail comes from the GL view's rendered output, which arrives
                // asynchronously. The fragment is popped only inside that callback.
                mGpuImageView.getResultBitmap(new ImageGLSurfaceView.QueryResultBitmapCallback() {
                    @Override
                    public void get(Bitmap bitmap) {
                        String thumb_filename = AlbumHelper.saveJpegThumbnail(getActivity(), mFilename, bitmap);
                        // Drops Picasso's cached image for the thumbnail's file URI so the newly
                        // written thumbnail is shown.
                        Picasso.with(getContext()).invalidate("file://" + thumb_filename);
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            } catch (Exception e) {
                // Exceptions are logged and OutOfMemoryError is ignored. In both cases the screen
                // stays open because popBackStack is never reached.
                Log.d("hypocam", "create snapshot", e);
            } catch (OutOfMemoryError error) {

            }
        }
    }

    /**
     * Deletes the image only after the user confirms, then leaves the screen.
     */
    @OnClick(R.id.edit_remove)
    void onClickDelete() {
        QuestionFragment frag = QuestionFragment.newInstance("ARE YOU SURE TO DELETE?");

        frag.setOnResultListener(new QuestionFragment.OnResultListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onOk() {
                AlbumHelper.deleteImageFilename(mFilename);

                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        frag.show(getChildFragmentManager(), FRAGMENT_DIALOG);
    }

    /**
     * Pushes the numeric settings into the existing filter chain by position. With filterIndex 3
     * the chain is lookup(0), adjust(1), vignette(2). With filterIndex 0 it is adjust(0),
     * vignette(1). This indexing must stay in step with the section order built in createFilters.
     */
    private void updateFilters() {

        int i = 0;

        // Before the surface exists there is no chain to update. surfaceCreated calls this method
        // again once the config is applied.
        if (!mGpuViewCreated) {
            return;
        }

        if (mParams.filterIndex != 0) {
            mGpuImageView.setFilterValue(i, "intensity", mParams.filterIntensity);
            i++;
        }

        mGpuImageView.setFilterValue(i, "exposure", mParams.exposure);
        mGpuImageView.setFilterValue(i, "contrast", mParams.contrast);
        mGpuImageView.setFilterValue(i, "fade", mParams.fade);
        mGpuImageView.setFilterValue(i, "highlights", mParams.highlights);
        mGpuImageView.setFilterValue(i, "shadows", mParams.shadows);
        mGpuImageView.setFilterValue(i, "tone", mParams.tone);

        i++;

        // The vignette's start and end are fixed here; only its intensity follows
        // mParams.vignette.
        mGpuImageView.setFilterValue(i, "start", 0.33f);
        mGpuImageView.setFilterValue(i, "end", 0.75f);
        mGpuImageView.setFilterValue(i, "intensity", mParams.vignette);

        mGpuImageView.updateRender();
    }

    private void updateColorFilter() {
        createFilters();
    }

    private void createFilters() {

        // The static string is rebuilt from empty so the lookup section is present only when a
        // filter other than index 0 is chosen.
        BASIC_FILTER_CONFIG = "";

        if (mParams.filterIndex != 0) {
            FilterItem item = mFilterList.get(mParams.filterIndex);
            BASIC_FILTER_CONFIG += "@mylut 1 " + item.mBitmapID + " ";
        }

        BASIC_FILTER_CONFIG += "@myadjust 0.0 1.0 0.0 0.0 0.0 0.0 0.0 @myvignette 0 0.5 0.5 0.3 0.75";

        // Without a surface the string is only stored, and surfaceCreated applies it later.
        if (mGpuViewCreated) {
            mGpuImageView.setFilterWithConfig(BASIC_FILTER_CONFIG);
        }
        // A new config starts from the values written in the string, so the user's settings must
        // be pushed again straight after.
        updateFilters();
    }

    /**
     * Adds the panel full size to the adjustment container and slides it in. mCurrentPanel is set
     * synchronously, so callers may cast it right after this returns.
     */
    private void openPanel(ViewGroup view) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        view.setLayoutParams(params);
        mAdjustmentContainer.addView(view);
        mAdjustmentContainer.setVisibility(View.VISIBLE);
        mCurrentPanel = view;

        Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.edit_panel_in);
        mAdjustmentContainer.startAnimation(a);

        // The filter strip hides at once, while the process list and top bar hide only when the
        // slide-in animation ends.
        mFilterView.setVisibility(View.GONE);

        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mProcessList.setVisibility(View.GONE);
                getView().findViewById(R.id.top_bar).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Opens a single-slider panel. Its changes reach mParams through getValues, which uses
     * mCurrentProcess, set just before in onProcessChanged, to choose the field.
     */
    private void openValuePanel(String label) {
        ProcessValue view = new ProcessValue(getContext());

        openPanel(view);
        view.setLabel(label);

        view.setOnProcessPanelListener(new ProcessValue.OnProcessPanelListener() {
            @Override
            public void onAccepted() {
                closePanel();
            }

            @Override
            public void onCanceled() {
                closePanel();
            }

            // Accept and cancel both just close the panel. Values written while dragging stay in
            // mParams.
            @Override
            public void onValueChanged(float value) {
                Log.d("", "Value changed: " + value);
                getValues();
                mChanged = true;
            }
        });
    }

    /**
     * The top bar and process list come back immediately. The panel is removed, and
     * mCurrentProcess reset, only when the slide-out animation ends.
     */
    private void closePanel() {
        if (mCurrentPanel == null) {
            return;
        }

        getView().findViewById(R.id.top_bar).setVisibility(View.VISIBLE);
        mProcessList.setVisibility(View.VISIBLE);

        Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.edit_panel_out);

        mAdjustmentContainer.startAnimation(a);

        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // Runs after the animation, so mCurrentPanel still points at the closing panel until
            // then, and getValues still maps to it.
            @Override
            public void onAnimationEnd(Animation animation) {
                mAdjustmentContainer.removeView(mCurrentPanel);
                mCurrentPanel = null;
                mAdjustmentContainer.setVisibility(View.GONE);
                mCurrentProcess = -1;

                mFilterView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * openPanel always stores the new view in mCurrentPanel. This method saves the previous panel
     * first, moves the new slider into mIntensityPanel, and restores mCurrentPanel, so both can be
     * tracked separately.
     */
    private void openFilterIntensity() {
        ViewGroup previousPanel = mCurrentPanel;
        ProcessValue view = new ProcessValue(getContext());

        openPanel(view);

        view.setOnProcessPanelListener(new ProcessValue.OnProcessPanelListener() {
            @Override
            public void onAccepted() {
                closeFilterIntensity();
            }

            @Override
            public void onCanceled() {
                closeFilterIntensity();
            }

            // Writes filterIntensity directly instead of going through getValues, because
            // mCurrentProcess does not describe this slider.
            @Override
            public void onValueChanged(float value) {
                mParams.filterIntensity = value;
                updateFilters();
                mChanged = true;
            }
        });
        mIntensityPanel = mCurrentPanel;
        mCurrentPanel = previousPanel;

        // The slider is set up after the listener is attached and after mCurrentPanel is restored.
        // Its label is the selected filter's name.
        view.setValue(mParams.filterIntensity, 0.0f, 1.0f, 1.0f);
        view.setLabel(mFilterList.get(mParams.filterIndex).mName);
    }

    /**
     * Mirrors closePanel for the intensity slider but leaves mCurrentProcess untouched, since that
     * belongs to any other open panel.
     */
    private void closeFilterIntensity() {
        if (mIntensityPanel == null) {
            return;
        }

        mProcessList.setVisibility(View.VISIBLE);
        getView().findViewById(R.id.top_bar).setVisibility(View.VISIBLE);

        Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.edit_panel_out);

        mAdjustmentContainer.startAnimation(a);

        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mAdjustmentContainer.removeView(mIntensityPanel);
                mIntensityPanel = null;
                mAdjustmentContainer.setVisibility(View.GONE);
                mFilterView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The cast on the next line relies on openValuePanel having just set mCurrentPanel to the new
     * ProcessValue. The other single-slider openers below follow the same pattern with their own
     * field and numbers.
     */
    private void openExposure() {
        openValuePanel("EXPOSURE");
        ((ProcessValue) mCurrentPanel).setValue(mParams.exposure, -1.0f, 1.0f, 0.0f);
    }

    private void openContrast() {
        openValuePanel("CONTRAST");
        ((ProcessValue) mCurrentPanel).setValue(mParams.contrast, 0.5f, 1.5f, 1.0f);
    }

    private void openTone() {
        openValuePanel("TONE");
        ((ProcessValue) mCurrentPanel).setValue(mParams.tone, -1.0f, 1.0f, 0.0f);
    }

    private void openVignette() {
        openValuePanel("VIGNETTE");
        ((ProcessValue) mCurrentPanel).setValue(mParams.vignette, 0.0f, 1.0f, 0.0f);
    }

    private void openFade() {
        openValuePanel("FADE");
        ((ProcessValue) mCurrentPanel).setValue(mParams.fade, 0.0f, 10.0f, 0.0f);
    }

    private void openHighlights() {
        openValuePanel("HIGHLIGHTS");
        ((ProcessValue) mCurrentPanel).setValue(mParams.highlights, 0.0f, 1.0f, 0.0f);
    }

    private void openShadows() {
        openValuePanel("SHADOWS");
        ((ProcessValue) mCurrentPanel).setValue(mParams.shadows, 0.0f, 1.0f, 0.0f);
    }

    /**
     * The grain panel carries two values, an index and an intensity. getValues copies both into
     * Params under PROCESS_NOISE.
     */
    private void openNoise() {
        ProcessNoise view = new ProcessNoise(getContext());

        openPanel(view);
        view.setLabel("GRAIN");

        view.setOnProcessPanelListener(new ProcessNoise.OnProcessPanelListener() {
            @Override
            public void onAccepted() {
                closePanel();
            }

            @Override
            public void onCanceled() {
                closePanel();
            }

            @Override
            public void onValueChanged(float value) {
                Log.d("", "Value changed: " + value);
                getValues();
                mChanged = true;
            }
        });
        view.setValue(mParams.noiseIndex, mParams.noiseIntensity);
    }

    /**
     * Opens the crop tool on the activity's original bitmap. Rectangle changes go straight into
     * mParams.cropRect and re-render through cropBitmap, while the crop choice index is read
     * through getValues.
     */
    private void openCrop() {
        ProcessCrop view = new ProcessCrop(getContext());

        openPanel(view);
        view.setLabel("CROP");
        view.setOnProcessPanelListener(new ProcessCrop.OnProcessPanelListener() {
            @Override
            public void onAccepted() {
                closeCrop();
            }

            @Override
            public void onCanceled() {
                closeCrop();
            }

            @Override
            public void onCropValueChanged(RectF rect) {
                mParams.cropRect = rect;
                cropBitmap();
                mChanged = true;
            }
        }

        );

        // The crop view is given the unrotated, uncropped original so the whole image can be
        // reselected.
        Bitmap bitmap = MainActivity.invokeGetOrgBitmap();

        view.setView((CropImageView) getView().findViewById(R.id.cropImageView), bitmap);
        view.setValue(mParams.cropIndex, mParams.cropRect);

        // Hiding the overlay also stops its swipe-to-change-filter handling while cropping.
        mOverlayView.setVisibility(View.GONE);

        getView().findViewById(R.id.layoutView);

        // Grows layoutView's bottom margin from 0 to twice the process list's measured height over
        // 500 ms, to make room for the crop panel. For a 150 px list the margin ends at 300 px.
        ValueAnimator va = ValueAnimator.ofInt(0, 2 * getView().findViewById(R.id.process_list).getMeasuredHeight());

        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()

        {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer val = (Integer) valueAnimator.getAnimatedValue();

                RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) ((FrameLayout) getView().findViewById(R.id.layoutView)).getLayoutParams();
                mlp.bottomMargin = val;

                ((FrameLayout) getView().findViewById(R.id.layoutView)).setLayoutParams(mlp);
            }
        });

        va.setDuration(500);
        va.start();
    }

    /**
     * Reverses the margin animation from openCrop and brings the swipe overlay back before the
     * panel itself closes. Both accept and cancel come here.
     */
    private void closeCrop() {
        mOverlayView.setVisibility(View.VISIBLE);

        getView().findViewById(R.id.layoutView);

        ValueAnimator va = ValueAnimator.ofInt(2 * getView().findViewById(R.id.process_list).getMeasuredHeight(), 0);

        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()

        {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Integer val = (Integer) valueAnimator.getAnimatedValue();

                RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) ((FrameLayout) getView().findViewById(R.id.layoutView)).getLayoutParams();
                mlp.bottomMargin = val;

                ((FrameLayout) getView().findViewById(R.id.layoutView)).setLayoutParams(mlp);
            }
        });

        va.setDuration(500);
        va.start();

        closePanel();
    }

    /**
     * Opens the straighten tool. Quarter turns and fine angle are written to Params on each
     * change, and cropBitmap re-renders from the original.
     */
    private void openRotate() {
        ProcessRotate view = new ProcessRotate(getContext());

        openPanel(view);
        view.setLabel("ROTATE");
        view.setOnProcessPanelListener(new ProcessRotate.OnProcessPanelListener() {
            @Override
            public void onAccepted() {
                closePanel();
            }

            @Override
            public void onCanceled() {
                closePanel();
            }

            @Override
            public void onRotateValueChanged(int baseRotation, float rotation) {
                mParams.straightenBaseRotation = baseRotation;
                mParams.straightenRotation = rotation;
                cropBitmap();
                mChanged = true;
            }
        });
        view.setValue(mParams.straightenBaseRotation, mParams.straightenRotation);

        Bitmap bitmap = MainActivity.invokeGetOrgBitmap();

        view.setView((ImageView) getView().findViewById(R.id.straightenImageView), (GridView) getView().findViewById(R.id.gridView), bitmap, mParams.cropRect);
    }

    /**
     * Applies the stored quarter turn, then the fine angle. Base rotations other than 90, 180 and
     * 270 leave the bitmap unrotated. remove_orig is passed on so callers can keep the activity's
     * original alive by passing false.
     */
    private Bitmap straightenedImage(Bitmap org, boolean remove_orig) {
        Bitmap rotated_bitmap = org;

        switch (mParams.straightenBaseRotation) {
            case 90:
                rotated_bitmap = ImageTools.rotateImage(org, 90, remove_orig);
                break;

            case 180:
                rotated_bitmap = ImageTools.rotateImage(org, 180, remove_orig);
                break;

            case 270:
                rotated_bitmap = ImageTools.rotateImage(org, 270, remove_orig);
                break;
        }
        // Angles within ±0.01 degrees are treated as zero, which skips a full-size redraw.
        if ((mParams.straightenRotation >= -0.01) && (mParams.straightenRotation <= 0.01)) {
            return rotated_bitmap;
        }
        return straightenImage(rotated_bitmap, mParams.straightenRotation, remove_orig);
    }

    /**
     * Rotates about the centre and scales up by k so no empty corners show, keeping the original
     * size. For a 1000×1000 image at 10°: diagonalAngle is 45°, re = 500/cos 35° ≈ 610.4, ratio ≈
     * 707.1, so k ≈ 1.158. At 0° the same formula gives k = 1.
     */
    public static Bitmap straightenImage(Bitmap org, float angle, boolean remove_orig) {

        if (angle == 0.0f) {
            return org;
        }

        // The two sides are ordered so that widthSmallAngle is always the shorter side and
        // heightSmallAngle the longer one, whatever the image orientation.
        float widthSmallAngle = org.getWidth();

        float heightSmallAngle = org.getHeight();

        if (widthSmallAngle > heightSmallAngle) {
            widthSmallAngle = org.getHeight();
            heightSmallAngle = org.getWidth();
        }
        float diagonalAngle = (float) Math.atan(heightSmallAngle / widthSmallAngle);

        float re = widthSmallAngle / 2 / (float) Math.cos(diagonalAngle - Math.abs(Math.toRadians(angle)));
        float ratio = (float) Math.sqrt(Math.pow(widthSmallAngle / 2.0, 2.0) + Math.pow(heightSmallAngle / 2.0, 2.0));


        // scale so that the rotated image still covers the whole bitmap
        float k = ratio / re;

        Log.d("hypocam", "straigthen : " + angle + " : " + k);

        // Moves the centre to the origin, rotates and scales there, then moves it back, so the
        // rotation and zoom happen about the image centre.
        Matrix matrix = new Matrix();
        matrix.setTranslate(-org.getWidth() / 2, -org.getHeight() / 2);
        matrix.postRotate(angle);
        matrix.postScale(k, k);
        matrix.postTranslate(org.getWidth() / 2, org.getHeight() / 2);


        Bitmap result = null;

        try {
            // The output keeps the source dimensions and is filled white before drawing, so any
            // uncovered edge pixels come out white.
            result = Bitmap.createBitmap(org.getWidth(), org.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(result);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);               // apply bilinear filtering
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(new Rect(0, 0, result.getWidth(), result.getHeight()), paint);

            canvas.drawBitmap(org, matrix, paint);


            Log.d("hypocam", " result " + org.getWidth() + " " + org.getHeight() + " === " + result.getWidth() + " " + result.getHeight());
        } catch (OutOfMemoryError error) {

        } catch (Exception e) {

        }

        // On OutOfMemoryError or any exception result stays null. The original is then returned
        // unchanged and is not recycled, whatever remove_orig says.
        if (result != null) {
            if (remove_orig) {
                org.recycle();
            }
            return result;
        }

        return org;
    }

    /**
     * Builds the GL source: the activity's original, straightened, then cropped. The fractional
     * crop rectangle is remapped for each quarter turn before cropping.
     */
    private Bitmap getCroppedBitmap() {
        Bitmap orgBitmap = MainActivity.invokeGetOrgBitmap();

        Bitmap rotated_bitmap = straightenedImage(orgBitmap, false);

        if (mParams.cropRect != null) {
            RectF region = new RectF();

            // For 90° with cropRect (0.1, 0.2, 0.5, 0.6) as left, top, right, bottom, the region
            // becomes left 0.4, top 0.1, right 0.8, bottom 0.5. The 1 − value terms show the
            // rectangle is held as fractions of the image.
            if (mParams.straightenBaseRotation == 90) {
                region.left = 1.0f - mParams.cropRect.bottom;
                region.right = 1.0f - mParams.cropRect.top;
                region.top = mParams.cropRect.left;
                region.bottom = mParams.cropRect.right;
            } else if (mParams.straightenBaseRotation == 180) {
                region.left = 1.0f - mParams.cropRect.right;
                region.right = 1.0f - mParams.cropRect.left;
                region.top = 1.0f - mParams.cropRect.bottom;
                region.bottom = 1.0f - mParams.cropRect.top;
            } else if (mParams.straightenBaseRotation == 270) {
                region.left = mParams.cropRect.top;
                region.right = mParams.cropRect.bottom;
                region.top = 1.0f - mParams.cropRect.right;
                region.bottom = 1.0f - mParams.cropRect.left;
            } else {
                region = mParams.cropRect;
            }

            rotated_bitmap = ImageTools.cropImage(rotated_bitmap, region, false);
        }

        return rotated_bitmap;
    }

    /**
     * Entry point after any crop, rotate or reset change. It rebuilds the source bitmap, hands it
     * to the GL view (or defers it), and rebuilds the filter chain.
     */
    private void cropBitmap() {
        Bitmap bitmap = getCroppedBitmap();
        setGpuImage(bitmap);
        updateColorFilter();
        updateFilters();
    }

    /**
     * Copies the open panel's value into the matching Params field and re-renders. Each cast
     * assumes the panel type that onProcessChanged opened for that process id.
     */
    private void getValues() {
        if (mCurrentProcess < 0) {
            return;
        }

        switch (mCurrentProcess) {
            case EditProcessView.PROCESS_EXPOSURE:
                mParams.exposure = ((ProcessValue) mCurrentPanel).getValue();
                break;

            case EditProcessView.PROCESS_CONTRAST:
                mParams.contrast = ((ProcessValue) mCurrentPanel).getValue();
                break;

            // Only the crop choice index is read here; the rectangle itself arrives through
            // onCropValueChanged.
            case EditProcessView.PROCESS_CROP:
                mParams.cropIndex = ((ProcessCrop) mCurrentPanel).getValue();
                break;

            // Rotation values reach Params through onRotateValueChanged, so there is nothing to
            // read here.
            case EditProcessView.PROCESS_ROTATE:
                break;

            case EditProcessView.PROCESS_FADE:
                mParams.fade = ((ProcessValue) mCurrentPanel).getValue();
                break;

            case EditProcessView.PROCESS_NOISE:
                mParams.noiseIndex = ((ProcessNoise) mCurrentPanel).getValue();
                mParams.noiseIntensity = ((ProcessNoise) mCurrentPanel).getIntensity();
                break;

            case EditProcessView.PROCESS_VIGNETTE:
                mParams.vignette = ((ProcessValue) mCurrentPanel).getValue();
                break;

            case EditProcessView.PROCESS_HIGHLIGHTS:
                mParams.highlights = ((ProcessValue) mCurrentPanel).getValue();
                break;

            case EditProcessView.PROCESS_SHADOWS:
                mParams.shadows = ((ProcessValue) mCurrentPanel).getValue();
                break;

            case EditProcessView.PROCESS_TONE:
                mParams.tone = ((ProcessValue) mCurrentPanel).getValue();
                break;
        }

        updateFilters();
    }

    /**
     * Order matters here. The filter list must exist before the save button check and before
     * initGPU's createFilters. The swipe listener's constructor touches mOverlayView, so it needs
     * the bound views.
     */
    private void initUI() {
        initFilterList();
        // INVISIBLE rather than GONE keeps the button's space in the layout while a paid filter is
        // selected.
        getView().findViewById(R.id.edit_save).setVisibility((mFilterList.get(mParams.filterIndex).mPaid) ? View.INVISIBLE : View.VISIBLE);

        mOverlayView.setOnTouchListener(new SwipeGestureListener(getContext()));

        mProcessList.setOnProcessListener(new EditProcessView.OnProcessListener() {
            @Override
            public void onProcessChanged(int index) {
                mCurrentProcess = index;
                switch (index) {
                    case EditProcessView.PROCESS_EXPOSURE:
                        openExposure();
                        break;

                    case EditProcessView.PROCESS_CONTRAST:
                        openContrast();
                        break;

                    case EditProcessView.PROCESS_CROP:
                        openCrop();
                        break;

                    case EditProcessView.PROCESS_ROTATE:
                        openRotate();
                        break;

                    case EditProcessView.PROCESS_FADE:
                        openFade();
                        break;

                    case EditProcessView.PROCESS_NOISE:
                        openNoise();
                        break;

                    case EditProcessView.PROCESS_VIGNETTE:
                        openVignette();
                        break;

                    case EditProcessView.PROCESS_HIGHLIGHTS:
                        openHighlights();
                        break;

                    case EditProcessView.PROCESS_SHADOWS:
                        openShadows();
                        break;

                    case EditProcessView.PROCESS_TONE:
                        openTone();
                        break;
                }
            }
        });

        initGPU();

        mFilterView.setOnFilterListener(new EditFilterView.OnFilterListener() {
            @Override
            public void onFilterChanged(int value, boolean forced) {
                mParams.filterIndex = value;
                createFilters();
                mChanged = true;
                getView().findViewById(R.id.edit_save).setVisibility((mFilterList.get(value).mPaid) ? View.INVISIBLE : View.VISIBLE);
                // A forced selection also opens the intensity slider for the chosen filter.
                if (forced) {
                    openFilterIntensity();
                }
            }
        });

        // Holding this button previews the image with default settings; releasing it restores
        // them. Only the filter chain is rebuilt, not the source bitmap, so crop and rotation stay
        // visible.
        getView().findViewById(R.id.edit_org).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // mParams is swapped rather than copied, so the saved object is the exact one
                // restored on ACTION_UP.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mSavedParams = mParams;
                    mParams = new Params();
                    updateColorFilter();
                    updateFilters();
                    mGpuImageView.requestRender();

                    getView().findViewById(R.id.edit_org).setSelected(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    mParams = mSavedParams;
                    updateColorFilter();
                    updateFilters();
                    mGpuImageView.requestRender();

                    getView().findViewById(R.id.edit_org).setSelected(false);
                }
                return false;
            }
        });
    }

    private void updateFilterLabel() {
        mFilterView.setCurrent(mParams.filterIndex);
    }

    /**
     * Decodes the file bounded by the longer screen side on both axes; on a 1080×1920 screen both
     * limits are 1920. MainActivity's loader is tried when ImageTools returns null.
     */
    private void loadImage(String path) {
        if (path == null) {
            return;
        }

        int max = Math.max(getContext().getResources().getDisplayMetrics().widthPixels, getContext().getResources().getDisplayMetrics().heightPixels);

        Bitmap bitmap = ImageTools.loadBitmap(getContext(), Uri.fromFile(new File(path)), max, max);

        if (bitmap == null) {
            bitmap = MainActivity.invokeLoad(path, max, max);
        }

        // Stored effect settings for this path are loaded into mParams before any rendering, so
        // the first render already shows them.
        if (bitmap != null) {
            AlbumHelper.loadEffect(path, mParams);
            setGpuImage(bitmap);
            MainActivity.invokeSetBitmap(bitmap);
            // The local bitmap is recycled after being handed on. cropBitmap then replaces the GL
            // source, including any pending mGpuImage, with one rebuilt from the activity's
            // original.
            bitmap.recycle();

            cropBitmap();
            updateColorFilter();
            updateFilterLabel();
        } else {
            // On failure the plain image view is shown with an error dialog whose OK leaves the
            // screen.
            mOrgView.setVisibility(View.VISIBLE);
            ErrorDialog dialog = ErrorDialog.newInstance("Problem to load picture file!");
            dialog.show(getChildFragmentManager(), FRAGMENT_DIALOG);
        }
    }

    /**
     * Finds the GL view and registers the surface-created callback. createFilters runs at the end
     * so BASIC_FILTER_CONFIG already matches mParams when the surface comes up.
     */
    private void initGPU() {
        mGpuImageView = (ImageGLSurfaceView) getView().findViewById(R.id.gpuView);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        params.gravity = Gravity.CENTER;

        mGpuImageView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
        mGpuViewCreated = false;
        // When the surface appears, it applies any pending bitmap, releases the pending reference,
        // applies the current config string, and pushes the numeric values.
        mGpuImageView.setSurfaceCreatedCallback(new ImageGLSurfaceView.OnSurfaceCreatedCallback() {
            @Override
            public void surfaceCreated() {
                mGpuViewCreated = true;

                if (mGpuImage != null) {
                    mGpuImageView.setImageBitmap(mGpuImage);
                }
                mGpuImage = null;
                mGpuImageView.setFilterWithConfig(BASIC_FILTER_CONFIG);
                updateFilters();
            }
        });

        createFilters();
    }

    /**
     * Routes a bitmap to the GL view once its surface exists; otherwise keeps it for
     * surfaceCreated. A later call before creation replaces the pending one.
     */
    private void setGpuImage(Bitmap bitmap) {
        if (mGpuViewCreated) {
            mGpuImageView.setImageBitmap(bitmap);
        } else {
            mGpuImage = bitmap;
        }
    }

    void initFilterList() {
        mFilterList = FilterItem.createFilterList(getContext(), true);
    }

    /**
     * Turns horizontal drags on the overlay into a filter-change preview. A drag renders the
     * neighbouring filter into the overlay, scroll distance sets the overlay's position, and
     * release either commits the neighbour or animates back.
     */
    class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
        static final int SWIPE_MAX_OFF_PATH = 250;
        static final int SWIPE_MIN_DISTANCE = 120;
        static final int SWIPE_THRESHOLD_VELOCITY = 200;
        private Context context;
        private GestureDetector gDetector;
        /**
         * Set on touch-down and on a direction reversal, so the next scroll renders a new preview
         * once rather than on every move.
         */
        private boolean mStarted = false;
        /**
         * Last drag distance as a fraction of the overlay width: positive for a rightward drag,
         * negative for a leftward one.
         */
        private float mPosition;

        public SwipeGestureListener() {
            super();
        }

        public SwipeGestureListener(Context context) {
            this(context, null);
        }

        /**
         * Builds its own GestureDetector when none is given, and puts the overlay at position 1.0,
         * the value also restored when a swipe goes past either end of the list.
         */
        public SwipeGestureListener(Context context, GestureDetector gDetector) {

            if (gDetector == null)
                gDetector = new GestureDetector(context, this);

            this.context = context;
            this.gDetector = gDetector;
            mOverlayView.setPosition(1.0f);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent arg0) {
            return false;
        }

        /**
         * Returning true claims the gesture so later scroll events arrive. Resetting the position
         * to 0 makes the first scroll render a preview.
         */
        @Override
        public boolean onDown(MotionEvent arg0) {
            this.mPosition = 0.0f;
            mStarted = true;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {

            // With a 1000 px wide overlay, a 600 px rightward drag gives k = 0.6 and a 300 px
            // leftward drag gives k = −0.3.
            float k = (e2.getX() - e1.getX()) / (float) mOverlayView.getWidth();

            // A change of sign against the previous position means the finger reversed, so the
            // preview must switch to the other neighbour.
            if ((k > 0.0f && mPosition < 0.0f) ||
                    (k < 0.0f && mPosition > 0.0f)) {
                mStarted = true;
            }

            if (mStarted) {
                mStarted = false;

                // A rightward drag previews the previous filter and a leftward drag the next one.
                // Out-of-range neighbours are not rendered.
                int index = (k > 0) ? (mParams.filterIndex - 1) : (mParams.filterIndex + 1);

                if (index >= 0 && index < mFilterList.size()) {
                    create(index);
                }
            }

            mPosition = k;
            // Rightward drags are shown as 1 − k, so 0.6 becomes 0.4, while leftward drags pass k
            // through unchanged.
            if (k > 0.0f) k = 1.0f - k;
            mOverlayView.setPosition(k);

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {

            return super.onFling(e1, e2, velocityX, velocityY);
        }

        /**
         * close runs on ACTION_UP before the detector sees the event, so the release decision uses
         * the last scroll position.
         */
        @Override
        public boolean onTouch(View view, MotionEvent e) {
            int action = e.getAction();

            if (action == MotionEvent.ACTION_UP) {
                close();
            }

            return gDetector.onTouchEvent(e);
        }

        public GestureDetector getDetector() {
            return gDetector;
        }

        /**
         * Chooses the end of the swipe from the last position. Past +0.5 it animates to 0 and
         * selects the previous filter; up to +0.5 it animates back to 1. Below −0.5 it animates to
         * −1 and selects the next filter; otherwise it animates to 0 with no change.
         */
        private void close() {
            ValueAnimator va;
            int index = -1;

            if (mPosition > 0.0f) {
                if (mPosition > 0.5f) {
                    va = ValueAnimator.ofFloat(1.0f - mPosition, 0.0f);
                    index = mParams.filterIndex - 1;
                    // Past either end of the list there is no animation: the overlay jumps back to
                    // 1.0 and the filter stays.
                    if (index < 0) {
                        mOverlayView.setPosition(1.0f);
                        return;
                    }
                } else {
                    va = ValueAnimator.ofFloat(1.0f - mPosition, 1.0f);
                }
            } else if (mPosition < -0.5f) {
                va = ValueAnimator.ofFloat(mPosition, -1.0f);
                index = mParams.filterIndex + 1;
                if (index >= mFilterList.size()) {
                    mOverlayView.setPosition(1.0f);
                    return;
                }
            } else {
                va = ValueAnimator.ofFloat(mPosition, 0.0f);
            }

            va.setDuration(200);

            va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Float value = (Float) animation.getAnimatedValue();

                    mOverlayView.setPosition(value);
                }
            });

            va.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    updateFilterLabel();
                    mOverlayView.setBitmap(null);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });

            va.start();

            // The new filter is applied at once while the 200 ms animation runs. The filter
            // strip's label updates, and the preview bitmap is cleared, only when the animation
            // ends.
            if (index >= 0) {
                mChanged = true;
                mParams.filterIndex = index;
                getView().findViewById(R.id.edit_save).setVisibility((mFilterList.get(index).mPaid) ? View.INVISIBLE : View.VISIBLE);
                createFilters();
            }
        }

        /**
         * Renders the current cropped source off-screen through a GPUImage chain that mirrors
         * createFilters's order — lookup, adjust, vignette — with the current settings, and shows
         * the result in the overlay.
         */
        private void create(int index) {
            if (index < 0 || index >= mFilterList.size()) {
                return;
            }

            Log.d("Xn", " INDEX " + index);
            Bitmap bitmap = getCroppedBitmap();

            GPUImage gpuImage = new GPUImage(getContext());
            GPUImageFilterGroup group = new GPUImageFilterGroup();
            GPUImageLookupFilter lookup = new GPUImageLookupFilter();
            // The preview's lookup runs at full strength (1.0), not at mParams.filterIntensity.
            lookup.setIntensity(1.0f);
            Bitmap bmp = null;

            if (index != 0) {
                int id = mFilterList.get(index).mBitmapID;
                bmp = null;
                try {
                    bmp = BitmapFactory.decodeResource(getContext().getResources(), id);
                } catch (Exception e) {
                } catch (OutOfMemoryError error) {
                }

                lookup.setBitmap(bmp);
                group.addFilter(lookup);
            }

            {
                MyGPUAdjustFilter filter = new MyGPUAdjustFilter();
                group.addFilter(filter);

                MyGPUVignetteFilter vignette_filter = new MyGPUVignetteFilter();
                vignette_filter.setVignetteCenter(new PointF(0.5f, 0.5f));
                vignette_filter.setVignetteStart(0.3f);
                vignette_filter.setVignetteEnd(0.75f);
                group.addFilter(vignette_filter);
                filter.setAdjust(0.0f, mParams.contrast, mParams.exposure);
                filter.setFade(mParams.fade);
                filter.setTone(mParams.tone);
                filter.setHiglightsShadows(mParams.highlights, mParams.shadows);
                vignette_filter.setVignetteIntensity(mParams.vignette);
            }

            gpuImage.setFilter(group);

            Bitmap result = gpuImage.getBitmapWithFilterApplied(bitmap);
            mOverlayView.setBitmap(result);
        }
    }

    /**
     * Pager adapter with one page per filter, each an inflated filter_item2 layout labelled with
     * the filter's name. Pages are added to the container on creation and removed on destroy.
     */
    private class FilterPagerAdapter extends PagerAdapter {
        private Context mContext;

        public FilterPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            ViewGroup layout = (ViewGroup) inflater.inflate(
                    R.layout.filter_item2, collection, false);
            collection.addView(layout);

            MyTextView label = (MyTextView) layout.findViewById(R.id.label);

            FilterItem item = mFilterList.get(position);

            label.setText(item.mName);

            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            return mFilterList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

    // Resolves lookup images for the native filter engine: the name is a drawable resource id
    public CGENativeLibrary.LoadImageCallback mLoadImageCallback = new CGENativeLibrary.LoadImageCallback() {
        // A name that is not an integer, or a failed decode, is caught and yields null.
        @Override
        public Bitmap loadImage(String name, Object arg) {
            Bitmap bitmap = null;
            try {
                int resourceId = Integer.parseInt(name);
                bitmap = BitmapFactory.decodeResource(EditFragment.this.getContext().getResources(), resourceId);
            } catch (Exception e) {
            } catch (OutOfMemoryError error) {
            }

            return bitmap;
        }

        // Recycles the decoded bitmap once the engine hands it back here.
        @Override
        public void loadImageOK(Bitmap bmp, Object arg) {
            bmp.recycle();
        }
    };

    /**
     * Error dialog that carries its message in the fragment arguments, so it survives fragment
     * recreation.
     */
    public static class ErrorDialog extends DialogFragment {

        private static final String ARG_MESSAGE = "message";

        public static ErrorDialog newInstance(String message) {
            ErrorDialog dialog = new ErrorDialog();
            Bundle args = new Bundle();
            args.putString(ARG_MESSAGE, message);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity activity = getActivity();
            return new AlertDialog.Builder(activity)
                    .setMessage(getArguments().getString(ARG_MESSAGE))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Confirming pops the activity's back stack, leaving the edit screen
                            // that showed the error.
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    })
                    .create();
        }

    }

    /**
     * Tag shared by every confirmation and error dialog shown in the child fragment manager.
     */
    private static final String FRAGMENT_DIALOG = "dialog";
}
