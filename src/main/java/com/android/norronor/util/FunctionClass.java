/*
 * Wraps a few calls on one Activity: short or long toasts, hiding the title bar, and keeping the
 * soft keyboard hidden.
 */
package com.android.norronor.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class FunctionClass {
	private Activity activity;
	
	public FunctionClass(Activity activ) {
		activity = activ;
	}
	public void ShowShortToast(String str) {
		Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
	}
	public void ShowLongToast(String str) {

		Toast.makeText(activity, str, Toast.LENGTH_LONG).show();

	}
	
	/**
	 * Hide title bar
	 * **/
	public void hideBar(){
		// Only works before the activity sets its content view, because Android throws afterwards.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
	
	public void hideSoftKeyboard(){
		// Sets the window's soft input mode, so the keyboard is not shown automatically.
		activity.getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.
			      SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
}
