/*
 * Panel that drives an outside CropImageView. A strip of aspect ratios sets the crop box shape, OK
 * reports the chosen crop as fractions of the bitmap size, and Cancel reports the rectangle handed
 * in by setValue. setView must attach the crop view before setValue or any ratio change, since
 * both reach it through setCrop. Both buttons empty and hide the crop view before calling
 * onAccepted or onCanceled.
 */
package com.pellevan.inmage.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.isseiaoki.simplecropview.CropImageView;
import com.pellevan.inmage.MyTextView;
import com.pellevan.inmage.R;

public class ProcessCrop extends FrameLayout {
	public interface OnProcessPanelListener {
		void onCanceled();
		void onAccepted();
		void onCropValueChanged(RectF cropRect);
	}
	
	private OnProcessPanelListener mOnProcessPanelListener;
	private CropImageView mCropView;
	private int mCrop = 0;
	private int mOrgValue;
	/**
	 * Rectangle passed to setValue; Cancel sends it back unchanged, null included.
	 */
	private RectF mOrgRect;

	public ProcessCrop(Context context) {
		 super(context);
		 initUI(context);
	 }

	 public ProcessCrop(Context context, AttributeSet attrs) {
		 super(context, attrs);
		 initUI(context);
	 }
	 
	 public void setLabel(String label) {
		 ((MyTextView) findViewById(R.id.textView)).setText(label);
		 ((MyTextView) findViewById(R.id.textView)).setLetterSpacing(4);
	 }
	 
	 /**
	  * Records crop and cropRect for Cancel, moves the ratio strip to crop, and applies the
	  * matching ratio to the crop view.
	  */
	 public void setValue(int crop, RectF cropRect) {
		 mOrgValue = crop;
		 mOrgRect = cropRect;
		 ((EditCropView) findViewById(R.id.cropScrollView)).setCrop(crop);
		 setCrop(crop);
	 }
	 
	public int getValue() {
		return ((EditCropView) findViewById(R.id.cropScrollView)).getCrop();
	}

	public void setOnProcessPanelListener(OnProcessPanelListener listener) {
		 mOnProcessPanelListener = listener;
	}

	/**
	 * Shows the crop view with the bitmap on black and its handles hidden. It starts in free mode
	 * whatever ratio the strip holds, until setValue or a strip change applies one.
	 */
	public void setView(CropImageView cropView, Bitmap bitmap) {
		cropView.setVisibility(View.VISIBLE);
		cropView.setImageBitmap(bitmap);
		cropView.setBackgroundColor(0xFF000000);
		cropView.setHandleShowMode(CropImageView.ShowMode.NOT_SHOW);
		cropView.setHandleSizeInDp(16);
		mCropView = cropView;
		mCropView.setCropMode(CropImageView.CropMode.FREE);
	}
	
	/**
	 * Maps an EditCropView ratio constant to the crop view, each ratio given as width to height,
	 * so EDIT_CROP_4_5 gives a 4:5 box. A value matching no case leaves the current mode
	 * unchanged.
	 */
	private void setCrop(int value) {
		switch(value) {
			case EditCropView.EDIT_CROP_FREE:
				mCropView.setCropMode(CropImageView.CropMode.FREE);
				break;
			case EditCropView.EDIT_CROP_3_2:
				mCropView.setCustomRatio(3, 2);
				break;
			case EditCropView.EDIT_CROP_4_3:
				mCropView.setCustomRatio(4, 3);
				break;
			case EditCropView.EDIT_CROP_5_4:
				mCropView.setCustomRatio(5, 4);
				break;
			case EditCropView.EDIT_CROP_1_1:
				mCropView.setCustomRatio(1, 1);
				break;
			case EditCropView.EDIT_CROP_4_5:
				mCropView.setCustomRatio(4, 5);
				break;
			case EditCropView.EDIT_CROP_3_4:
				mCropView.setCustomRatio(3, 4);
				break;
			case EditCropView.EDIT_CROP_2_3:
				mCropView.setCustomRatio(2, 3);
				break;
		}
	}
	
	private void initUI(Context context) {
		 LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 inflater.inflate(R.layout.edit_crop, this);
		
		 findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Normalizes the crop rectangle by the bitmap size: a 4000x3000 bitmap cropped to
				// 1000,750,3000,2250 gives 0.25,0.25,0.75,0.75.
				int w = mCropView.getImageBitmap().getWidth();
				int h = mCropView.getImageBitmap().getHeight();
				RectF r = mCropView.getActualCropRect();
				RectF f = new RectF();
				f.left = r.left / w;
				f.top = r.top / h;
				f.right = r.right / w;
				f.bottom = r.bottom / h;
				
	    		if(mOnProcessPanelListener != null)
					mOnProcessPanelListener.onCropValueChanged(f);

				// The crop is measured before the image is swapped for the empty drawable, because
				// the bitmap size is read from the view.
				mCropView.setImageResource(R.drawable.empty);
	     		mCropView.setVisibility(View.GONE);
	     		
				if(mOnProcessPanelListener != null) {
					mOnProcessPanelListener.onAccepted();
				}
			}
         });
		 
		 findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				if(mOnProcessPanelListener != null)
  					mOnProcessPanelListener.onCropValueChanged(mOrgRect);
  				
  				mCropView.setImageResource(R.drawable.empty);
  				mCropView.setVisibility(View.GONE);
  				
  				((EditCropView) findViewById(R.id.cropScrollView)).setCrop(mOrgValue);

  				if(mOnProcessPanelListener != null) {
					mOnProcessPanelListener.onCanceled();
				}
  			}
  		 });
		 
		 ((EditCropView) findViewById(R.id.cropScrollView)).setOnCropChangeListener(new EditCropView.OnCropChangeListener() {
	        	public void onCropChanged(int value) {
	        		setCrop(value);
		        }
	       });
	 }
}
