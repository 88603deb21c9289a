/*
 * Base page whose two hooks return false, leaving back presses and key events to the activity.
 */
package com.pellevan.inmage;

import android.support.v4.app.Fragment;
import android.view.KeyEvent;

public class MyFragment extends Fragment {
	public boolean onBackPressed() {
		return false;
	}
	
	public boolean onDispatchKeyEvent(KeyEvent event) {
		return false;
	}
}
