/*
 * Empty abstract base extending the support-library FragmentActivity; it adds no members.
 */
package com.fenrivel.base;

import android.support.v4.app.FragmentActivity;

public abstract class KEBaseFragmentActivity extends FragmentActivity {
}
