/*
 * Drives the settings, quality, credits and store pages of a launched MainActivity by clicking
 * views, then checks through SettingsHelper and EditFilterView that each choice was stored and is
 * read back. click idles the main looper after each click, so posted page changes finish before
 * the next view lookup. quality walks the quality page and returns the stored value.
 */
package com.pellevan.inmage;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.pellevan.inmage.camera.CameraFragment;
import com.pellevan.inmage.edit.EditFilterView;
import com.pellevan.inmage.settings.CreditsFragment;
import com.pellevan.inmage.settings.QualitySettingsFragment;
import com.pellevan.inmage.settings.SettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {
    MainActivity activity;

    @Before
    public void setUp() throws Exception {
        standin.Host.start();
        activity = MainActivityTest.launch();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    boolean checked(int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    /**
     * Must be called while the settings page is showing; it asserts that the quality page opens
     * and that closing it returns to settings.
     */
    int quality(int choice) {
        click(R.id.quality);
        assertTrue(MainActivityTest.page(activity) instanceof QualitySettingsFragment);
        click(choice);
        click(R.id.close);
        assertTrue(MainActivityTest.page(activity) instanceof SettingsFragment);
        return SettingsHelper.getOutputQuality(activity);
    }

    @Test
    public void settingsPageSavesWhatSettingsHelperReads() {
        // The defaults are silent mode off and grid lines on; each click below flips one switch.
        click(R.id.menu_settings);
        assertFalse(checked(R.id.silent_mode));
        assertTrue(checked(R.id.grid_line));
        click(R.id.silent_mode);
        click(R.id.camera_43);
        click(R.id.auto_focus);
        click(R.id.grid_line);
        click(R.id.autosave);
        assertTrue(SettingsHelper.getSilentMode(activity));
        assertTrue(SettingsHelper.use43CameraRatio(activity));
        assertTrue(SettingsHelper.useAutoFocus(activity));
        assertFalse(SettingsHelper.useGridLine(activity));
        assertTrue(SettingsHelper.getAutoSave(activity));

        // Low, medium and high store 70, 80 and 100.
        assertEquals(70, quality(R.id.jpeg_low));
        assertTrue(checked(R.id.silent_mode)); // shown again with the saved value
        assertFalse(checked(R.id.grid_line));
        assertEquals(80, quality(R.id.jpeg_medium));
        click(R.id.quality);
        // Reopening the quality page marks the stored choice as selected.
        assertTrue(activity.findViewById(R.id.jpeg_medium).isSelected());
        click(R.id.close);
        assertEquals(100, quality(R.id.jpeg_high));

        click(R.id.credits);
        assertTrue(MainActivityTest.page(activity) instanceof CreditsFragment);
        // The first close goes from credits back to settings, and the second goes from settings to
        // the camera page.
        click(R.id.close);
        click(R.id.close);
        assertTrue(MainActivityTest.page(activity) instanceof CameraFragment);
    }

    @Test
    public void packSwitchedInStoreChangesFilterList() {
        // The count is taken before the store change to show that swapping packs keeps the list
        // length.
        int count = ((EditFilterView) activity.findViewById(R.id.filter_list)).getAdapter().getCount();
        click(R.id.menu_store);
        ViewGroup packs = (ViewGroup) activity.findViewById(R.id.packs);
        View ct = packs.findViewWithTag("inmage_ct");
        View hs = packs.findViewWithTag("inmage_hs");
        // ct starts enabled and hs disabled; clicking both swaps them.
        assertTrue(((CompoundButton) ct).isChecked());
        assertFalse(((CompoundButton) hs).isChecked());
        ct.performClick();
        hs.performClick();
        click(R.id.close);

        EditFilterView list = (EditFilterView) activity.findViewById(R.id.filter_list);
        assertEquals(count, list.getAdapter().getCount());
        // "×", df 1-3, then hs in place of ct, as getFilterId resolves them
        assertEquals(R.drawable.lookup_hs_01, list.getCurrentFilterId(4));
        // The static lookup must agree with the list on the swapped pack.
        assertEquals(R.drawable.lookup_hs_01, EditFilterView.getFilterId(activity, 4));
    }
}
