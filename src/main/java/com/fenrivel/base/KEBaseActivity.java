package com.fenrivel.base;

import android.app.Activity;

public abstract class KEBaseActivity extends Activity {
	
	/**
	 * Has no effect here; subclasses override it to release their bitmaps.
	 */
	public void recycle(){}
}
