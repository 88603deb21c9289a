/*
 * Shows one check box per filter pack under R.id.packs, each reading and writing the pack's state
 * in SettingsHelper under the box's tag; changes are saved at once, and close pops the back stack.
 */
package com.pellevan.inmage.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.pellevan.inmage.MyFragment;
import com.pellevan.inmage.R;
import com.pellevan.inmage.SettingsHelper;

public class StoreFragment extends MyFragment {

    public static StoreFragment newInstance() {
        StoreFragment f = new StoreFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store, container, false);
        // each pack's check box carries the pack name as its tag
        ViewGroup packs = (ViewGroup) view.findViewById(R.id.packs);
        for (int i = 0; i < packs.getChildCount(); i++) {
            // Every child of packs must be a CompoundButton whose tag is a String, or the casts
            // throw.
            CompoundButton pack = (CompoundButton) packs.getChildAt(i);
            // Checked before the listener is attached, so setting the stored state does not write
            // it back.
            pack.setChecked(SettingsHelper.getFilterState((String) pack.getTag(), getContext()));
            pack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    SettingsHelper.setFilterState((String) button.getTag(), getContext(), checked);
                }
            });
        }
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        return view;
    }
}
