/*
 * Declares a single no-argument callback, onViewCreated, for implementers to receive.
 */
package com.fenrivel.fragment;

public abstract interface FragmentViewCreatedListener {
	public abstract void onViewCreated();
}
