package com.fenrivel.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.util.Map;

/**
 * 回收ImageView中的bitmap
 */
public class BitmapRecycleUtil {

	/**
	 * Each key is a view and its value the ids of the ImageViews inside it. For a list (AdapterView)
	 * the ids are looked up in every row shown.
	 */
	public static void recycle(Map<View, int[]> recycleViews) {
		if (recycleViews == null) {
			return;
		}
		for (Map.Entry<View, int[]> entry : recycleViews.entrySet()) {
			View view = entry.getKey();
			if (view instanceof AdapterView) {
				AdapterView<?> adapterView = (AdapterView<?>) view;
				for (int i = 0; i < adapterView.getChildCount(); i++) {
					recycleIds(adapterView.getChildAt(i), entry.getValue());
				}
			} else if (view != null) {
				recycleIds(view, entry.getValue());
			}
		}
	}

	private static void recycleIds(View parent, int[] ids) {
		for (int id : ids) {
			View view = parent.findViewById(id);
			if (view instanceof ImageView) {
				recycleImageView((ImageView) view);
			}
		}
	}

	/**
	 * The drawable is taken off the view first, so the view never draws the recycled bitmap.
	 */
	public static void recycleImageView(ImageView imageView) {
		if (imageView == null) {
			return;
		}
		Drawable drawable = imageView.getDrawable();
		imageView.setImageDrawable(null);
		if (drawable instanceof BitmapDrawable) {
			Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
}
