/*
 * Drives a straighten screen that combines a quarter-turn base rotation with a fine angle from a
 * RotateSlider. The result is shown by setting an image matrix on an external ImageView with a
 * GridView overlay. setValue records the starting angles as the originals. setView supplies the
 * views, the bitmap and an optional crop region, and defers the first updateRotation until layout
 * has given the view a size. updateRotation recomputes the fitted image rectangle and grid region
 * only after the base rotation changes or setView runs, then builds a matrix that fits, rotates
 * and zooms the bitmap so the tilted image still covers that rectangle. OK reports the current
 * angles and Cancel the originals; both hide the external views.
 */
package com.pellevan.inmage.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellevan.inmage.MyTextView;
import com.pellevan.inmage.R;
import com.pellevan.inmage.RotateSlider;

public class ProcessRotate extends FrameLayout 
{
	/**
	 * The rotate button keeps this at 0, 90, 180 or 270. updateRotation recognises only 90, 180
	 * and 270 and treats any other value like 0.
	 */
	private int mStraightenBaseRotation;
	/**
	 * Fine angle in degrees from the slider; it is applied last, about the view's center.
	 */
	private float mStraightenRotation = 0.0f;
	/**
	 * Original angles from setValue, which Cancel reports back.
	 */
	private int mOrgBaseRotation;
	private float mOrgRotation;
	private OnProcessPanelListener mOnProcessPanelListener;
	/**
	 * Copy of the view's image matrix taken on the first updateRotation; OK and Cancel put it back
	 * on the view before clearing the image.
	 */
	private Matrix mMatrix;
	private ImageView mStraightenView;
	private GridView mGridView;
	/**
	 * Where the whole image sits inside the view for the current base rotation. It is recomputed
	 * only while mRegionUpdated is false.
	 */
	private Rect mImageRect;
	/**
	 * False forces updateRotation to recompute mImageRect and the grid region.
	 */
	private boolean mRegionUpdated = false;
	private Bitmap mBitmap;
	/**
	 * Crop region as fractions of the unrotated image (0 to 1); null makes the grid cover the
	 * whole fitted image.
	 */
	private RectF mRegion;
	
	public ProcessRotate(Context context) 
	{
		super(context);

		mStraightenBaseRotation = 0;
		initUI(context);
	}

	public ProcessRotate(Context context, AttributeSet attrs ) 
	{
		super(context, attrs);

		mStraightenBaseRotation = 0;
		initUI(context);
	}
	
	public void setLabel(String label)
	{
		((MyTextView)findViewById(R.id.textView)).setText(label);
		((MyTextView)findViewById(R.id.textView)).setLetterSpacing(4.0f);
	}
	
	public void setValue(int straightenBaseRotation, float straightenRotation)
	{
		mStraightenBaseRotation = mOrgBaseRotation = straightenBaseRotation;
		mStraightenRotation = mOrgRotation = straightenRotation;
		((RotateSlider)findViewById(R.id.seekBar)).setValue(mStraightenRotation);
	}

	public int getStraightenBaseRotation()
	{
		return mStraightenBaseRotation;
	}
	
	public float getStraightenRotation()
	{
		return mStraightenRotation;
	}
	
	public void setOnProcessPanelListener(OnProcessPanelListener listener)
	{
		mOnProcessPanelListener = listener;
	}
	
	/**
	 * The layout listener removes itself, so updateRotation runs once here, after the view has a
	 * measured width and height.
	 */
	public void setView(ImageView straighten_view, GridView grid_view, Bitmap bitmap, RectF region)
	{
		mStraightenView = straighten_view;
		mGridView = grid_view;
		mStraightenView.setVisibility(View.VISIBLE);
		mStraightenView.setImageBitmap(bitmap);
		mBitmap = bitmap;
		straighten_view.setBackgroundColor(0xff000000);
		grid_view.setVisibility(View.VISIBLE);
		grid_view.setDrawBorder(true);
		mRegion = region;

		mRegionUpdated = false;
		updateText();

        ViewTreeObserver vto = mStraightenView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
	        {
	            @Override
	            public void onGlobalLayout() 
	            {
	            	mStraightenView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	            	updateRotation();
	            }
	        });
	}
	
	private void updateText()
	{
		// For example, 2.5 shows as "+2.5", -3 as "-3.0" and 0 as "0.0".
		String text = String.format("%.1f", mStraightenRotation);
		if (mStraightenRotation > 0) text = "+" + text;
		((TextView)findViewById(R.id.textValue)).setText(text);
	}
	
	private void initUI(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.edit_straighten, this);

		findViewById(R.id.ok).setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				if (mOnProcessPanelListener != null)
				{
					// The listener gets the final angles before the external views are reset and
					// before onAccepted.
					mOnProcessPanelListener.onRotateValueChanged(mStraightenBaseRotation, mStraightenRotation);
				}
				
				mStraightenView.setImageMatrix(mMatrix);
				mStraightenView.setImageResource(R.drawable.empty);
				mStraightenView.setVisibility(View.GONE);
				mGridView.setVisibility(View.GONE);
				
				if (mOnProcessPanelListener != null)
				{
					mOnProcessPanelListener.onAccepted();
				}
			}
		});

		findViewById(R.id.cancel).setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
				if (mOnProcessPanelListener != null)
				{
					// Cancel reports the original angles so the listener can revert the edit.
					mOnProcessPanelListener.onRotateValueChanged(mOrgBaseRotation, mOrgRotation);
				}
				
				mStraightenView.setImageMatrix(mMatrix);
				mStraightenView.setImageResource(R.drawable.empty);
				mStraightenView.setVisibility(View.GONE);
				mGridView.setVisibility(View.GONE);
				
				if (mOnProcessPanelListener != null)
				{
					mOnProcessPanelListener.onCanceled();
				}
			}
		});
		
		((RotateSlider)findViewById(R.id.seekBar)).setOnValueChangeListener(new RotateSlider.OnValueChangeListener()
		{
			@Override
			public void onValueChanged(float value) 
			{
				// Slider moves change only the fine angle; the grid region is kept because
				// mRegionUpdated stays true.
				mStraightenRotation = value;
				updateText();
				updateRotation();
			}
		});

		findViewById(R.id.button).setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				// For example, 270 + 90 = 360 and the modulo wraps it to 0. The region must be
				// recomputed because the width and height swap.
				mStraightenBaseRotation += 90;
				mStraightenBaseRotation %= 360;
				mRegionUpdated = false;
				updateRotation();
			}
		});
	}
	
	private void updateRotation()
	{
		int width, height;

		// A quarter turn swaps the bitmap's displayed width and height.
		if (mStraightenBaseRotation == 90 || mStraightenBaseRotation == 270)
		{
			width = mBitmap.getHeight();
			height = mBitmap.getWidth();
		}
		else
		{
			width = mBitmap.getWidth();
			height = mBitmap.getHeight();
		}

		if (!mRegionUpdated)
		{
			// update window for region
			int w, h;
			// Cross-multiplication compares aspect ratios without division. For a 400x300 bitmap
			// in an 800x800 view, 400*800 > 300*800, so the width binds: w=800, h=600, x=0, y=100,
			// and the rect runs from (0,100) to (799,699).
			if (width * mStraightenView.getHeight() > height * mStraightenView.getWidth())
			{
				w = mStraightenView.getWidth();
				h = w * height / width;
			}
			else
			{
				h = mStraightenView.getHeight();
				w = h * width / height;
			}

			int x = (mStraightenView.getWidth() - w) / 2;
			int y = (mStraightenView.getHeight() - h) / 2;
			mImageRect = new Rect(x, y, x + w - 1, y + h - 1);
			if (mRegion == null)
			{
				mGridView.setRegion(mImageRect);
			}
			else
			{
				RectF region = new RectF();

				// Rotates the fractional region into the turned frame. For 90°, left 0.1, top 0.2,
				// right 0.5, bottom 0.6 becomes left 0.4, right 0.8, top 0.1, bottom 0.5.
				if (mStraightenBaseRotation == 90)
				{
					region.left = 1.0f - mRegion.bottom;
					region.right = 1.0f - mRegion.top;
					region.top = mRegion.left;
					region.bottom = mRegion.right;
				}
				else if (mStraightenBaseRotation == 180)
				{
					region.left = 1.0f - mRegion.right;
					region.right = 1.0f - mRegion.left;
					region.top = 1.0f - mRegion.bottom;
					region.bottom = 1.0f - mRegion.top;
				}
				else if (mStraightenBaseRotation == 270)
				{
					region.left = mRegion.top;
					region.right = mRegion.bottom;
					region.top = 1.0f - mRegion.right;
					region.bottom = 1.0f - mRegion.left;
				}
				else
				{
					// At base 0 the stored region object itself is used.
					region = mRegion;
				}

				Rect rect = new Rect();
				// The fractions are scaled by the fitted rectangle's size and offset by its
				// position in the view.
				rect.left = (int)(region.left * mImageRect.width()) + x;
				rect.right = (int)(region.right * mImageRect.width()) + x;
				rect.top = (int)(region.top * mImageRect.height()) + y;
				rect.bottom = (int)(region.bottom * mImageRect.height()) + y;
				mGridView.setRegion(rect);
			}
			mRegionUpdated = true;
		}

		// rotate image
		// get zoom
		
		float iw = mImageRect.width();
		float ih = mImageRect.height();
		float x, a;
		
		// x is the shorter side and a is the angle between the diagonal and that side. The zoom is
		// half the diagonal divided by the shorter half-side projected at the tilted angle. For a
		// 100x100 rect, a=45°: at 0° the zoom is 70.71/70.71 = 1, and at 45° it is 70.71/50 ≈
		// 1.414.
		if (iw < ih)
		{
			x = iw;
			a = (float)Math.atan(ih / iw);
		}
		else
		{
			x = ih;
			a = (float)Math.atan(iw / ih);
		}
		
		// zoom needed so the rotated image still covers the whole rect
		float z = x / 2.0f / (float)Math.cos(a - Math.abs(Math.toRadians(mStraightenRotation)));
		z = (float)Math.sqrt(Math.pow(iw / 2.0, 2.0) + Math.pow(ih / 2.0, 2.0)) / z;

		// Only the first call's matrix is kept in mMatrix; later calls return the matrix set here.
		Matrix matrix = mStraightenView.getImageMatrix();
		
		if (mMatrix == null)
			mMatrix = new Matrix(matrix);

		Matrix straightenMatrix = new Matrix();

		int w, h;
		float scale;

		if (mStraightenBaseRotation == 90 || mStraightenBaseRotation == 270)
		{
			w = mBitmap.getHeight();
			h = mBitmap.getWidth();
		}
		else
		{
			w = mBitmap.getWidth();
			h = mBitmap.getHeight();
		}

		// Same fit-inside scale as the rect above, using the turned dimensions.
		scale =  Math.min((float)mStraightenView.getWidth() / w, (float)mStraightenView.getHeight() / h);

		// center bitmap on origin, fit to view, apply base rotation and move to view center
		straightenMatrix.postTranslate(-mBitmap.getWidth() / 2, -mBitmap.getHeight() / 2);
		straightenMatrix.postScale(scale, scale);
		straightenMatrix.postRotate(mStraightenBaseRotation, 0, 0);
		straightenMatrix.postTranslate(w / 2 + (mStraightenView.getWidth() - w) / 2, h / 2 + (mStraightenView.getHeight() - h) / 2);
		
		// Scaling by z and then translating by center*(1-z) keeps the view center fixed. For
		// example, in an 800-wide view with z=1.5, x 400 becomes 600 and then returns to 400.
		float tx = mStraightenView.getWidth() / 2 * (1 - z);
		float ty = mStraightenView.getHeight() / 2 * (1 - z);
		straightenMatrix.postScale(z, z);
		straightenMatrix.postTranslate(tx, ty);

		straightenMatrix.postRotate(mStraightenRotation, mStraightenView.getWidth() / 2, mStraightenView.getHeight() / 2);

		mStraightenView.setImageMatrix(straightenMatrix);
		// The ImageView honours setImageMatrix only in MATRIX scale type.
		mStraightenView.setScaleType(ImageView.ScaleType.MATRIX);
	}

	
	public interface OnProcessPanelListener
	{
		void onAccepted();
		void onCanceled();
		/**
		 * iValue carries the base rotation and fValue the fine angle.
		 */
		void onRotateValueChanged(int iValue, float fValue);
	}
}
