/*
 * Drives the album screen around an AlbumView, which reports selection changes, processing
 * progress and long clicks through OnSelectionChangeListener. The fragment shows the bottom bar
 * and progress bar in answer, and overlays an ImageEffectView on a long click until back or a tap
 * removes it. Photos are added from ImagePickerActivity's result, deleted after a QuestionFragment
 * confirms, and shared through a ShareFragment put on the back stack. Edit and camera go through
 * MainActivity.
 */
package com.pellevan.inmage.album;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.pellevan.imagepicker.ImagePickerActivity;
import com.pellevan.inmage.MainActivity;
import com.pellevan.inmage.MyFragment;
import com.pellevan.inmage.MyTextView;
import com.pellevan.inmage.QuestionFragment;
import com.pellevan.inmage.R;

import java.util.Arrays;

public class AlbumFragment extends MyFragment implements AlbumView.OnSelectionChangeListener {

    @BindView(R.id.listView)
    AlbumView mThumbView;

    @BindView(R.id.album_edit)
    MyTextView mEditButton;

    @BindView(R.id.album_add)
    MyTextView mAddButton;

    @BindView(R.id.album_delete)
    ImageButton mDeleteButton;

    @BindView(R.id.album_share)
    MyTextView mShareButton;

    @BindView(R.id.bottom_bar2)
    LinearLayout mButtonLayout;

    /**
     * The overlay now shown, or null; onBackPressed uses it to decide whether to consume the back
     * key.
     */
    private ImageEffectView mEffectView;

    public static AlbumFragment newInstance() {
        return new AlbumFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_album, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
        // Registered after binding, since mThumbView exists only once ButterKnife.bind has run.
        mThumbView.setOnValueChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mThumbView.onResume();
    }

    @Override
    public void onPause() {
        mThumbView.onPause();
        super.onPause();
    }

    @Override
    public boolean onBackPressed() {
        // Back closes the overlay first; only with no overlay does the default handling run.
        if (mEffectView == null) {
            return super.onBackPressed();
        }
        ((ViewGroup) getView()).removeView(mEffectView);
        mEffectView = null;
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            Parcelable[] uris = data.getParcelableArrayExtra(ImagePickerActivity.EXTRA_IMAGE_URIS);
            // getParcelableArrayExtra returns Parcelable[]; Arrays.copyOf builds a real Uri[], and
            // each element must be a Uri or the copy throws ArrayStoreException.
            mThumbView.addItems(Arrays.copyOf(uris, uris.length, Uri[].class));
        }
    }

    @Override
    public void onSelectionChanged(int count) {
        // The bar shows only with a selection; edit needs exactly one item because onClickEdit
        // opens the first selected file.
        mButtonLayout.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        mEditButton.setEnabled(count == 1);
    }

    @Override
    public void onProcessStarted(int count) {
        getView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    }

    @Override
    public void onProcessUpdated(int progress) {
        ((CircleProgressBar) getView().findViewById(R.id.progressBar)).setProgress(progress);
    }

    @Override
    public void onProcessFinished() {
        getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
    }

    @Override
    public void onLongClick(String thumb_filename) {
        // Tapping the overlay goes through onBackPressed, so it is removed the same way as with
        // the back key.
        mEffectView = new ImageEffectView(getContext());
        mEffectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((ViewGroup) getView()).addView(mEffectView);
        mEffectView.loadImage(AlbumHelper.getImageFilename(thumb_filename));
    }

    @OnClick(R.id.album_edit)
    void onClickEdit() {
        ((MainActivity) getActivity()).showEditPage(mThumbView.getSelectedFiles().get(0));
    }

    @OnClick(R.id.album_add)
    void onClickAdd() {
        // Request code 1; onActivityResult checks only the result code, not this code.
        startActivityForResult(new Intent(getContext(), ImagePickerActivity.class), 1);
    }

    @OnClick(R.id.album_delete)
    void onClickDelete() {
        QuestionFragment question = QuestionFragment.newInstance("Delete the selected photos?");
        question.setOnResultListener(new QuestionFragment.OnResultListener() {
            @Override
            public void onOk() {
                // Deletion runs only after OK; cancelling leaves the selection as it is.
                mThumbView.deleteSelectedItems();
            }

            @Override
            public void onCancel() {
            }
        });
        question.show(getFragmentManager(), "question");
    }

    @OnClick(R.id.album_share)
    void onClickShare() {
        ShareFragment share = ShareFragment.newInstance();
        share.share(mThumbView.getSelectedFiles());
        // Added on top of the album with a back stack entry, so back removes the share screen.
        getFragmentManager().beginTransaction()
                .add(R.id.container, share)
                .addToBackStack("share")
                .commit();
    }

    @OnClick(R.id.shoot)
    void onClickCamera() {
        ((MainActivity) getActivity()).showCameraPage();
    }
}
