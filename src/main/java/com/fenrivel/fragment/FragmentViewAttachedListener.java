/*
 * Declares a single no-argument callback, onViewAttached, for implementers to receive.
 */
package com.fenrivel.fragment;

public abstract interface FragmentViewAttachedListener {
	public abstract void onViewAttached();
}
