/*
 * Shows the credits screen. The layout is inflated in onCreateView, then onViewCreated binds the
 * close button's click handler and bolds the titles. Closing pops the back stack to return to the
 * previous screen.
 */
package com.pellevan.inmage.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.pellevan.inmage.MyFragment;
import com.pellevan.inmage.MyTextView;
import com.pellevan.inmage.R;

public class CreditsFragment extends MyFragment {

  public static CreditsFragment newInstance() {
    CreditsFragment f = new CreditsFragment();
    return f;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_credits, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Binding must happen here, after inflation, so the close view exists when its listener is
    // attached.
    ButterKnife.bind(this, view);
    initUI(view);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
  }

  @OnClick(R.id.close)
  void onClickClose() {
    getActivity().getSupportFragmentManager().popBackStack();
  }

  /**
   * All four title views must be MyTextView in the layout, or the casts throw.
   */
  private void initUI(final View view) {
    ((MyTextView)view.findViewById(R.id.title)).setLetterSpacing(4);
    ((MyTextView)view.findViewById(R.id.title)).setBold(true);
    ((MyTextView)view.findViewById(R.id.title2)).setBold(true);
    ((MyTextView)view.findViewById(R.id.title3)).setBold(true);
  }
}
