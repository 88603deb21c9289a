/*
 * Shows the app settings: five switches read from SettingsHelper and write back on each change,
 * and three buttons open quality settings, open credits or close the page. Quality replaces the
 * container with QualitySettingsFragment on the back stack, credits goes through MainActivity, and
 * close pops the activity's back stack.
 */
package com.pellevan.inmage.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.pellevan.inmage.MainActivity;
import com.pellevan.inmage.MyFragment;
import com.pellevan.inmage.R;
import com.pellevan.inmage.SettingsHelper;

public class SettingsFragment extends MyFragment {

  public static SettingsFragment newInstance() {
    SettingsFragment f = new SettingsFragment();
    return f;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_settings, container, false);
    // One listener serves every switch and picks the setting by the button's view id.
    CompoundButton.OnCheckedChangeListener onChecked = new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton button, boolean checked) {
        int id = button.getId();
        if (id == R.id.silent_mode) {
          SettingsHelper.setSilentMode(getContext(), checked);
        } else if (id == R.id.camera_43) {
          SettingsHelper.set43CameraRatio(getContext(), checked);
        } else if (id == R.id.auto_focus) {
          SettingsHelper.setAutoFocus(getContext(), checked);
        } else if (id == R.id.grid_line) {
          SettingsHelper.setUseGridLine(getContext(), checked);
        } else {
          // Any id not matched above writes autosave, so a new switch needs its own branch.
          SettingsHelper.setAutoSave(getContext(), checked);
        }
      }
    };
    initCheck(view, R.id.silent_mode, SettingsHelper.getSilentMode(getContext()), onChecked);
    initCheck(view, R.id.camera_43, SettingsHelper.use43CameraRatio(getContext()), onChecked);
    initCheck(view, R.id.auto_focus, SettingsHelper.useAutoFocus(getContext()), onChecked);
    initCheck(view, R.id.grid_line, SettingsHelper.useGridLine(getContext()), onChecked);
    initCheck(view, R.id.autosave, SettingsHelper.getAutoSave(getContext()), onChecked);

    View.OnClickListener onClick = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (v.getId() == R.id.quality) {
          getActivity().getSupportFragmentManager().beginTransaction()
              .replace(R.id.container, QualitySettingsFragment.newInstance())
              .addToBackStack("quality")
              .commit();
        } else if (v.getId() == R.id.credits) {
          ((MainActivity) getActivity()).showCreditsPage();
        } else {
          // Only close reaches this branch among the three buttons given this listener.
          getActivity().getSupportFragmentManager().popBackStack();
        }
      }
    };
    view.findViewById(R.id.quality).setOnClickListener(onClick);
    view.findViewById(R.id.credits).setOnClickListener(onClick);
    view.findViewById(R.id.close).setOnClickListener(onClick);
    return view;
  }

  /**
   * The stored value is set before the listener is attached, so filling in the screen writes
   * nothing back.
   */
  private static void initCheck(View view, int id, boolean value, CompoundButton.OnCheckedChangeListener listener) {
    CompoundButton button = (CompoundButton) view.findViewById(id);
    button.setChecked(value);
    button.setOnCheckedChangeListener(listener);
  }
}
