/*
 * Draws a crop guide over whatever lies beneath: everything outside a given rectangle is darkened,
 * the rectangle is divided into an even grid of faint lines, and an optional solid border is
 * traced around it. Nothing is drawn until setRegion supplies a rectangle, and each setter
 * triggers a redraw.
 */
package com.pellevan.inmage.edit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

public class GridView extends View {
	private Rect mRegion;
	private int mCount = 7;
	private boolean mDrawBorder;

	public GridView(Context context) {
	  this(context, null);
	}

	public GridView(Context context, AttributeSet attrs) {
	  this(context, attrs, 0);
	}
	
	public GridView(Context context, AttributeSet attrs, int defStyle) {
		 super(context, attrs, defStyle);
	}

	public void setCount(int count) {
		mCount = count;
		invalidate();
	}
	
	public void setDrawBorder(boolean enable) {
		mDrawBorder = enable;
		invalidate();
	}
	
	public void setRegion(Rect region) {
		mRegion = region;
		invalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if(mRegion == null)
			return;
		
		Rect region = new Rect(0, 0, getWidth(), getHeight());
		
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);

		// Dim the area outside the region
		if(region.width() != 0) {
			canvas.save();
			// Clipping with DIFFERENCE lets one full-view fill darken only the outside of the
			// region; save and restore drop that clip before the grid is drawn.
			canvas.clipRect(mRegion, Region.Op.DIFFERENCE);
			paint.setColor(0x99000000);
			canvas.drawRect(region, paint);
			canvas.restore();
		}
	
		// Draw Grid
		canvas.clipRect(mRegion);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(0x99FFFFFF);
		Path path = new Path();
		// Cell size per axis: a 700 px wide region with mCount 7 gives d = 100, so lines fall at
		// 100 through 600 px from its left edge, six inner lines. The lines span the whole view
		// height, and the region clip trims them.
		float d = (float)mRegion.width()/mCount;
		for (float x = d ; x < mRegion.width(); x+=d) {
			path.moveTo(mRegion.left + x, 0);
			path.lineTo(mRegion.left + x, getHeight());
		}
		d = (float)mRegion.height()/mCount;
		for (float y = d; y < mRegion.height(); y+=d) {
			path.moveTo(0, mRegion.top + y);
			path.lineTo(getWidth(), mRegion.top + y);
		}
		canvas.drawPath(path, paint);
		
		
		paint.setColor(0xFFFFFFFF);
		paint.setStrokeWidth(2);
		if(mDrawBorder)
			canvas.drawRect(mRegion, paint);
	}
}
