package com.fenrivel.widget.mydatetimepicker;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Unlike WheelAdapter, this supplies item views rather than text. convertView lets a view be
 * reused.
 */
public interface WheelViewAdapter {
    // Count of a wheel items
    public int getItemsCount();
    
    // wheel view
    public View getItem(int index, View convertView, ViewGroup parent);
    
    public View getEmptyItem(View convertView, ViewGroup parent);
    
    // Uses this method to notify when data changes
    public void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * Pair each registration with an unregistration so observers are not left attached.
     */
    public void unregisterDataSetObserver(DataSetObserver observer);

}
