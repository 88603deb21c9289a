/*
 * Panel for choosing a color filter, with a scrolling color picker plus OK and Cancel buttons.
 * Picker changes are forwarded live through onValueChanged. setValue both sets the picker and
 * records the value that Cancel later restores.
 */
package com.pellevan.inmage.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.pellevan.inmage.MyTextView;
import com.pellevan.inmage.R;
import com.pellevan.inmage.camera.CameraColorView;

public class ProcessColor extends LinearLayout {
	public interface OnProcessPanelListener {
		void onCanceled();
		void onAccepted();
		void onValueChanged(float value);
	}
	
	private OnProcessPanelListener mOnProcessPanelListener;
	/**
	 * Value recorded by setValue and put back by Cancel; it stays 0 if setValue was never called.
	 */
	private int mOrgValue;

	public ProcessColor(Context context) {
		 super(context);
		 initUI(context);
	 }

	 public ProcessColor(Context context, AttributeSet attrs) {
		 super(context, attrs);
		 initUI(context);
	 }
	 
	 public void setLabel(String label) {
		 ((MyTextView) findViewById(R.id.textView)).setText(label);
		 ((MyTextView) findViewById(R.id.textView)).setLetterSpacing(4);
	 }
	 
	 public void setValue(int value) {
		 mOrgValue = value;
		 ((CameraColorView) findViewById(R.id.colorScrollView)).setColorFilter(value);
	 }
	 
	/**
	 * Reads the picker's current value, not the recorded original, so after the user moves the
	 * picker it already holds the new choice, even before OK.
	 */
	public int getValue() {
		return ((CameraColorView) findViewById(R.id.colorScrollView)).getColorFilter();
	}

	public void setOnProcessPanelListener(OnProcessPanelListener listener) {
		 mOnProcessPanelListener = listener;
	 }
	 
	 private void initUI(Context context) {
         LayoutInflater inflater =
                 (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         // Inflating into this panel makes the layout's ok, cancel and colorScrollView children of
         // this view, which every later findViewById here relies on.
         inflater.inflate(R.layout.edit_color, this);
         
         findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				if(mOnProcessPanelListener != null) {
 					mOnProcessPanelListener.onAccepted();
 				}
 			}
 		 });
         
         findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				((CameraColorView) findViewById(R.id.colorScrollView)).setColorFilter(mOrgValue);

  				// The restored value is sent before onCanceled, so the listener sees the original
  				// value again before it learns of the cancel.
  				if(mOnProcessPanelListener != null)
					mOnProcessPanelListener.onValueChanged(mOrgValue);

  				if(mOnProcessPanelListener != null) {
  					mOnProcessPanelListener.onCanceled();
  				}
  			}
  		 });
         
         ((CameraColorView) findViewById(R.id.colorScrollView)).setOnValueChangeListener(new CameraColorView.OnColorChangeListener() {
         	public void onColorChanged(int value) {
         		if(mOnProcessPanelListener != null)
     				mOnProcessPanelListener.onValueChanged(value);
         	}
       });
	 }
	 
}
