/*
 * Horizontal strip of colour filters built from FilterItem entries, framed by a "×" entry at
 * position 0 and a "+" entry at the end. Selecting an ordinary entry moves the highlight and tells
 * the OnFilterListener the index and whether it was already current. Selecting "+" instead opens
 * the store page through the view's context, which must be a MainActivity, and leaves the
 * highlight where it was. The static getFilterId maps a filter index to its lookup drawable by
 * rebuilding, from the saved filter settings, a list with an empty slot at each end, without
 * needing a view instance.
 */
package com.pellevan.inmage.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.pellevan.common.HorizontalListView;
import com.pellevan.inmage.MainActivity;
import com.pellevan.inmage.MyTextView;
import com.pellevan.inmage.R;
import com.pellevan.inmage.SettingsHelper;
import com.pellevan.inmage.store.FilterItem;

import java.util.ArrayList;
import java.util.List;

public class EditFilterView extends HorizontalListView {
    public interface OnFilterListener {
        void onFilterChanged(int index, boolean clicked);
    }

    class FilterAdapter extends ArrayAdapter<FilterItem> {
        /**
         * Starts at 0 so the "×" entry is highlighted before any selection.
         */
        private int mCurrentIndex = 0;
        public FilterAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public FilterAdapter(Context context, int resource, List<FilterItem> items) {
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
                v = vi.inflate(R.layout.filter_item, parent, false);
            }

            {
                View tv = v.findViewById(R.id.select);
                // The marker is shown only on the current row; GONE collapses it on the other rows
                // so it takes no space there.
                tv.setVisibility(position == mCurrentIndex ? View.VISIBLE : View.GONE);
            }

            {
                MyTextView tv = (MyTextView) v.findViewById(R.id.text);
                tv.setText(getItem(position).mName);
                tv.setLetterSpacing(3);
            }

            return v;
        }
    }

    private OnFilterListener mOnFilterListener;

    public EditFilterView(Context context) {
        super(context, null);
        init();
    }

    public EditFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Sets the highlight first and then asks the list to select the same position.
     */
    public void setCurrent(int index) {
        ((FilterAdapter)getAdapter()).setCurrentIndex(index);
        super.setSelection(index);
    }

    public String getCurrentFilterLabel() {
        // Returns the name of the highlighted entry, which is "×" while index 0 is current.
        return ((FilterAdapter) getAdapter()).getItem(((FilterAdapter) getAdapter()).currentIndex()).mName;
    }

    public int getCurrentFilterId(int currentIndex) {
        // Takes an adapter position, and a position outside the list throws from the adapter's
        // backing list.
        return ((FilterAdapter) getAdapter()).getItem(currentIndex).mBitmapID;
    }

    public ArrayList<FilterItem> createFilterList() {
        // Inserting at 0 shifts every FilterItem one position to the right; both added entries use
        // the empty drawable.
        ArrayList<FilterItem> filterList = FilterItem.createFilterList(getContext(), false);
        filterList.add(0, new FilterItem("×", R.drawable.empty));
        filterList.add(new FilterItem("+", R.drawable.empty));

        return filterList;
    }

    public static int getFilterId(Context context, final int index) {
        // Slot 0 and the final slot hold the empty drawable, and the lookups sit between them in
        // settings order.
        ArrayList<Integer> filterList = new ArrayList<Integer>();
        filterList.add(R.drawable.empty);

        final boolean use_df = SettingsHelper.getFilterState("inmage_df", context);
        final boolean use_ct = SettingsHelper.getFilterState("inmage_ct", context);
        final boolean use_hs = SettingsHelper.getFilterState("inmage_hs", context);
        final boolean use_rc = SettingsHelper.getFilterState("inmage_rc", context);
        final boolean use_wt = SettingsHelper.getFilterState("inmage_wt", context);

        // Each enabled group adds its drawables in a fixed order, so indices depend on which
        // groups are on. Example: with only the "inmage_ct" and "inmage_wt" groups enabled, index
        // 1 is lookup_ct_01, index 5 is lookup_wt_01 and index 9 is the trailing empty slot.
        if (use_df) {
            filterList.add(R.drawable.lookup_1);
            filterList.add(R.drawable.lookup_2);
            filterList.add(R.drawable.lookup_3);
        }
        if (use_ct) {
            filterList.add(R.drawable.lookup_ct_01);
            filterList.add(R.drawable.lookup_ct_02);
            filterList.add(R.drawable.lookup_ct_03);
            filterList.add(R.drawable.lookup_ct_04);
        }
        if (use_hs) {
            filterList.add(R.drawable.lookup_hs_01);
            filterList.add(R.drawable.lookup_hs_02);
            filterList.add(R.drawable.lookup_hs_03);
            filterList.add(R.drawable.lookup_hs_04);
        }
        if (use_rc) {
            filterList.add(R.drawable.lookup_rc_01);
            filterList.add(R.drawable.lookup_rc_02);
            filterList.add(R.drawable.lookup_rc_03);
            filterList.add(R.drawable.lookup_rc_04);
        }

        if (use_wt) {
            filterList.add(R.drawable.lookup_wt_01);
            filterList.add(R.drawable.lookup_wt_02);
            filterList.add(R.drawable.lookup_wt_03);
            filterList.add(R.drawable.lookup_wt_04);
        }

        filterList.add(R.drawable.empty);
        // Negative or too-large indices fall back to slot 0, the empty drawable, so the result
        // always comes from the list.
        return index >= 0 && index < filterList.size() ? filterList.get(index) : filterList.get(0);
    }

    private void init() {
        final ArrayList<FilterItem> filterList = createFilterList();
        
        final FilterAdapter adapter = new FilterAdapter(getContext(), R.layout.filter_item, filterList);
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Clicks do nothing here; all handling happens in the selection callback.
            @Override
            public void onItemClick(AdapterView adapterView, View view, int i, long l) {
            }
        });
        setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                // the last item ("+") opens the store
                if (index == EditFilterView.this.getAdapter().getCount()-1) {
                    ((MainActivity) getContext()).showStorePage();
                } else {
                    // Only re-choosing an ordinary filter counts as the same; re-choosing "×" at 0
                    // always reports false. Example: with 2 current, selecting 2 gives true; with
                    // 0 current, selecting 0 gives false.
                    boolean same = ((FilterAdapter) getAdapter()).currentIndex() == index && index != 0 && index != EditFilterView.this.getAdapter().getCount() - 1;

                    ((FilterAdapter) getAdapter()).setCurrentIndex(index);
                    if (mOnFilterListener != null) {
                        mOnFilterListener.onFilterChanged(index, same);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        // Starts the list at the "×" entry, matching the adapter's initial index.
        setSelection(0);
    }

    public void setOnFilterListener(OnFilterListener l) {
        mOnFilterListener = l;
    }
}
