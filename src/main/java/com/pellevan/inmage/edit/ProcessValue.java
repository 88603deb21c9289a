/*
 * A slider panel for one float value. setValue sets the range, the default and the starting value
 * that Cancel reports back. Real slider moves, the reset button and Cancel all report through
 * onValueChanged; the OK and Cancel buttons then send onAccepted or onCanceled. The text shows the
 * value with one decimal place and a plus sign when it is positive.
 */
package com.pellevan.inmage.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellevan.inmage.MyTextView;
import com.pellevan.inmage.R;
import com.pellevan.inmage.SegmentedSlider;

public class ProcessValue extends LinearLayout 
{
	/**
	 * Value from the last setValue; Cancel reports it back.
	 */
	private float mOrgValue;
	private float mValue;
	private float mMinValue, mMaxValue;
	/**
	 * Value the reset button returns to, for example 0 in the intensity panel that ProcessNoise
	 * opens.
	 */
	private float mDefaultValue;
	private OnProcessPanelListener mOnProcessPanelListener;

	public ProcessValue(Context context) 
	{
		super(context);

		mValue = 0;
		initUI(context);
	}

	public ProcessValue(Context context, AttributeSet attrs ) 
	{
		super(context, attrs);

		mValue = 0;
		initUI(context);
	}
	
	public void setLabel(String label)
	{
		((MyTextView)findViewById(R.id.textView)).setText(label);
		((MyTextView)findViewById(R.id.textView)).setLetterSpacing(4.0f);
	}
	
	/**
	 * Before this is called, mValue is 0 and the default and range fields are 0.
	 */
	public void setValue(float value, float min_value, float max_value, float default_value)
	{
		mOrgValue = value;
		mMinValue = min_value;
		mMaxValue = max_value;
		mDefaultValue = default_value;

		mValue = value;
		((SegmentedSlider)findViewById(R.id.seekBar)).setMinMax(min_value, max_value);
		((SegmentedSlider)findViewById(R.id.seekBar)).setValue(mValue);
		updateText();
	}
	
	public float getValue()
	{
		return mValue;
	}

	private void updateText()
	{
		float value = getValue();
		// For example, 0.5 shows as "+0.5" and 0 as "0.0".
		String text = String.format("%.1f", value);
		if (value > 0) text = "+" + text;
		((TextView)findViewById(R.id.textValue)).setText(text);
	}
	
	public void setOnProcessPanelListener(OnProcessPanelListener listener)
	{
		mOnProcessPanelListener = listener;
	}
	
	private void initUI(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.edit_value, this);

		findViewById(R.id.ok).setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View view) 
			{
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
				// The original value is reported before onCanceled, so the listener can apply it
				// before it handles the close.
				mValue = mOrgValue;
				if (mOnProcessPanelListener != null)
				{
					mOnProcessPanelListener.onValueChanged(getValue());
				}

				if (mOnProcessPanelListener != null)
				{
					mOnProcessPanelListener.onCanceled();
				}
			}
		});
		
		((SegmentedSlider)findViewById(R.id.seekBar)).setOnValueChangeListener(new SegmentedSlider.OnValueChangeListener()
		{
			@Override
			public void onValueChanged(float value) 
			{
				// Reports equal to the current value are dropped, so the listener hears only real
				// changes.
				if (value != mValue)
				{
					mValue = value;
					updateText();
					
					if (mOnProcessPanelListener != null)
					{
						mOnProcessPanelListener.onValueChanged(getValue());
					}
				}
			}
		});

		findViewById(R.id.button).setOnClickListener(new OnClickListener() 
		{
			public void onClick(View arg0) 
			{
				// Updates the slider and text, then reports, like a slider move, but without the
				// equality check.
				mValue = mDefaultValue;
				((SegmentedSlider)findViewById(R.id.seekBar)).setValue(mValue);
				updateText();

				if (mOnProcessPanelListener != null)
				{
					mOnProcessPanelListener.onValueChanged(getValue());
				}
			}
		});
	}
	
	public interface OnProcessPanelListener
	{
		void onAccepted();
		void onCanceled();
		/**
		 * Called with each new value; onAccepted and onCanceled come from the buttons.
		 */
		void onValueChanged(float value);
	}
}
