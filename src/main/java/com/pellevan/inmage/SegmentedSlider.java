/*
 * Draws a row of evenly spaced dots, with the selected one larger and white, and maps the selected
 * dot index linearly onto the float range from mMinimumValue to mMaximumValue. A touch picks a dot
 * by its horizontal slot and calls the listener only when the index changes. setValue and value()
 * convert between range and index with the same formula, so both depend on the current min, max
 * and point count.
 */
package com.pellevan.inmage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class SegmentedSlider extends View {
	public interface OnValueChangeListener {
		void onValueChanged(float value);
	}
	
	private OnValueChangeListener mOnValueChangeListener = null;
	private float mMinimumValue;
	private float mMaximumValue;
	private int mNumberOfPoints;
	private float mCircleRadius;
	private float mSelectionRadius;
	/**
	 * Selected dot, kept between 0 and mNumberOfPoints-1 by touch handling; value() is derived
	 * from it alone.
	 */
	private int mCurrentIndex;

	public SegmentedSlider(Context context) {
        super(context);
        initUI();
    }    
 
    public SegmentedSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
    }
    
    public SegmentedSlider(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initUI();
    }
    
    public void setOnValueChangeListener(OnValueChangeListener listener) {
    	mOnValueChangeListener = listener;
    }
    
    public void setMinMax(float min_value, float max_value) {
    	mMinimumValue = min_value;
    	mMaximumValue = max_value;
    	invalidate();
    }
    
    public void setValue(float value) {
    	// This is a linear mapping with no clamping and no listener call. With the defaults 0..1
    	// and 13 points, 0.5 gives 0.5*12/1 = 6.
    	float index = (value-mMinimumValue)*(mNumberOfPoints-1)/(mMaximumValue-mMinimumValue);
    	mCurrentIndex = Math.round(index);
    	invalidate();
    }
    
    public float value() {
    	return (float)mCurrentIndex/(float)(mNumberOfPoints-1)*(mMaximumValue-mMinimumValue)+mMinimumValue;
    }
    
    private void initUI() {
    	mMinimumValue = 0.0f;
    	mMaximumValue = 1.0f;
    	mNumberOfPoints = 13;
    	mCircleRadius = 2.0f;
    	mSelectionRadius = 10.0f;
    	mCurrentIndex = 0;
    }
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			int x = (int)event.getX();
			int y = (int)event.getY();
			int xinterval = getWidth()/mNumberOfPoints;
			// The width is split into mNumberOfPoints equal slots. With width 650, xinterval is
			// 50, so x = 120 gives index 2, and any x at or past 650 is clamped to 12.
			int newIndex = x/xinterval;
			if (newIndex <= 0) {
				newIndex = 0;
			} else if (newIndex >= mNumberOfPoints) {
				newIndex = mNumberOfPoints-1;
			}
			if (newIndex != mCurrentIndex) {
				mCurrentIndex = newIndex;
				invalidate();
				if (mOnValueChangeListener != null) mOnValueChangeListener.onValueChanged(value());
			}
			Log.d("Hypocam", " "+x+" "+y);
	        // Returning true for down, move and up keeps the rest of the gesture coming to this
	        // view; other actions return false.
	        return true;
		}
        
        return false;
	}

	
	@Override
	public void onDraw(Canvas canvas) {
		float w = getWidth()-mSelectionRadius;
		float xinterval = w/mNumberOfPoints;
		for (int i=0; i<mNumberOfPoints; i++) {
			float radius1 = mCircleRadius*2.0f+1;
			if (i==mCurrentIndex) radius1 = mSelectionRadius*2.0f+1; 
			Paint paint1 = new Paint();
			if (i==mCurrentIndex) paint1.setColor(Color.WHITE);
			else paint1.setColor(Color.GRAY);
			paint1.setStyle(Paint.Style.FILL);
			// The y expression reduces to getHeight()/2, so every dot is vertically centred. x
			// centres each dot in its slot of (width minus mSelectionRadius), shifted right by
			// half that radius.
			canvas.drawCircle(i*xinterval+xinterval/2.0f+mSelectionRadius/2.0f, radius1/2.0f + (getHeight()-radius1)/2.0f, radius1, paint1);
		}
	}
}
