/*
 * Value holder for one picked item: file path as a Uri, orientation, video flag. Equality is
 * identity.
 */
package com.pellevan.imagepicker;

import android.net.Uri;

public class Image {
	public Uri mUri;
	public int mOrientation;
	public boolean mIsVideo;

	public Image(Uri uri, int orientation, boolean isVideo) {
		mUri = uri;
		mOrientation = orientation;
		mIsVideo = isVideo;
	}
}
