package com.fenrivel.widget;

/**
 * Opening and closing of a CustomSpinner's dropdown.
 */
public interface OnSpinnerEventsListener {
	void onSpinnerOpened();

	void onSpinnerClosed();
}
