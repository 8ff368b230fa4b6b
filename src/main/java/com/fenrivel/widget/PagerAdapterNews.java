package com.fenrivel.widget;

import android.support.v4.view.PagerAdapter;

/**
 * Adapter base of ViewPagerNews; subclasses supply the pages.
 */
public abstract class PagerAdapterNews extends PagerAdapter {
}
