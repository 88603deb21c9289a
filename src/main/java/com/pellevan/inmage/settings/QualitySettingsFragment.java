/*
 * Lets the user pick a low, medium or high JPEG output quality. The three options act as one
 * exclusive choice held in each view's selected state. initUI selects the option matching the
 * stored quality, and each toggle clears all three before selecting itself. Closing turns the
 * selection back into a number, saves it through SettingsHelper and pops the back stack.
 */
package com.pellevan.inmage.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pellevan.inmage.MyFragment;
import com.pellevan.inmage.R;
import com.pellevan.inmage.SettingsHelper;

public class QualitySettingsFragment extends MyFragment {

  public static QualitySettingsFragment newInstance() {
    QualitySettingsFragment f = new QualitySettingsFragment();
    return f;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_settings_quality, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    ButterKnife.bind(this, view);
    initUI(view);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @OnClick(R.id.close)
  void onClickClose() {
    // Maps low to 70 and medium to 80; anything else, including no selection, saves 100.
    int quality = 100;
    if (getView().findViewById(R.id.jpeg_low).isSelected()) {
      quality = 70;
    } else if (getView().findViewById(R.id.jpeg_medium).isSelected()) {
      quality = 80;
    }
    SettingsHelper.setOutputQuality(getContext(), quality);
    getActivity().getSupportFragmentManager().popBackStack();
  }

  /**
   * Deselects all three so that only the next setSelected(true) stays on.
   */
  private void clear() {
      getView().findViewById(R.id.jpeg_low).setSelected(false);
      getView().findViewById(R.id.jpeg_medium).setSelected(false);
      getView().findViewById(R.id.jpeg_high).setSelected(false);
  }

  @OnClick(R.id.jpeg_low)
  void onClickToggle1() {
    clear();
    getView().findViewById(R.id.jpeg_low).setSelected(true);
  }

  @OnClick(R.id.jpeg_medium)
  void onClickToggle2() {
    clear();
    getView().findViewById(R.id.jpeg_medium).setSelected(true);
  }

  @OnClick(R.id.jpeg_high)
  void onClickToggle3() {
    clear();
    getView().findViewById(R.id.jpeg_high).setSelected(true);
  }

  /**
   * Stored values are bucketed, so 75 shows as medium and is saved back as 80 on close. Anything
   * above 80 shows as high.
   */
  private void initUI(final View view) {
    int quality = SettingsHelper.getOutputQuality(getContext());
    if (quality <= 70) {
      view.findViewById(R.id.jpeg_low).setSelected(true);
    } else if (quality <= 80) {
      view.findViewById(R.id.jpeg_medium).setSelected(true);
    } else {
      view.findViewById(R.id.jpeg_high).setSelected(true);
    }
  }
}
