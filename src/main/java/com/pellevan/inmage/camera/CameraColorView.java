/*
 * Shows the six colour filter choices (none, red, green, blue, yellow, orange) as a horizontal
 * list and tracks which one is active. An inner adapter draws each row and highlights the row at
 * its current index with a different text colour and icon. Selecting a row moves that highlight,
 * stores the row position as the filter value and reports it to the registered listener. Tapping a
 * row only moves the highlight. Code can also set the filter directly, which updates the highlight
 * without telling the listener.
 */
package com.pellevan.inmage.camera;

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

public class CameraColorView extends HorizontalListView {

    /**
     * These values match the order of the names added in init, so a row position can be used
     * directly as the filter value (row 3 is "BLUE", which is COLOR_FILTER_BLUE).
     */
    public final static int COLOR_FILTER_NONE = 0;
    public final static int COLOR_FILTER_RED = 1;
    public final static int COLOR_FILTER_GREEN = 2;
    public final static int COLOR_FILTER_BLUE = 3;
    public final static int COLOR_FILTER_YELLOW = 4;
    public final static int COLOR_FILTER_ORANGE = 5;

    class ColorAdapter extends ArrayAdapter<String> {

        /**
         * Position of the highlighted row; it starts at 0, so the "NONE" entry is highlighted
         * until something else is chosen.
         */
        private  int mCurrentIndex = 0;

        public ColorAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public ColorAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
        }

        int currentIndex() {
            return mCurrentIndex;
        }

        void setCurrentIndex(int currentIndex) {
            // Redraws only when the index really changes, so repeated clicks or selections on the
            // same row do not refresh every row.
            if (currentIndex != mCurrentIndex) {
                mCurrentIndex = currentIndex;
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            View view = convertView;
            // Inflates a new row only when there is no recycled view; a reused view is fully
            // rewritten below, so no state from its last position remains.
            if (view == null) {
                view = mInflater.inflate(R.layout.color_item, parent, false);
            }
            ((TextView)view.findViewById(R.id.textView)).setText(getItem(position));
            ((TextView)view.findViewById(R.id.textView)).setTextColor(getResources().getColor(position == mCurrentIndex ? R.color.item_selected : R.color.item_unselected));
            // Row 0 is the "NONE" entry and gets its own highlighted icon; all other rows share
            // one highlighted icon, and every unhighlighted row uses the plain one.
            if (position == 0) {
                ((ImageView)view.findViewById(R.id.image)).setImageResource(position == mCurrentIndex ? R.drawable.color_none_selected : R.drawable.color);
            } else {
                ((ImageView)view.findViewById(R.id.image)).setImageResource(position == mCurrentIndex ? R.drawable.color_selected : R.drawable.color);
            }
            return view;
        }
    }

    public interface OnColorChangeListener {
        public void onColorChanged(int filter);
    }

    private int mColor = COLOR_FILTER_NONE;
    private OnColorChangeListener mOnColorChangeListener;

    public CameraColorView(Context context) {
        super(context, null);
        init();
    }

    public CameraColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        final ArrayList<String> list = new ArrayList<>();
        list.add("NONE");
        list.add("RED");
        list.add("GREEN");
        list.add("BLUE");
        list.add("YELLOW");
        list.add("ORANGE");
        final ColorAdapter adapter = new ColorAdapter(getContext(), R.layout.color_item, list);
        setAdapter(adapter);
        // A tap only moves the highlight; mColor and the listener are updated only through the
        // selection callback below.
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, final View view, int position, long id) {
                adapter.setCurrentIndex(position);
            }
        });

        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                adapter.setCurrentIndex(position);
                // The position is stored as-is because the list order matches the COLOR_FILTER
                // constants.
                mColor = position;
                if (mOnColorChangeListener != null) {
                    mOnColorChangeListener.onColorChanged(mColor);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    public int getColorFilter() {
        return mColor;
    }

    /**
     * Does not call the listener. It relies on init having installed a ColorAdapter. A value
     * outside 0 to 5 is stored, but no row shows as highlighted because no position matches it.
     */
    public void setColorFilter(int filter) {
        mColor = filter;
        ColorAdapter adapter = (ColorAdapter)getAdapter();
        adapter.setCurrentIndex(filter);
    }

    public void setOnValueChangeListener(OnColorChangeListener listener) {
        mOnColorChangeListener = listener;
    }


}
