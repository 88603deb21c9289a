/*
 * Horizontal slider view that maps a touch's x position across its width to a value from -30 to
 * 30. It draws seven evenly spaced faint tick lines and a brighter line at the current value.
 * Down, move and up events each clamp the value, report it to the listener and redraw. setValue
 * only redraws and fires no callback.
 */
package com.pellevan.inmage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RotateSlider extends View {
	private int mNumberOfPoints;
	private float mMaximumValue;
	private float mMinimumValue;
	private float mValue;

	public void setOnValueChangeListener(OnValueChangeListener onValueChangeListener) {
		mOnValueChangeListener = onValueChangeListener;
	}

	public void setValue(float value) {
		mValue = value;
		invalidate();
	}

	private OnValueChangeListener mOnValueChangeListener;

	public RotateSlider(Context context) {
		super(context);
		initUI();
	}

	public RotateSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI();
	}

	public RotateSlider(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initUI();
	}

	private void initUI() {
		mNumberOfPoints = 7;
		mMinimumValue = -30.0f;
		mMaximumValue = 30.0f;
		mValue = 0.0f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			// Linear map from x to the range: with a width of 600 and x of 150, 150 / 600 * 60 -
			// 30 gives -15.
			mValue = (float)x / getWidth() * (mMaximumValue - mMinimumValue) + mMinimumValue;

			// Clamped because a drag may continue past either edge of the view.
			if (mValue < mMinimumValue) mValue = mMinimumValue;
			else if (mValue > mMaximumValue) mValue = mMaximumValue;

			if (mOnValueChangeListener != null) {
				mOnValueChangeListener.onValueChanged(mValue);
			}
			invalidate();
			return true;
		default:
			return false;
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(0x66ffffff);
		paint.setStyle(Paint.Style.STROKE);
		Path path = new Path();

		float paddingY = getHeight() * 0.3f;
		// getWidth() / mNumberOfPoints is int division before widening: a width of 100 gives 14,
		// putting ticks at 7, 21, ..., 91.
		float stepX = getWidth() / mNumberOfPoints;
		for (int i = 0; i < mNumberOfPoints; i++) {
			int x = (int)(i * stepX + stepX / 2.0f);

			path.moveTo(x, 0 + paddingY);
			path.lineTo(x, getHeight() - paddingY);
		}

		paint.setStrokeWidth(3.0f);
		canvas.drawPath(path, paint);

		paddingY = getHeight() * 0.1f;
		paint.setColor(0x99ffffff);

		// Inverse of the touch mapping: a value of -15 at a width of 600 draws the marker at x
		// 150.
		float w = (mValue-mMinimumValue) / (mMaximumValue-mMinimumValue) * getWidth();
		Path path2 = new Path();
		path2.moveTo(w, 0 + paddingY);
		path2.lineTo(w, getHeight() - paddingY);
		canvas.drawPath(path2, paint);
	}

	public interface OnValueChangeListener {
		public void onValueChanged(float value);
	}
}
