/*
 * Horizontal strip of film-grain choices in which a list position is also the EDIT_NOISE_*
 * constant and the index into mNoiseId. The adapter's current index drives the highlight, and
 * mNoise remembers the last choice so the listener can be told whether the user picked the same
 * grain again. setNoise updates both silently, without calling the OnNoiseChangeListener.
 */
package com.pellevan.inmage.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellevan.common.HorizontalListView;
import com.pellevan.inmage.R;

import java.util.ArrayList;
import java.util.List;

public class EditNoiseView extends HorizontalListView {

    /**
     * Grain texture per noise constant: entry 0 is 0, meaning no grain drawable, and entries 1 to
     * 5 line up with EDIT_NOISE_D400 through EDIT_NOISE_TRIX and with the labels added in init.
     */
    static public int[] mNoiseId = {
        0,
        R.drawable.ilford_delta_400_grain,
        R.drawable.ilford_fp4_grain,
        R.drawable.ilford_hp5_grain,
        R.drawable.kodak_tmax_400_grain,
        R.drawable.kodak_trix_grain
    };

    ///////////////////
    public interface OnNoiseChangeListener {
        /**
         * noise is a list position equal to an EDIT_NOISE_* value; reselected is true when it
         * matches the previous choice.
         */
        void onNoiseChanged(int noise, boolean reselected);
    }

    private OnNoiseChangeListener mOnNoiseChangeListener;

    public EditNoiseView(Context context) {
        super(context, null);
        init();
    }

    public EditNoiseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    ///////////////////
    public static final int EDIT_NOISE_NONE = 0;

    public static final int EDIT_NOISE_D400 = 1;
    public static final int EDIT_NOISE_FP4 = 2;
    public static final int EDIT_NOISE_HP5 = 3;
    public static final int EDIT_NOISE_TMAX = 4;
    public static final int EDIT_NOISE_TRIX = 5;

    /**
     * Starts at EDIT_NOISE_NONE, matching the adapter's initial index 0.
     */
    private int mNoise = EDIT_NOISE_NONE;

    ///////////////////
    private void init() {
        ArrayList<String> noises = new ArrayList<>();

        // Label order must match the EDIT_NOISE_* values and mNoiseId, since a position stands for
        // all three.
        noises.add("NONE");
        noises.add("D-400");
        noises.add("FP4");
        noises.add("HP5");
        noises.add("T-MAX");
        noises.add("TRI-X");

        final NoiseAdapter adapter = new NoiseAdapter(getContext(), R.layout.color_item, noises);
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                // A click only moves the highlight; the state and the listener are updated by the
                // selection callback.
                adapter.setCurrentIndex(i);
            }
        });
        setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                adapter.setCurrentIndex(position);
                // Compared before mNoise is overwritten. Example: with mNoise at 3, selecting 3
                // reports (3, true) and selecting 1 reports (1, false); unlike the crop strip, a
                // repeat does not clear the choice.
                boolean same = mNoise == position;

                mNoise = position;
                if (mOnNoiseChangeListener != null) {
                    mOnNoiseChangeListener.onNoiseChanged(mNoise, same);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }

    public int getNoiseIndex() {
        return mNoise;
    }

    public void setNoise(int noise) {
        // Expects an EDIT_NOISE_* value, which becomes the highlighted position directly.
        mNoise = noise;
        ((NoiseAdapter)getAdapter()).setCurrentIndex(noise);
    }

    public void setOnValueChangeListener(OnNoiseChangeListener l) {
        mOnNoiseChangeListener = l;
    }

    public String getCurrentNoiseLabel() {
        // Returns the label at the highlighted position, e.g. "NONE" at 0.
        return ((NoiseAdapter) getAdapter()).getItem(((NoiseAdapter) getAdapter()).currentIndex());
    }

    ////////////////////////////////
    class NoiseAdapter extends ArrayAdapter<String> {
        /**
         * 0 highlights the "NONE" entry before any selection.
         */
        private int mCurrentIndex = 0;

        public NoiseAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public NoiseAdapter(Context context, int resource, List<String> items) {
            super(context, resource, items);
        }

        int currentIndex() {
            return mCurrentIndex;
        }

        void setCurrentIndex(int value) {
            if (value != mCurrentIndex) {
                mCurrentIndex = value;
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            if (v == null) {
                v = vi.inflate(R.layout.color_item, parent, false);
            }

            {
                TextView tv = (TextView) v.findViewById(R.id.textView);
                tv.setText(getItem(position));
            }

            ((TextView)v.findViewById(R.id.textView)).setTextColor(getResources().getColor(position == mCurrentIndex ? R.color.item_selected : R.color.item_unselected));

            // Row 0 has its own selected icon for no grain; every other row shares one grain icon,
            // and all unselected rows show the same plain drawable.
            if (position == 0) {
                ImageView iv = (ImageView) v.findViewById(R.id.image);
                iv.setImageResource(position == mCurrentIndex ? R.drawable.color_none_selected : R.drawable.color);
            } else {
                ImageView iv = (ImageView) v.findViewById(R.id.image);
                iv.setImageResource(position == mCurrentIndex ? R.drawable.noise_selected : R.drawable.color);
            }

            return v;
        }
    }
}
