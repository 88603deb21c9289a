/*
 * ViewGroup that takes the whole space its parent offers, sizes every child to the largest mX:mY
 * rectangle fitting in it, and centers each child. onMeasure stores that rectangle in mChildWidth
 * and mChildHeight, which onLayout reuses, and setRatio triggers a new measure through
 * requestLayout. Children carry MarginLayoutParams, whose margins shrink the child inside the
 * centered box.
 */
package com.pellevan.inmage.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class PreviewLayout extends ViewGroup {

	/**
	 * Default ratio is 3 wide to 4 high.
	 */
	private int mX = 3;
	private int mY = 4;
	private int mChildWidth;
	private int mChildHeight;

	public PreviewLayout(Context context) {
		super(context);
	}

	public PreviewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * y must be nonzero, and x too whenever the width limits the fit, since both are divisors in
	 * onMeasure.
	 */
	public void setRatio(int x, int y) {
		mX = x;
		mY = y;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int mw = MeasureSpec.getMode(widthMeasureSpec);
		final int mh = MeasureSpec.getMode(heightMeasureSpec);
		final int sw = MeasureSpec.getSize(widthMeasureSpec);
		final int sh = MeasureSpec.getSize(heightMeasureSpec);

		final int pw = getPaddingLeft() + getPaddingRight();
		final int ph = getPaddingTop() + getPaddingBottom();

		final int childWidthSize;
		final int childHeightSize;

		// At least one axis needs a real size to fit a ratio into.
		if (mw == MeasureSpec.UNSPECIFIED && mh == MeasureSpec.UNSPECIFIED) {
			throw new IllegalArgumentException("Layout must be constrained on at least one axis");
		}
		if (mw == MeasureSpec.UNSPECIFIED) 
			childWidthSize = childHeightSize = sh - ph;
		else if (mh == MeasureSpec.UNSPECIFIED) 
			childWidthSize = childHeightSize = sw - pw;
		else if ((sw - pw) < (sh - ph))  
			childWidthSize = childHeightSize = sw - pw;
		else 
			childWidthSize = childHeightSize = sh - ph;

		setMeasuredDimension(resolveSize(sw, widthMeasureSpec), resolveSize(sh, heightMeasureSpec));

		// Fit the mX:mY ratio inside the available size
		int w = mX * sh / mY;
		// e.g. 3:4 in 1080x1920 gives w = 1440, too wide, so the child is 1080 by 1440; in
		// 1440x1080 it gives 810 by 1080. Integer division rounds down.
		if (w > sw) {
			mChildWidth = sw;
			mChildHeight = mY * sw / mX;
		} else {
			mChildWidth = w;
			mChildHeight = sh;
		}
		int wspec = MeasureSpec.makeMeasureSpec(mChildWidth, MeasureSpec.EXACTLY);
		int hspec = MeasureSpec.makeMeasureSpec(mChildHeight, MeasureSpec.EXACTLY);

		// Every child, including GONE ones, gets the same exact size.
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			v.measure(wspec, hspec);
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Keeps the MarginLayoutParams cast in onLayout valid: children added with other params
		// have them converted by generateLayoutParams.
		return p instanceof MarginLayoutParams;
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
            	
                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();
                final MarginLayoutParams lps = (MarginLayoutParams) child.getLayoutParams();
                
                // center the child
                int x = (right - left - mChildWidth) / 2;
                int y = (bottom - top - mChildHeight) / 2;	
                // The box is centered in this view and margins inset the child within it; e.g. a
                // 1080x1440 box in a 1080x1920 view starts at y 240.
                child.layout(lps.leftMargin + x, lps.topMargin +  y, x + mChildWidth - lps.rightMargin, y + mChildHeight - lps.bottomMargin);
            }
        }
    }
}
