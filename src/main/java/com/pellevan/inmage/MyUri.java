/*
 * Pairs a Uri with a file path; the one-argument constructor takes the path from uri.getPath().
 */
package com.pellevan.inmage;

import android.net.Uri;

public class MyUri {
	private Uri mUri;
	private String mFilePath;
	
	MyUri(Uri uri, String path) {
		mUri = uri;
		mFilePath = path;
	}

	MyUri(Uri uri) {
		mUri = uri;
		mFilePath = uri.getPath();
	}
	
	String filePath() {
		return mFilePath;
	}
	
	Uri uri() {
		return mUri;
	}
}
