/*
 * Checks, for every on/off combination of the five filter packs, that the camera's filter bar and
 * the edit screen's list from createFilterList give the same lookup at each index as
 * EditFilterView.getFilterId. The edit list must also hold all 20 lookups once, with exactly the
 * switched-off ones marked paid.
 */
package com.pellevan.inmage;

import static org.junit.Assert.*;

import com.pellevan.inmage.edit.EditFilterView;
import com.pellevan.inmage.store.FilterItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class FilterItemTest {
    static final String[] PACKS = {"inmage_df", "inmage_ct", "inmage_hs", "inmage_rc", "inmage_wt"};
    /**
     * Lookups per pack in PACKS order; 3 + 4 x 4 = 20, the edit list's length.
     */
    static final int[] SIZES = {3, 4, 4, 4, 4};

    @Before
    public void setUp() throws Exception {
        standin.Host.start();
    }

    @Test
    public void filterListsLineUpWithGetFilterIdAsPacksAreSwitched() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the start switches the free packs on: the camera's bar is "×", df 1-3, ct 1-4, "+"
        EditFilterView bar = (EditFilterView) activity.findViewById(R.id.filter_list);
        // Nine entries: "×", three df, four ct and "+"; index 4 is the first ct filter.
        assertEquals(9, bar.getAdapter().getCount());
        assertEquals(R.drawable.lookup_ct_01, bar.getCurrentFilterId(4));

        // Bit p of packs switches PACKS[p]; packs = 5 turns df and hs on, so on = 3 + 4 = 7 and
        // the bar has 9 entries.
        for (int packs = 0; packs < 32; packs++) {
            int on = 0;
            for (int p = 0; p < PACKS.length; p++) {
                SettingsHelper.setFilterState(PACKS[p], activity, (packs & (1 << p)) != 0);
                on += (packs & (1 << p)) != 0 ? SIZES[p] : 0;
            }
            // Built after the states are set, so it reads this combination.
            EditFilterView view = new EditFilterView(activity);
            ArrayList<FilterItem> edit = FilterItem.createFilterList(activity, true);
            assertEquals(on + 2, view.getAdapter().getCount());
            for (int i = 0; i < on + 2; i++) {
                assertEquals(EditFilterView.getFilterId(activity, i), view.getCurrentFilterId(i));
            }
            // the edit screen's list: "×" and the filters switched on, as the bar, then the others, paid
            assertEquals(20, edit.size());
            HashSet<Integer> ids = new HashSet<>();
            for (int i = 0; i < edit.size(); i++) {
                // Index 0 is "×" and indexes 1 to on are the switched-on filters; every entry past
                // those must be paid.
                if (i <= on) {
                    assertEquals(EditFilterView.getFilterId(activity, i), edit.get(i).mBitmapID);
                }
                assertEquals(i > on, edit.get(i).mPaid);
                ids.add(edit.get(i).mBitmapID);
            }
            assertEquals(20, ids.size());
        }
    }
}
