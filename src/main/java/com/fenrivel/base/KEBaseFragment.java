/*
 * Fragment base with an empty recycle() hook that subclasses may override.
 */
package com.fenrivel.base;

import android.support.v4.app.Fragment;

public abstract class KEBaseFragment extends Fragment {
	
	public void recycle(){}
}
