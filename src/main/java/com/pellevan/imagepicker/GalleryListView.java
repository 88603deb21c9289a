/*
 * Album list that groups every media-store image, and optionally video, by bucket. Each row shows
 * one cover thumbnail, the bucket name and an item count. openAlbums runs a single query sorted
 * newest-taken first, folds the rows into one AlbumData per bucket id, sorts the buckets by name,
 * then fills the adapter in that same order. mImagesGroups and the adapter therefore share
 * positions, and both getView and the tap handler index mImagesGroups by adapter position. A
 * tapped row reports its bucket name and id to the OnAlbumSelectedListener.
 */
package com.pellevan.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class GalleryListView extends ListView {

	/**
	 * Adapter that provides the album thumbnails
	 */
	private ImageGalleryAdapter mGalleryAdapter;

	/**
	 * One bucket's summary. uri and isVideo describe the first row of the bucket met in the query.
	 */
	private class AlbumData {
		public String id;
		public String name;
		public Uri uri;
		public boolean isVideo;
		/**
		 * Starts at 1 for the row that created the entry, and goes up by one for each further row
		 * with the same bucket id.
		 */
		public int count;

		public AlbumData(String _id, String _name, Uri _uri, boolean isVideo) {
			this.id = _id;
			this.name = _name;
			this.count = 1;
			this.uri = _uri;
			this.isVideo = isVideo;
		}
	}

	/**
	 * Albums in display order. Index i here describes adapter item i.
	 */
	private ArrayList<AlbumData> mImagesGroups;

	public GalleryListView(Context context) {
		super(context);
		init();
	}

	public GalleryListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Nothing is set up here. The adapter and click handler are created only by openAlbums.
	 */
	public void init() {

	}

	/**
	 * Rebuilds the list and adapter from scratch on each call, so calling it again replaces the
	 * old albums rather than appending to them.
	 */
	public void openAlbums(boolean include_video) {
		mImagesGroups = new ArrayList<AlbumData>();
		mGalleryAdapter = new ImageGalleryAdapter(getContext());

		// In the layout editor the query is skipped, but the empty adapter and click handler are
		// still installed.
		if (!this.isInEditMode()) {
			Cursor imagecursor = null;

			final String[] PROJECTION_BUCKET_IMAGES = new String[] {
					MediaStore.Images.ImageColumns.BUCKET_ID,
					MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
					MediaStore.Images.ImageColumns.DATA };

			final String[] PROJECTION_BUCKET_IMAGES_VIDEOS = new String[] {
					MediaStore.Images.ImageColumns.BUCKET_ID,
					MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
					MediaStore.Images.ImageColumns.DATA,
					MediaStore.Files.FileColumns.MEDIA_TYPE, };

			// Bucket id to its AlbumData. This is where duplicate bucket rows are merged.
			HashMap<String, AlbumData> groups = new HashMap<String, AlbumData>();

			try {
				Uri file;
				if (include_video)
					file = MediaStore.Files.getContentUri("external");
				else
					file = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

				// Rows come newest-taken first, so the first row seen for a bucket, which supplies
				// its cover uri, is its most recently taken item.
				imagecursor = getContext().getContentResolver().query(
						file,
						(include_video ? PROJECTION_BUCKET_IMAGES_VIDEOS
								: PROJECTION_BUCKET_IMAGES),
						(include_video ? MediaStore.Files.FileColumns.MEDIA_TYPE
								+ "="
								+ MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
								+ " OR "
								+ MediaStore.Files.FileColumns.MEDIA_TYPE
								+ "="
								+ MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
								: null), null,
						MediaStore.Images.Media.DATE_TAKEN + " DESC");

				Log.i("ListingImages", " query count=" + imagecursor.getCount());

				// Column indexes are looked up only once a first row exists. An empty result
				// leaves them at -1, unused.
				int bucketColumn = -1;
				int idColumn = -1;
				int fileColumn = -1;
				int typeColumn = -1;

				if (imagecursor.moveToFirst()) {
					bucketColumn = imagecursor
							.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
					idColumn = imagecursor
							.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
					fileColumn = imagecursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					if (include_video)
						typeColumn = imagecursor
								.getColumnIndex(MediaStore.Files.FileColumns.MEDIA_TYPE);

					do {
						// Get the field values
						String bucket = imagecursor.getString(bucketColumn);
						String _id = imagecursor.getString(idColumn);
						Uri imageUri = Uri.parse(imagecursor.getString(fileColumn));
						// Without video the projection has no media-type column, so every row
						// counts as an image.
						int type = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
						if (include_video)
							type = imagecursor.getInt(typeColumn);

						Log.i("ListingImages", " bucket=" + bucket + "  file="
								+ imageUri.toString());

						// For example, rows in buckets A, B, A give A count 2 with the cover from
						// its first row, and B count 1.
						if (!groups.containsKey(_id)) {
							groups.put(
									_id,
									new AlbumData(
											_id,
											bucket,
											imageUri,
											type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO));
						} else {
							AlbumData d = groups.get(_id);
							if (d != null)
								d.count++;
						}

					} while (imagecursor.moveToNext());
				}
			} catch (Exception e) {
				// Log error
				e.printStackTrace();
			} finally {
				// Close the cursor
				if (imagecursor != null && !imagecursor.isClosed()) {
					imagecursor.close();
				}
			}

			// The HashMap gives no order, so the albums are copied out and then sorted.
			for (AlbumData d : groups.values()) {
				if (d.count != 0)
					mImagesGroups.add(d);
			}
			try {
				// String.compareTo is case-sensitive, so "Zoo" sorts before "apple". An exception,
				// such as one from a null name, is only printed.
				Collections.sort(mImagesGroups, new Comparator<AlbumData>() {
					@Override
					public int compare(AlbumData lhs, AlbumData rhs) {
						return lhs.name.compareTo(rhs.name);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Adapter items are added in the sorted order, which keeps positions aligned with
			// mImagesGroups. Orientation is passed as 0 for covers.
			for (AlbumData d : mImagesGroups) {
				if (d.count != 0)
					mGalleryAdapter.add(new Image(d.uri, 0, d.isVideo));
			}
		}

		setAdapter(mGalleryAdapter);

		// position indexes mImagesGroups directly, relying on the alignment set up above.
		this.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				AlbumData d = mImagesGroups.get(position);
				if (mOnAlbumSelectedListener != null)
					mOnAlbumSelectedListener.albumSelected(d.name, d.id);
			}
		});
	}

	/**
	 * Adapter for the album list items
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
		 * Fills one album row: name, count text and cover thumbnail. The cover is reloaded only
		 * when the holder shows a different Image.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// First let's verify the convertView is not null
			if (convertView == null) {
				// This a new view we inflate the new layout
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(
						R.layout.list_item_gallery_thumbnail, null);

				// Now we need to set the ViewHolder
				holder = new ViewHolder();
				// Set the holder image view
				holder.mThumbnail = (ImageView) convertView
						.findViewById(R.id.thumbnail);
				// Store the holder with the view.
				convertView.setTag(holder);
			} else {
				// We recycle a View that already exists
				holder = (ViewHolder) convertView.getTag();
			}

			Image image = getItem(position);

			// Same position as the adapter item, so this is the album that the cover belongs to.
			AlbumData d = mImagesGroups.get(position);

			TextView title = (TextView) convertView
					.findViewById(R.id.album_name);
			title.setText(d.name);

			// A count of one uses the singular string. Any other count uses the plural one.
			if (d.count == 1) {
				TextView count = (TextView) convertView
						.findViewById(R.id.photos_count);
				count.setText(R.string.photo_count);
			} else {
				String strC = getResources().getString(R.string.photos_count);
				// Every '#' in the plural string is replaced by the count. A count of 12 puts "12"
				// where '#' stood.
				strC = strC.replace("#", "" + d.count);

				TextView count = (TextView) convertView
						.findViewById(R.id.photos_count);
				count.setText(strC);
			}

			// Load image
			if (holder.mImage == null || !(holder.mImage.equals(image))) {
				// Image has no equals override, so a reload happens whenever the holder holds a
				// different Image object.
				try {

					holder.mThumbnail.setImageResource(R.drawable.no_media);
					int photo_width = (int) getResources().getDimension(
							R.dimen.list_item_width);
					// The cover is decoded at a square of at least 96 pixels.
					photo_width = Math.max(photo_width, 96);

					holder.mThumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);

					// Video covers are extracted synchronously as a micro thumbnail. Image covers
					// load asynchronously through Picasso.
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

				// Recorded even if loading threw, so the next redraw does not try again.
				holder.mImage = image;
			}

			return convertView;

		}
	}

	/**
	 * View holder used for holding views from the list item views
	 */
	class ViewHolder {
		Image mImage;
		ImageView mThumbnail;
	}

	/**
	 * May be null. Taps are then ignored.
	 */
	private OnAlbumSelectedListener mOnAlbumSelectedListener;

	public void setOnAlbumSelectedListener(OnAlbumSelectedListener listener) {
		mOnAlbumSelectedListener = listener;
	}

	/**
	 * Receives the bucket display name and bucket id of the tapped album row.
	 */
	public interface OnAlbumSelectedListener {
		void albumSelected(String name, String id);
	}
}
