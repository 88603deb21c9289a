/*
 * Horizontal strip of seven aspect-ratio choices that reports the chosen crop as one of the
 * EDIT_CROP_* constants. Items are listed in constant order, so list position p holds constant p+1
 * and position -1 stands for EDIT_CROP_FREE; setCrop, getCrop and the selection listener all rely
 * on this mapping. The adapter's current index drives the highlight, while mCropIndex remembers
 * the last selection so that picking the same item again switches the crop back to free. Only a
 * user selection notifies the OnCropChangeListener; setCrop updates silently.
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

public class EditCropView extends HorizontalListView {

    /**
     * Pairs a label and a crop constant with two icons: mNormalID is shown when the item is
     * current, mDisabledID otherwise.
     */
    class ListItem {
        String mName;
        int mID;
        int mNormalID;
        int mDisabledID;

        ListItem(String name, int id, int drawable, int disabled_drawable) {
            mName = name;
            mID = id;
            mNormalID = drawable;
            mDisabledID = disabled_drawable;
        }
    }

    class CropAdapter extends ArrayAdapter<ListItem> {
        /**
         * -1 means no item is highlighted, which getCrop reports as EDIT_CROP_FREE.
         */
        private int mCurrentIndex = -1;

        public CropAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public CropAdapter(Context context, int resource, List<ListItem> items) {
            super(context, resource, items);
        }

        int currentIndex() {
            return mCurrentIndex;
        }

        void setCurrentIndex(int value) {
            if (value != mCurrentIndex) {
                mCurrentIndex = value;
                // Redraws only on an actual change, so repeated calls with the same index do
                // nothing.
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given; only a null convertView inflates a new
            // layout.
            View v = convertView;

            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            if (v == null) {
                v = vi.inflate(R.layout.color_item, parent, false);
            }

            {
                TextView tv = (TextView) v.findViewById(R.id.textView);
                tv.setText(getItem(position).mName);
            }

            ((TextView)v.findViewById(R.id.textView)).setTextColor(getResources().getColor(position == mCurrentIndex ? R.color.item_selected : R.color.item_unselected));

            {
                ImageView iv = (ImageView) v.findViewById(R.id.image);
                iv.setImageResource(position == mCurrentIndex ? getItem(position).mNormalID : getItem(position).mDisabledID);
            }

            return v;
        }
    }

    public interface OnCropChangeListener {
        void onCropChanged(int crop);
    }

    private OnCropChangeListener mOnCropChangeListener;

    public EditCropView(Context context) {
        super(context, null);
        init();
    }

    public EditCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    ///////////////////
    public static final int EDIT_CROP_FREE = 0;

    /**
     * Values 1 to 7 match the order in which init adds the items, so setCrop turns a constant into
     * a list position by subtracting one.
     */
    public static final int EDIT_CROP_3_2 = 0x01;
    public static final int EDIT_CROP_4_3 = 0x02;
    public static final int EDIT_CROP_5_4 = 0x03;

    public static final int EDIT_CROP_1_1 = 0x04;

    public static final int EDIT_CROP_4_5 = 0x05;
    public static final int EDIT_CROP_3_4 = 0x06;
    public static final int EDIT_CROP_2_3 = 0x07;

    /**
     * Overwritten with -1 in init before any selection can happen.
     */
    private int mCropIndex = 3;

    ///////////////////
    private void init() {
        ArrayList<ListItem> items = new ArrayList<>();

        items.add(new ListItem("3:2", EDIT_CROP_3_2, R.drawable.crop_3_2,  R.drawable.crop_3_2_disabled));
        items.add(new ListItem("4:3", EDIT_CROP_4_3, R.drawable.crop_4_3,  R.drawable.crop_4_3_disabled));
        items.add(new ListItem("5:4", EDIT_CROP_5_4, R.drawable.crop_5_4,  R.drawable.crop_5_4_disabled));
        items.add(new ListItem("1:1", EDIT_CROP_1_1, R.drawable.crop_1_1,  R.drawable.crop_1_1_disabled));
        items.add(new ListItem("4:5", EDIT_CROP_4_5, R.drawable.crop_4_5,  R.drawable.crop_4_5_disabled));
        items.add(new ListItem("3:4", EDIT_CROP_3_4, R.drawable.crop_3_4,  R.drawable.crop_3_4_disabled));
        items.add(new ListItem("2:3", EDIT_CROP_2_3, R.drawable.crop_2_3,  R.drawable.crop_2_3_disabled));

        // Starts with no remembered selection, matching the adapter's initial -1.
        mCropIndex = -1;
        final CropAdapter adapter = new CropAdapter(getContext(), R.layout.color_item, items);
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int i, long l) {
                // A click only moves the highlight; the crop change and the listener call come
                // from the selection callback.
                adapter.setCurrentIndex(i);
            }
        });
        setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // selecting the current item again deselects it
                if (mCropIndex == position) {
                    position = -1;
                }
                adapter.setCurrentIndex(position);

                mCropIndex = position;
                // Example: selecting position 3 yields EDIT_CROP_1_1 (4); selecting it again turns
                // position into -1 and reports EDIT_CROP_FREE.
                int new_crop = position == -1 ? EDIT_CROP_FREE : adapter.getItem(position).mID;
                if (mOnCropChangeListener != null) {
                    mOnCropChangeListener.onCropChanged(new_crop);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }

    public int getCrop() {
        final int index = ((CropAdapter)getAdapter()).currentIndex();
        // Reads the adapter's highlight rather than mCropIndex; with the 4:3 item current (index
        // 1) it returns EDIT_CROP_4_3 (2).
        return index < 0 ? EDIT_CROP_FREE : ((CropAdapter) getAdapter()).getItem(index).mID;
    }

    public void setCrop(int crop) {
        // Example: EDIT_CROP_5_4 (3) highlights index 2, and EDIT_CROP_FREE (0) gives -1 and
        // clears the highlight. The listener is not called, and a later selection of that same
        // item counts as a repeat and frees the crop.
        mCropIndex = crop - 1;
        ((CropAdapter)getAdapter()).setCurrentIndex(crop - 1);
    }

    public void setOnCropChangeListener(OnCropChangeListener l) {
        mOnCropChangeListener = l;
    }

    public String getCurrentCropLabel() {
        final int index = ((CropAdapter)getAdapter()).currentIndex();
        // An empty label is returned when no ratio is highlighted.
        return index < 0 ? "" : ((CropAdapter) getAdapter()).getItem(index).mName;
    }
}
