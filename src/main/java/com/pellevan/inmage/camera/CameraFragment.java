/*
 * Runs the camera screen: it opens the camera through a CameraLoader that feeds the GPUImageView,
 * keeps a GPU filter chain on the preview that matches the chosen lookup filter and the contrast
 * and exposure panels, and handles the toolbar buttons. onViewCreated builds the loader, the
 * panels and the first chain, so every later callback relies on it having run. The camera id is
 * read back from the loader on pause and used the next time the view is built. A shot saves the
 * JPEG through AlbumHelper and hands its file name, the current adjust values, the filter index
 * and the settings to a SavingTask.
 */
package com.pellevan.inmage.camera;

import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pellevan.inmage.MainActivity;
import com.pellevan.inmage.MyFragment;
import com.pellevan.inmage.R;
import com.pellevan.inmage.SettingsHelper;
import com.pellevan.inmage.album.AlbumHelper;
import com.pellevan.inmage.edit.EditFilterView;
import com.pellevan.inmage.gpu.MyGPUAdjustFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class CameraFragment extends MyFragment implements CameraContrastView.OnValueChangeListener {
    @BindView(R.id.overlay)
    OverlayPreview mOverlay;
    @BindView(R.id.focusRect)
    FocusRectView mFocusRectView;
    @BindView(R.id.camera_flash)
    ImageButton mFlashButton;
    @BindView(R.id.camera_switch)
    ImageButton mSwitchButton;
    @BindView(R.id.flashView)
    View mFlashView;
    @BindView(R.id.filter_list)
    EditFilterView mFilterView;

    CameraLoader mCameraLoader;
    /**
     * Camera passed to the loader when the view is built; onPause copies the loader's current id
     * here, so a switched camera is reopened after the view is rebuilt.
     */
    private int mCameraId = 0;
    private GPUImageView mPreview;
    private CameraContrastView mContrast;
    private CameraContrastView mExposure;
    /**
     * Replaced on every createFilters call; onValueChanged updates the instance that is now in the
     * preview chain.
     */
    private MyGPUAdjustFilter mAdjustFilter;
    /**
     * 0 means no lookup filter; other values are indexes for EditFilterView.getFilterId.
     */
    private int mFilterIndex = 0;

    public static CameraFragment newInstance() {
        return new CameraFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Unless the 4:3 setting is on, the preview layout takes the screen's pixel aspect.
        if (!SettingsHelper.use43CameraRatio(getContext())) {
            ((PreviewLayout) view.findViewById(R.id.preview_layout)).setRatio(dm.widthPixels, dm.heightPixels);
        }
        mPreview = (GPUImageView) view.findViewById(R.id.preview);
        // The loader gets the preview's GPUImage, so frames pass through the filter group set in
        // createFilters.
        mCameraLoader = new CameraLoader(getActivity(), mPreview.getGPUImage(), mCameraId);
        mFocusRectView.setCameraLoader(mCameraLoader);
        mOverlay.setGridMode(SettingsHelper.useGridLine(getContext()) ? 1 : 0);

        mContrast = new CameraContrastView(view, R.id.contrast_panel, 0.5f, 1.5f, 1.0f);
        // Both panels report to onValueChanged, which rereads both values, so the panel id is not
        // needed.
        mContrast.setOnValueChangeListener(this);
        mExposure = new CameraContrastView(view, R.id.exposure_panel, -1.0f, 1.0f, 0.0f);
        mExposure.setOnValueChangeListener(this);

        // A pick rebuilds the whole chain with the new index; the clicked flag is not used.
        mFilterView.setOnFilterListener(new EditFilterView.OnFilterListener() {
            @Override
            public void onFilterChanged(int index, boolean clicked) {
                mFilterIndex = index;
                createFilters();
            }
        });
        createFilters();
    }

    @Override
    public void onResume() {
        super.onResume();
        mCameraLoader.onResume();
        mFlashButton.setImageLevel(mCameraLoader.currentFlashMode());
    }

    @Override
    public void onPause() {
        // Read before the loader's onPause so the current camera id is kept.
        mCameraId = mCameraLoader.getCameraId();
        mCameraLoader.onPause();
        super.onPause();
    }

    @Override
    public boolean onDispatchKeyEvent(KeyEvent event) {
        // With the setting on, both volume keys are consumed on down and up, so the volume does
        // not change. Only the up event shoots, giving one photo per press even when a held key
        // repeats down events.
        if (SettingsHelper.useVolumeKeyToTakePhoto(getContext())
                && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                onClickShoot();
            }
            return true;
        }
        return super.onDispatchKeyEvent(event);
    }

    @Override
    public void onValueChanged(int id, float value) {
        mAdjustFilter.setAdjust(0.0f, mContrast.getValue(), mExposure.getValue());
    }

    /**
     * The lookup filter, when there is one, comes before the adjust filter, so contrast and
     * exposure apply to the graded image. The new adjust filter starts from the panels' values, so
     * they survive a filter change.
     */
    private void createFilters() {
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        if (mFilterIndex != 0) {
            GPUImageLookupFilter lookup = new GPUImageLookupFilter();
            lookup.setBitmap(BitmapFactory.decodeResource(getResources(), EditFilterView.getFilterId(getContext(), mFilterIndex)));
            group.addFilter(lookup);
        }
        mAdjustFilter = new MyGPUAdjustFilter();
        mAdjustFilter.setAdjust(0.0f, mContrast.getValue(), mExposure.getValue());
        group.addFilter(mAdjustFilter);
        mPreview.setFilter(group);
    }

    /**
     * Hides the other panel and toggles this one, so the two panels are never shown together
     * through these buttons.
     */
    private void showPanel(CameraContrastView panel, CameraContrastView other) {
        other.getView().setVisibility(View.GONE);
        panel.getView().setVisibility(panel.getView().getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.camera_flash)
    void onClickFlash(View v) {
        mCameraLoader.changeFlash();
        mFlashButton.setImageLevel(mCameraLoader.currentFlashMode());
    }

    @OnClick(R.id.camera_switch)
    void onClickSwitch(View v) {
        mCameraLoader.switchCamera();
        mFlashButton.setImageLevel(mCameraLoader.currentFlashMode());
    }

    @OnClick(R.id.camera_grid)
    void onClickGrid(View v) {
        // Cycles modes 0 to 5 and wraps back to 0.
        mOverlay.setGridMode((mOverlay.getGridMode() + 1) % 6);
    }

    @OnClick(R.id.camera_contrast)
    void onClickContrast(View v) {
        showPanel(mContrast, mExposure);
    }

    @OnClick(R.id.camera_exposure)
    void onClickExposure(View v) {
        showPanel(mExposure, mContrast);
    }

    @OnClick(R.id.filter)
    void onClickFilter() {
        mFilterView.setVisibility(mFilterView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.library)
    void onClickAlbum() {
        ((MainActivity) getActivity()).showAlbumPage();
    }

    @OnClick(R.id.camera_settings)
    void onClickSettings() {
        ((MainActivity) getActivity()).showSettingsPage();
    }

    @OnClick(R.id.shoot)
    void onClickShoot() {
        Camera camera = mCameraLoader.getCameraInstance();
        if (camera == null) {
            return;
        }
        camera.enableShutterSound(!SettingsHelper.getSilentMode(getContext()));
        // The flash view jumps to full opacity and fades out over 300 ms as visual feedback for
        // the shot.
        mFlashView.setAlpha(1.0f);
        mFlashView.animate().alpha(0.0f).setDuration(300);
        // Only the JPEG callback is passed; the shutter and raw callbacks are null.
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The Camera API stops the preview after a picture, so it is restarted before the
                // save work.
                camera.startPreview();
                String filename = AlbumHelper.saveJpeg(getContext(), data);
                // An empty name means the JPEG was not saved, so no processing task starts.
                if (filename.isEmpty()) {
                    return;
                }
                // The task takes a snapshot of the adjust values, filter index, output settings
                // and screen size as they are when the picture arrives.
                DisplayMetrics dm = getResources().getDisplayMetrics();
                SavingTask task = new SavingTask(getActivity(), filename);
                task.mContrast = mContrast.getValue();
                task.mExposure = mExposure.getValue();
                task.mFilterIndex = mFilterIndex;
                task.mQuality = SettingsHelper.getOutputQuality(getContext());
                task.mAutoSave = SettingsHelper.getAutoSave(getContext());
                task.mOutputFolder = SettingsHelper.getOutputFolder(getContext());
                task.mScreenWidth = dm.widthPixels;
                task.mScreenHeight = dm.heightPixels;
                task.execute();
            }
        });
    }
}
