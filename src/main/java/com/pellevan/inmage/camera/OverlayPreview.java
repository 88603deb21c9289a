/*
 * Camera preview overlay that draws optional semi-transparent white guide lines and, in square
 * mode, black bars that mask the longer axis down to a centered square. setGridMode and setSquare
 * store the choice and invalidate so onDraw repaints; mode 0 or any unlisted value draws no lines.
 */
package com.pellevan.inmage.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class OverlayPreview extends View {

	private boolean mIsSquare = false;
	private int mGridMode = 0;
	
	public void setGridMode(int mode) {
		mGridMode = mode;
		invalidate();
	}
	
	public int getGridMode() {
		return mGridMode;
	}
	
	@SuppressLint("NewApi")
	public OverlayPreview(Context context) {
		super(context);
        // Only the single-argument constructor switches to software rendering, and only from API
        // 11; the XML constructor does not.
        if (Build.VERSION.SDK_INT >= 11) {
        	setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
	}

	public OverlayPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSquare(boolean is_square) {
		mIsSquare = is_square;
		invalidate();
	}
	
	public boolean isSquare() {
		return mIsSquare;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		// Bar thickness is half the difference between the sides; e.g. 1080x1920 gives 420,
		// masking 0..420 and 1500..1920.
		int size = (Math.max(getWidth(), getHeight()) - Math.min(getWidth(), getHeight())) / 2;
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);

		if (mGridMode == 1) {
			paint.setColor(0x88ffffff);
			canvas.drawLine(getWidth() / 3, 0, getWidth() / 3, getHeight(), paint);
			canvas.drawLine(getWidth() * 2/3, 0, getWidth() * 2/3, getHeight(), paint);
			canvas.drawLine(0, getHeight() / 3, getWidth(), getHeight() / 3, paint);
			canvas.drawLine(0, getHeight() * 2/3, getWidth(), getHeight() * 2/3, paint);
		} else if (mGridMode == 2) {
			paint.setColor(0x88ffffff);
			// Five lines per axis split the view into sixths.
			for (int i = 1; i < 6; i++)
				canvas.drawLine(getWidth() * i / 6, 0, getWidth() * i / 6, getHeight(), paint);
			for (int i = 1; i < 6; i++)
				canvas.drawLine(0, getHeight() * i / 6, getWidth(), getHeight() * i / 6, paint);
		} else if (mGridMode == 3) {
			paint.setColor(0x88ffffff);
			// Horizontal lines bounding a centered square; on a 1080x1920 view they sit at 420 and
			// 1500.
			int s = Math.min(getWidth(), getHeight());
			s = (getHeight() - s) / 2;
			canvas.drawLine(0,  s,  getWidth(), s, paint);
			canvas.drawLine(0,  getHeight() - s,  getWidth(), getHeight() - s, paint);
		} else if (mGridMode == 4) {
			paint.setColor(0x88ffffff);
			// Band whose height is four fifths of the width; e.g. width 1080 gives 864, with lines
			// at 528 and 1392 on a 1920-high view.
			int s =  getWidth() * 4/5;
			s = (getHeight() - s) / 2;
			canvas.drawLine(0,  s,  getWidth(), s, paint);
			canvas.drawLine(0,  getHeight() - s,  getWidth(), getHeight() - s, paint);
		} else if (mGridMode == 5) {
			paint.setColor(0x88ffffff);
			// Band whose height is two thirds of the width; width 1080 gives 720, with lines at
			// 600 and 1320.
			int s =  getWidth() * 2/3;
			s = (getHeight() - s) / 2;
			canvas.drawLine(0,  s,  getWidth(), s, paint);
			canvas.drawLine(0,  getHeight() - s,  getWidth(), getHeight() - s, paint);
		}
		
		paint.setColor(Color.BLACK);
		Rect rc1 , rc2;
		// Portrait puts the bars at top and bottom, landscape at left and right.
		if (getWidth() < getHeight())
		{
			rc1 = new Rect(0, 0, getWidth(), size);
			rc2 = new Rect(0, getHeight() - size, getWidth(), getHeight());
		}
		else
		{
			rc1 = new Rect(0, 0, size, getHeight());
			rc2 = new Rect(getWidth() - size, 0, getWidth(), getHeight());
		}
		if (mIsSquare) {
			canvas.drawRect(rc1, paint);
			canvas.drawRect(rc2, paint);
		}
	}
}
