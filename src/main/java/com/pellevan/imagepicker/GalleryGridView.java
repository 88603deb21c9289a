/*
 * Grid of image and video thumbnails for a single media-store bucket, loaded by querying the
 * content resolver and filling an ArrayAdapter of Image objects. A tap on a cell asks the
 * OnActionListener whether that Image is selected, then adds or removes it and redraws the grid so
 * the selection overlay follows. openAlbum only appends rows, so closeAlbum must empty the adapter
 * before another album is opened. setSortByDate does this itself: it clears, then re-runs the last
 * query with the new order.
 */
package com.pellevan.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class GalleryGridView extends GridView {

	/**
	 * Selection store that the grid consults and updates. containsImage decides both the tap
	 * toggle and whether a cell shows the selected overlay.
	 */
	public interface OnActionListener {
		boolean addImage(Image image);

		boolean containsImage(Image image);

		boolean removeImage(Image image);
	}

	/**
	 * Adapter that provides the gallery thumbnails
	 */
	private ImageGalleryAdapter mGalleryAdapter;
	/**
	 * Bucket id from the last openAlbum call, kept so setSortByDate can re-run the same query.
	 */
	private String mAlbumID;
	
	private OnActionListener mActionListener;
	/**
	 * Video flag from the last openAlbum call, reused by setSortByDate.
	 */
	private boolean mIncludeVideo;

	public GalleryGridView(Context context) {
		super(context);
		init();
	}

	public GalleryGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * True orders by date added, false by display name. Both orders are descending.
	 */
	private boolean mSortByDate = true;

	/**
	 * Called from both constructors, so the adapter and click handler exist before openAlbum is
	 * ever called.
	 */
	public void init() {
		// Create thumbnails adapter
		mGalleryAdapter = new ImageGalleryAdapter(getContext());
		// Set grid view adapter

		setAdapter(mGalleryAdapter);

		// The tap toggles selection. An image the listener already holds is removed, any other is
		// offered to addImage, which may refuse it.
		this.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Image image = mGalleryAdapter.getItem(position);
				if (mActionListener != null) {
					if (!mActionListener.containsImage(image)) {
						mActionListener.addImage(image);
					} else {
						mActionListener.removeImage(image);
					}
				}

				// Forces every visible cell through getView again, so the overlay reflects the new
				// selection state.
				mGalleryAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Empties the adapter. openAlbum appends without clearing, so this has to run between albums.
	 */
	public void closeAlbum() {
		mGalleryAdapter.clear();
	}

	/**
	 * Clears, then reopens the remembered album with the new order. It assumes openAlbum has
	 * already stored an album id.
	 */
	public void setSortByDate(boolean b) {
		this.closeAlbum();
		this.mSortByDate = b;
		this.openAlbum("", mAlbumID, mIncludeVideo);
	}

	/**
	 * Queries the media store for every file in the bucket and appends one Image per row, in the
	 * chosen sort order. Any exception is only printed. Rows added before the failure stay in the
	 * grid.
	 */
	public void openAlbum(String album_name, String album_id,
			boolean include_video) {
		mAlbumID = album_id;
		mIncludeVideo = include_video;
		// In the layout editor, only the parameters are stored and no query runs.
		if (this.isInEditMode())
			return;
		// album_id is placed verbatim inside the IN list. For example, "123" gives bucket_id IN
		// (123).
		String selection = MediaStore.Images.Media.BUCKET_ID + " IN ("
				+ album_id + ")";

		Cursor imagecursor = null;

		try {
			// The projection (SELECT query) for the cursor
			String[] PROJECTION_IMAGES = new String[] {
					MediaStore.Images.ImageColumns.DATA,
					MediaStore.Images.ImageColumns.ORIENTATION, // 1
			};
			String[] PROJECTION_IMAGES_VIDEOS = new String[] {
					MediaStore.Images.ImageColumns.DATA,
					MediaStore.Images.ImageColumns.ORIENTATION, // 1
					MediaStore.Files.FileColumns.MEDIA_TYPE, };

			Uri file;
			// The Files URI covers both images and videos. The Images URI returns images only.
			if (include_video)
				file = MediaStore.Files.getContentUri("external");
			else
				file = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

			String orderBy = MediaStore.Images.Media.DATE_ADDED + " DESC";
			if (this.mSortByDate == false)
				orderBy = MediaStore.Images.Media.DISPLAY_NAME + " DESC";

			// On the Files URI, the rows are narrowed to image or video media types, then to the
			// bucket. With a bucket id of 123, this reads (media_type=IMAGE OR media_type=VIDEO)
			// AND bucket_id IN (123).
			String selection2 = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "="
					+ MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR "
					+ MediaStore.Files.FileColumns.MEDIA_TYPE + "="
					+ MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ") AND " + selection;
			imagecursor = getContext()
					.getContentResolver()
					.query(file,
							(include_video ? PROJECTION_IMAGES_VIDEOS
									: PROJECTION_IMAGES),
							(include_video ? selection2 : selection), null,
							orderBy);

			// Walks every row from the start of the cursor. Each row becomes one grid cell, in
			// query order.
			while (imagecursor.moveToNext()) {

				Uri originalUri = Uri.parse(imagecursor.getString(imagecursor
						.getColumnIndex(MediaStore.Images.Media.DATA)));
				int orientation = imagecursor
						.getInt(imagecursor
								.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));
				boolean isVideo = false;
				// Without video, the media-type column is absent from the projection, so isVideo
				// stays false.
				if (include_video)
					isVideo = imagecursor
							.getInt(imagecursor
									.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE)) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

				Log.i("ListingImages", "File: " + originalUri.toString());
				mGalleryAdapter
						.add(new Image(originalUri, orientation, isVideo));
			}

		} catch (Exception e) {
			// Log error
			e.printStackTrace();
		} finally {
			// Close the cursor
			if (imagecursor != null && !imagecursor.isClosed()) {
				// Runs on success and on failure alike, so the cursor is never left open.
				imagecursor.close();
			}
		}
	}

	/**
	 * Adapter for the album's image thumbnails
	 */
	public class ImageGalleryAdapter extends ArrayAdapter<Image> {

		/**
		 * Standard constructor
		 * 
		 * @param context
		 *            The context
		 */
		public ImageGalleryAdapter(Context context) {
			super(context, 0);
		}

		/**
		 * Builds or recycles a thumbnail cell. It sets the selection overlay on every call, and
		 * reloads the picture only when the holder shows a different Image.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// First let's verify the convertView is not null
			if (convertView == null) {
				// This a new view we inflate the new layout
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(
						R.layout.grid_item_gallery_thumbnail, null);

				// Now we need to set the ViewHolder
				holder = new ViewHolder();
				// Set the holder image view
				holder.mThumbnail = (ImageView) convertView
						.findViewById(R.id.thumbnail_image);
				// Store the holder with the view.
				convertView.setTag(holder);
			} else {
				// We recycle a View that already exists
				holder = (ViewHolder) convertView.getTag();
			}

			Image image = getItem(position);

			// With no listener attached, no cell is ever drawn as selected.
			boolean isSelected = false;
			if (mActionListener != null)
				isSelected = mActionListener.containsImage(image);

			// A null foreground clears any overlay left on a recycled cell that previously showed
			// a selected image.
			Drawable draw = null;
			if (isSelected) {
				draw = getResources().getDrawable(R.drawable.gallery_photo_selected);
			}			
			((FrameLayout)convertView).setForeground(draw);

			// Load image
			if (holder.mImage == null || !(holder.mImage.equals(image))) {
				// Image does not override equals, so this reload check compares object identity.
				// Reopening an album creates new Image objects, which forces a reload.
				try {

					// The placeholder is shown first, so a recycled cell never briefly shows the
					// previous image.
					holder.mThumbnail.setImageResource(R.drawable.no_media);
					int photo_width = (int) getResources().getDimension(
							R.dimen.grid_item_width);
					// The square decode size never drops below 96 pixels, even if the dimension
					// resolves smaller.
					photo_width = Math.max(photo_width, 96);

					holder.mThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);

					// Video frames are extracted synchronously as a micro thumbnail. Images are
					// decoded and cropped asynchronously by Picasso.
					if (image.mIsVideo) {
						Bitmap bm = ThumbnailUtils.createVideoThumbnail(
								image.mUri.getPath(),
								MediaStore.Video.Thumbnails.MICRO_KIND);
						holder.mThumbnail.setImageBitmap(bm);

					} else {

						Picasso.with(getContext())
								.load("file://" + image.mUri)
								.placeholder(R.drawable.no_media)
								.error(R.drawable.error)
								.resize(photo_width, photo_width).centerCrop()
								.into(holder.mThumbnail);

					}
				} catch (Exception e) {

				}

				// Recorded even if loading threw, so the same Image is not reloaded on the next
				// redraw.
				holder.mImage = image;
			}

			return convertView;

		}
	}

	/**
	 * View holder used for holding views from the list item views
	 */
	class ViewHolder {
		/**
		 * The Image currently shown in this cell, used to skip redundant loads.
		 */
		Image mImage;
		ImageView mThumbnail;
	}

	public void setOnActionListener(OnActionListener listener) {
		mActionListener = listener;
	}

}
