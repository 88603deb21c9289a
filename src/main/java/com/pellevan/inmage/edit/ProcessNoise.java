/*
 * Shows a noise picker built around an EditNoiseView and passes its choices to a single
 * OnProcessPanelListener. setValue records the starting noise index and intensity. When the scroll
 * view reports a change, the index is forwarded through onValueChanged. When it reports the same
 * non-zero index, a ProcessValue child is opened in the adjustment container to tune intensity
 * from 0 to 1. Intensity changes in that child update mNoiseIntensity and also go out through
 * onValueChanged, so one callback carries both index and intensity values. mIntensityPanel records
 * whether the child is attached, which onBackPressed and closePanel rely on.
 */
package com.pellevan.inmage.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pellevan.inmage.MyTextView;
import com.pellevan.inmage.R;

public class ProcessNoise extends FrameLayout 
{
	/**
	 * Index passed to setValue; cancel puts the scroll view back to it and reports it as a float.
	 */
	private int mOrgValue;
	/**
	 * Seeds every intensity panel opened here and is what getIntensity returns; stays 1 until
	 * setValue supplies another value.
	 */
	private float mNoiseIntensity = 1;
	/**
	 * Non-null from the moment the intensity child is added until its slide-out animation ends.
	 */
	private ViewGroup mIntensityPanel;
	private OnProcessPanelListener mOnProcessPanelListener;
	
	public ProcessNoise(Context context) 
	{
		super(context);

		initUI(context);
	}

	public ProcessNoise(Context context, AttributeSet attrs ) 
	{
		super(context, attrs);

		initUI(context);
	}
	
	/**
	 * Returns true when the back press was used to close the intensity panel, and false when no
	 * panel is attached, leaving the caller to handle it.
	 */
	public boolean onBackPressed()
	{
        if (mIntensityPanel != null) 
        {
    		closePanel();
    		
    		return true;
        }

		return false;
	}
	
	public void setLabel(String label)
	{
		((MyTextView)findViewById(R.id.textView)).setText(label);
		((MyTextView)findViewById(R.id.textView)).setLetterSpacing(4.0f);
	}
	
	/**
	 * Only the index is pushed into the scroll view; the intensity is kept until the next
	 * intensity panel opens.
	 */
	public void setValue(int noise, float intensity)
	{
		mOrgValue = noise;
		mNoiseIntensity = intensity;
		((EditNoiseView)findViewById(R.id.noiseScrollView)).setNoise(noise);
	}
	
	/**
	 * Read live from the scroll view, so it reflects the current selection even before OK is
	 * pressed.
	 */
	public int getValue()
	{
		return ((EditNoiseView)findViewById(R.id.noiseScrollView)).getNoiseIndex();
	}
	
	public float getIntensity()
	{
		return mNoiseIntensity;
	}
	
	public void setOnProcessPanelListener(OnProcessPanelListener listener)
	{
		mOnProcessPanelListener = listener;
	}
	
	private void initUI(Context context)
	{
		// Inflating with this as root makes the layout's views children of the panel, which every
		// later findViewById lookup depends on.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.edit_noise, this);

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
				((EditNoiseView)findViewById(R.id.noiseScrollView)).setNoise(mOrgValue);
				// The view is reset before the listener is told, so the original index is reported
				// and only then is onCanceled called.
				if (mOnProcessPanelListener != null)
				{
					mOnProcessPanelListener.onValueChanged((float)mOrgValue);
				}

				if (mOnProcessPanelListener != null)
				{
					mOnProcessPanelListener.onCanceled();
				}
			}
		});

		((EditNoiseView)findViewById(R.id.noiseScrollView)).setOnValueChangeListener(new EditNoiseView.OnNoiseChangeListener() 
		{
			@Override
			public void onNoiseChanged(int index, boolean isSame) 
			{
				// For example, index 3 with isSame false reports 3.0; index 3 with isSame true
				// opens the intensity panel; index 0 is always reported, even when isSame is true.
				if (isSame && index != 0)
				{
					// open panel to adjust intensity
					openValuePanel(((EditNoiseView)findViewById(R.id.noiseScrollView)).getCurrentNoiseLabel());
				}
				else
				{
					// don't use intensity for Add Noise = "No Noise"
					if (mOnProcessPanelListener != null)
					{
						mOnProcessPanelListener.onValueChanged((float)index);
					}
				}
			}
		});
	}

	/**
	 * The child fills the adjustment container and slides in. The main layout is hidden only when
	 * the animation ends, so both are visible during the transition.
	 */
	private void openPanel(LinearLayout view)
	{
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        ((ViewGroup)findViewById(R.id.adjustment)).addView(view);
        findViewById(R.id.adjustment).setVisibility(VISIBLE);
		// Set before the animation starts, so a back press during the slide-in already closes the
		// panel.
		mIntensityPanel = view;

        int id = R.anim.edit_panel_in;
    	Animation anim = AnimationUtils.loadAnimation(getContext(), id);

    	findViewById(R.id.adjustment).startAnimation(anim);
    	anim.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) { }
				@Override public void onAnimationRepeat(Animation animation) { }
				@Override public void onAnimationEnd(Animation animation) {
					findViewById(R.id.layout).setVisibility(View.INVISIBLE);
				}
			});
	}
	
	/**
	 * A new ProcessValue is created each time, with range 0 to 1 and default 0, so its reset
	 * button sets the intensity to 0.
	 */
	private void openValuePanel(String noise_label)
	{
		final ProcessValue view = new ProcessValue(getContext());
		openPanel(view);
		view.setLabel(noise_label);
		view.setValue(mNoiseIntensity, 0f, 1f, 0f);
		view.setOnProcessPanelListener(new ProcessValue.OnProcessPanelListener() 
		{
			@Override
			public void onAccepted() 
			{
				// onValueChanged has already kept mNoiseIntensity in step; this takes the slider's
				// final value.
				mNoiseIntensity = view.getValue();
				closePanel();
			}

			@Override
			public void onCanceled() 
			{
				closePanel();
			}

			@Override
			public void onValueChanged(float value) 
			{
				// Intensity reaches the outer listener through the same callback that carries
				// noise indices.
				mNoiseIntensity = value;
				if (mOnProcessPanelListener != null)
				{
					mOnProcessPanelListener.onValueChanged(value);
				}
			}
		});
	}
	
	/**
	 * Does nothing when no child is attached. The main layout becomes visible at once, while
	 * removing the child, hiding the container and clearing the field wait for the end of the
	 * slide-out.
	 */
	private void closePanel()
	{
		if (mIntensityPanel != null)
		{
        	int id = R.anim.edit_panel_out;
        	Animation anim = AnimationUtils.loadAnimation(getContext(), id);

        	findViewById(R.id.adjustment).startAnimation(anim);
        	findViewById(R.id.layout).setVisibility(View.VISIBLE);
        	anim.setAnimationListener(new Animation.AnimationListener() {
				@Override public void onAnimationStart(Animation animation) { }
				@Override public void onAnimationRepeat(Animation animation) { }
				@Override public void onAnimationEnd(Animation animation) {
		            ((ViewGroup)findViewById(R.id.adjustment)).removeView(mIntensityPanel);
		            findViewById(R.id.adjustment).setVisibility(GONE);
					mIntensityPanel = null;
				}
			});
		}
	}
	
	/**
	 * Callbacks to the panel's owner: onValueChanged for live updates, then onAccepted or
	 * onCanceled from the buttons.
	 */
	public interface OnProcessPanelListener
	{
		void onAccepted();
		void onCanceled();
		void onValueChanged(float value);
	}
}
