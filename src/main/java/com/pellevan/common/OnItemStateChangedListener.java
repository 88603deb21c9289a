/*
 * Callback interface for reporting that an adapter item at a position became checked or unchecked.
 */
package com.pellevan.common;

import android.view.View;
import android.widget.AdapterView;

public interface OnItemStateChangedListener {
    public void OnItemStateChanged(AdapterView <?> parent, View view, 
            int location, boolean checked);
}
