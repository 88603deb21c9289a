/*
 * Picker screen that shows the album list first and slides to a bucket's thumbnail grid when an
 * album is tapped. It also keeps a strip of chosen items and returns their Uris and video flags to
 * the caller. It acts as the grid's selection store: the grid calls containsImage, addImage and
 * removeImage, which keep mSelectedImages and the strip's child views in step, matching items by
 * Uri. Back and the back button return from the grid to the list before leaving the screen. Done
 * packs the strip's Uris, in strip order, into the result intent. Cancel returns RESULT_CANCELED.
 */
package com.pellevan.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.HashSet;
import java.util.Set;

public class ImagePickerActivity extends Activity implements
		GalleryGridView.OnActionListener, GalleryListView.OnAlbumSelectedListener {

	private static final String TAG = ImagePickerActivity.class.getSimpleName();
	/**
	 * Result extra holding a Uri array of the chosen items.
	 */
	public static final String EXTRA_IMAGE_URIS = "imagepicker.extra.selected_image_uris";
	/**
	 * Result extra holding a boolean array. Entry i is true when the Uri at index i is a video.
	 */
	public static final String EXTRA_IMAGE_TYPES = "imagepicker.extra.selected_image_types";

	/**
	 * Optional int extra capping the number of selections. Without it, there is no practical cap.
	 */
	public static final String EXTRA_SELECTION_LIMIT = "imagepicker.extra.selection_limit";
	public static final String EXTRA_VIDEO_FILES = "imagepicker.extra.video_files";

	/**
	 * Selected items. Image compares by identity, so Uri matching is done by hand in containsImage
	 * and removeImage.
	 */
	private Set<Image> mSelectedImages;

	private int mMaxSelectionsAllowed = Integer.MAX_VALUE;

	private boolean mVideoAllowed = false;

	private LinearLayout mSelectedImagesContainer;
	private TextView mSelectedImageEmptyMessage;
	private Button mCancelButtonView;
	private Button mDoneButtonView;

	/**
	 * Shared by both buttons. Done builds the result from the strip's children in display order.
	 * Both buttons then close the screen.
	 */
	private View.OnClickListener onFinishGettingImages = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.action_btn_done) {
				Uri[] uris = new Uri[mSelectedImages.size()];
				boolean[] types = new boolean[mSelectedImages.size()];
				// Array index i matches child i of the strip. Each child's tag is its Uri, and the
				// Uri is matched back to its Image to read the video flag.
				int count = mSelectedImagesContainer.getChildCount();
				for (int i = 0; i < count; i++) {
					Uri uri = (Uri) mSelectedImagesContainer.getChildAt(i)
							.getTag();
					uris[i] = uri;
					for (Image image : mSelectedImages)
						if (image.mUri.equals(uri))
							types[i] = image.mIsVideo;
				}

				// An empty strip on Done is reported as a cancel, with no extras.
				if (count > 0) {
					Intent i = new Intent();
					i.putExtra(EXTRA_IMAGE_URIS, uris);
					i.putExtra(EXTRA_IMAGE_TYPES, types);

					setResult(RESULT_OK, i);
				} else {
					setResult(RESULT_CANCELED); // don't send back any images
				}
			} else if (v.getId() == R.id.action_btn_cancel) {
				setResult(RESULT_CANCELED); // don't send back any images
			}
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.gallery_activity);

		mSelectedImagesContainer = (LinearLayout) findViewById(R.id.selected_photos_container);
		mSelectedImageEmptyMessage = (TextView) findViewById(R.id.selected_photos_empty);
		mCancelButtonView = (Button) findViewById(R.id.action_btn_cancel);
		mDoneButtonView = (Button) findViewById(R.id.action_btn_done);

		mSelectedImages = new HashSet<Image>();

		mCancelButtonView.setOnClickListener(onFinishGettingImages);
		mDoneButtonView.setOnClickListener(onFinishGettingImages);

		mMaxSelectionsAllowed = getIntent().getIntExtra(EXTRA_SELECTION_LIMIT,
				Integer.MAX_VALUE);
		// Decides whether both the album list and the grid query videos as well as images.
		mVideoAllowed = getIntent().getBooleanExtra(EXTRA_VIDEO_FILES, false);

		((GalleryListView) findViewById(R.id.gallery_list))
				.setOnAlbumSelectedListener(this);
		((GalleryGridView) findViewById(R.id.gallery_grid))
				.setOnActionListener(this);

		((GalleryListView) findViewById(R.id.gallery_list))
				.openAlbums(mVideoAllowed);
		// The screen starts on the album list. The grid is shown only once an album is picked.
		findViewById(R.id.gallery_grid).setVisibility(View.GONE);

		// The toolbar back button either returns from the grid to the albums, or closes the screen
		// if the albums are already showing.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (findViewById(R.id.gallery_grid).getVisibility() == View.VISIBLE) {
					gotoAlbum();

				} else {
					finish();
				}
			}
		});

		// Shows the sort menu. Choosing an option reloads the grid and hides the menu again.
		findViewById(R.id.menu).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						findViewById(R.id.layout_menu).setVisibility(View.VISIBLE);
					}
				});

		findViewById(R.id.sort_name).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((GalleryGridView)findViewById(R.id.gallery_grid)).setSortByDate(false);
						findViewById(R.id.layout_menu).setVisibility(View.GONE);
					}
				});

		findViewById(R.id.sort_date).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((GalleryGridView)findViewById(R.id.gallery_grid)).setSortByDate(true);
						findViewById(R.id.layout_menu).setVisibility(View.GONE);
					}
				});

		((TextView) findViewById(R.id.album_title)).setText(R.string.album);

	}

	/**
	 * Same rule as the toolbar back button: leave the grid first, then the screen.
	 */
	@Override
	public void onBackPressed() {
		if (findViewById(R.id.gallery_grid).getVisibility() == View.VISIBLE) {
			gotoAlbum();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Makes the list visible before starting the animations so it can animate in. The grid is
	 * hidden and emptied only when its exit animation ends.
	 */
	private void gotoAlbum() {
		findViewById(R.id.gallery_list).setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.photogrid_out);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				((TextView) findViewById(R.id.album_title))
						.setText(R.string.album);
				// closeAlbum empties the grid here, so the next openAlbum starts from an empty
				// adapter.
				findViewById(R.id.gallery_grid).setVisibility(View.GONE);
				((GalleryGridView) findViewById(R.id.gallery_grid))
						.closeAlbum();

			}
		});
		findViewById(R.id.gallery_grid).startAnimation(animation);

		animation = AnimationUtils.loadAnimation(this, R.anim.album_in);
		findViewById(R.id.gallery_list).startAnimation(animation);
	}

	/**
	 * Loads the grid before revealing it. The list is hidden and the title changed only when the
	 * list's exit animation ends.
	 */
	@Override
	public void albumSelected(final String name, String id) {
		((GalleryGridView) findViewById(R.id.gallery_grid)).openAlbum(name, id,
				mVideoAllowed);
		findViewById(R.id.gallery_grid).setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.album_out);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				((TextView) findViewById(R.id.album_title)).setText(name);
				findViewById(R.id.gallery_list).setVisibility(View.GONE);
			}
		});
		findViewById(R.id.gallery_list).startAnimation(animation);

		animation = AnimationUtils.loadAnimation(this, R.anim.photogrid_in);
		findViewById(R.id.gallery_grid).startAnimation(animation);
	}

	@Override
	public boolean addImage(Image image) {
		// Checked before every add, so the size can never pass the limit. With a limit of 3 and 3
		// selected, the toast shows and false is returned. A limit of 0 blocks every selection.
		if (mSelectedImages.size() == mMaxSelectionsAllowed) {
			Toast.makeText(this,
					mMaxSelectionsAllowed + " images selected already",
					Toast.LENGTH_SHORT).show();
			return false;
		}

		// HashSet.add returns false only for this same Image object. The grid calls containsImage
		// first, which catches other objects with the same Uri.
		if (mSelectedImages.add(image)) {
			View selected_image = LayoutInflater.from(this).inflate(
					R.layout.list_item_selected_thumbnail, null);
			ImageView imgView = (ImageView) selected_image
					.findViewById(R.id.selected_photo);
			// The Uri tag is how onFinishGettingImages and removeImage find this view later.
			selected_image.setTag(image.mUri);

			// 60 dp in pixels. At a density of 2 this gives 120.
			int px = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 60, getResources()
							.getDisplayMetrics());

			try {

				imgView.setImageResource(R.drawable.no_media);
				int photo_width = px;
				// The decode size is raised to 96 if 60 dp is smaller, for example 60 px at
				// density 1.
				photo_width = Math.max(photo_width, 96);

				imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);

				if (image.mIsVideo) {
					Bitmap bm = ThumbnailUtils.createVideoThumbnail(
							image.mUri.getPath(),
							MediaStore.Video.Thumbnails.MICRO_KIND);
					imgView.setImageBitmap(bm);

				} else {

					Picasso.with(this).load("file://" + image.mUri)
							.placeholder(R.drawable.no_media)
							.error(R.drawable.error)
							.resize(photo_width, photo_width).centerCrop()
							.into(imgView);

				}
			} catch (Exception e) {

			}

			// The strip appends, so the result order follows the order in which items were
			// selected.
			mSelectedImagesContainer.addView(selected_image);
			imgView.setLayoutParams(new FrameLayout.LayoutParams(px, px));

			if (mSelectedImages.size() >= 1) {
				mSelectedImagesContainer.setVisibility(View.VISIBLE);
				mSelectedImageEmptyMessage.setVisibility(View.GONE);
			}
			return true;
		}

		return false;
	}

	@Override
	public boolean removeImage(Image image) {
		// Matches by Uri, because the grid may pass a different Image object for the same file.
		// The break right after remove stops iteration over the modified set.
		boolean is_removed = false;
		for (Image i : mSelectedImages) {
			if (i.mUri.equals(image.mUri)) {
				mSelectedImages.remove(i);
				is_removed = true;
				break;
			}
		}
		if (is_removed) {
			for (int i = 0; i < mSelectedImagesContainer.getChildCount(); i++) {
				View child = mSelectedImagesContainer.getChildAt(i);
				// Removes the first strip view whose tag equals the Uri, keeping the strip in step
				// with the set.
				if (child.getTag().equals(image.mUri)) {
					mSelectedImagesContainer.removeViewAt(i);
					break;
				}
			}
			// With nothing left, the empty-selection message replaces the strip.
			if (mSelectedImages.size() == 0) {
				mSelectedImagesContainer.setVisibility(View.GONE);
				mSelectedImageEmptyMessage.setVisibility(View.VISIBLE);
			}
			return true;
		}

		return false;
	}

	/**
	 * Linear scan by Uri, so a new Image object for an already chosen file still counts as
	 * selected.
	 */
	@Override
	public boolean containsImage(Image image) {
		boolean is_contained = false;
		for (Image i : mSelectedImages) {
			if (i.mUri.equals(image.mUri)) {
				is_contained = true;
				break;
			}
		}
		return is_contained;
	}

}
