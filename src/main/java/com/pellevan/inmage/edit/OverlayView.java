/*
 * Draws a bitmap scaled to fit and centered in the view, showing only a vertical strip of it whose
 * width and side are set by setPosition.
 */
package com.pellevan.inmage.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class OverlayView extends View {
	private float mCurrentValue = 0;
	private boolean mLeft = true;
	private Bitmap mBitmap;

	@SuppressLint("NewApi")
	public OverlayView(Context context) {
		super(context);
	}

	public OverlayView(Context context, AttributeSet attrs) {
		 super(context, attrs);
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		mCurrentValue = 0;
	}
	
	/**
	 * Maps a position to the fraction where the shown strip starts or ends. For example, -0.25
	 * keeps the right 25% of the image (cut at 0.75), +0.25 keeps the left 75%, -1 shows all of it
	 * and 0 shows none.
	 */
	public void setPosition(float value) {
		if(value <= 0) {
			mLeft = true;
			mCurrentValue = 1 + value;
		} else {
			mLeft = false;
			mCurrentValue = 1 - value;
		}
		invalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		
		if(mBitmap != null) {
			Log.d("Xn", " " + mCurrentValue + " " + mBitmap);
			int w = getWidth();
			// Fits by width first, then by height if the result is too tall: a 1080x1920 view and
			// a 4000x3000 bitmap give 1080x810, centered at y = 555.
			int h = getWidth() * mBitmap.getHeight() / mBitmap.getWidth();
			if(h > getHeight()) {
				h = getHeight();
				w = getHeight() * mBitmap.getWidth() / mBitmap.getHeight();
			}
			
			int x = (getWidth() - w) / 2;
			int y = (getHeight() - h) / 2;
			Rect src, dst;
			if(mLeft) {
				dst = new Rect((int) (mCurrentValue * w) + x, y, x + w, y + h);
				src = new Rect((int) (mCurrentValue * mBitmap.getWidth()), 0, mBitmap.getWidth(), mBitmap.getHeight());
			} else {
				dst = new Rect(x, y, (int) (mCurrentValue * w) + x, y + h);
				src = new Rect(0, 0, (int) (mCurrentValue * mBitmap.getWidth()), mBitmap.getHeight());
			}
			canvas.drawBitmap(mBitmap, src, dst, paint);
		}
		
		
		super.onDraw(canvas);
	}
}
