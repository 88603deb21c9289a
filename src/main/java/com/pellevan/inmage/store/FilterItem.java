package com.pellevan.inmage.store;

import android.content.Context;

import com.pellevan.inmage.R;
import com.pellevan.inmage.SettingsHelper;

import java.util.ArrayList;

public class FilterItem {
    public String mName;
    public int mBitmapID;
    public boolean mPaid;

    public FilterItem(String name, int bitmapId) {
        mName = name;
        mBitmapID = bitmapId;
    }

    private static final String[] PACKS = {"df", "ct", "hs", "rc", "wt"};
    private static final int[][] LOOKUPS = {
            {R.drawable.lookup_1, R.drawable.lookup_2, R.drawable.lookup_3},
            {R.drawable.lookup_ct_01, R.drawable.lookup_ct_02, R.drawable.lookup_ct_03, R.drawable.lookup_ct_04},
            {R.drawable.lookup_hs_01, R.drawable.lookup_hs_02, R.drawable.lookup_hs_03, R.drawable.lookup_hs_04},
            {R.drawable.lookup_rc_01, R.drawable.lookup_rc_02, R.drawable.lookup_rc_03, R.drawable.lookup_rc_04},
            {R.drawable.lookup_wt_01, R.drawable.lookup_wt_02, R.drawable.lookup_wt_03, R.drawable.lookup_wt_04}
    };

    // The filters of the packs switched on, in EditFilterView.getFilterId's order.
    // edit (the edit screen's list): the "none" item first, so it lines up with the filter bar's "×" + list,
    // and after them the filters of the packs switched off, paid: they can be previewed by swiping but not saved.
    public static ArrayList<FilterItem> createFilterList(Context context, boolean edit) {
        ArrayList<FilterItem> list = new ArrayList<>();
        if (edit) {
            list.add(new FilterItem("×", R.drawable.empty));
        }
        for (int paid = 0; paid < (edit ? 2 : 1); paid++) {
            for (int p = 0; p < PACKS.length; p++) {
                if (SettingsHelper.getFilterState("inmage_" + PACKS[p], context) == (paid == 0)) {
                    for (int i = 0; i < LOOKUPS[p].length; i++) {
                        FilterItem item = new FilterItem(PACKS[p].toUpperCase() + (i + 1), LOOKUPS[p][i]);
                        item.mPaid = paid == 1;
                        list.add(item);
                    }
                }
            }
        }
        return list;
    }
}
