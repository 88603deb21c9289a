/*
 * Drives one labelled slider section inside a larger view: a SeekBar fixed to the range 0 to 100
 * is mapped linearly onto the float range from min to max. A text label shows the mapped value,
 * and a button resets the slider to the default value. Each user change and each reset reports the
 * section id and the mapped value to the listener. setValue moves the slider without notifying the
 * listener.
 */
package com.pellevan.inmage.camera;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pellevan.inmage.R;

public class CameraContrastView {

    public interface OnValueChangeListener {
        public void onValueChanged(int id, float value);
    }

    private int mValue = 0;
    private float mMinValue, mMaxValue, mDefaultValue;
    private OnValueChangeListener mOnValueChangeListener;
    private View mView;

    public CameraContrastView(View view, final int id, final float min_value, final float max_value, final float default_value) {
        mView = view.findViewById(id);
        mMinValue = min_value;
        mMaxValue = max_value;
        mDefaultValue = default_value;
        // Maps the default value to slider steps, truncating toward zero. For example, min -1, max
        // 1, default 0 gives (0 + 1) / 2 * 100 = 50; default 0.333 with range 0 to 1 gives 33.
        mValue = (int)((default_value - min_value) / (max_value - min_value) * 100);
        ((SeekBar)mView.findViewById(R.id.seekBar)).setMax(100);
        ((SeekBar)mView.findViewById(R.id.seekBar)).setProgress(mValue);
        updateText(mView);
        ((SeekBar)mView.findViewById(R.id.seekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                // mValue is always updated before any code calls setProgress, so progress set by
                // setValue or by the reset button matches mValue here and does not notify twice.
                // Only moves the user makes reach the listener through this path.
                if (value != mValue) {
                    mValue = value;
                    updateText(view);
                    if (mOnValueChangeListener != null) {
                        mOnValueChangeListener.onValueChanged(id, getValue());
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets mValue before moving the slider so the progress callback ignores the
                // change; the listener is then called exactly once below.
                mValue = (int)((mDefaultValue - min_value) / (max_value - min_value) * 100);
                ((SeekBar)mView.findViewById(R.id.seekBar)).setProgress(mValue);
                updateText(view);
                if (mOnValueChangeListener != null) {
                    mOnValueChangeListener.onValueChanged(id, getValue());
                }
            }
        });
    }

    public void setValue(float value) {
        mValue = (int)((value - mMinValue) / (mMaxValue - mMinValue) * 100);
        ((SeekBar)mView.findViewById(R.id.seekBar)).setProgress(mValue);
        updateText(mView);
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        mOnValueChangeListener = listener;
    }

    public View getView() {
        return mView;
    }

    public float getValue() {
        // Inverse of the mapping above; 50 steps in the range -1 to 1 gives 50 / 100 * 2 - 1 = 0,
        // so each step is one hundredth of the range.
        return (float)mValue / 100.0f * (mMaxValue - mMinValue) + mMinValue;
    }


    private void updateText(View section) {
        float value = getValue();
        String text = String.format("%.1f", value);
        // Only strictly positive values get a "+"; zero shows as "0.0", and negative values
        // already carry their own minus sign from the format.
        if (value > 0) {
            text = "+" + text;
        }
        ((TextView)mView.findViewById(R.id.textView)).setText(text);
    }

}
