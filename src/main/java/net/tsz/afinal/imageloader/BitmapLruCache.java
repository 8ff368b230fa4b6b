package net.tsz.afinal.imageloader;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Entry sizes come from sizeOfBitmap in kilobytes, so maxSize is a kilobyte budget.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> {

	/**
	 * Whether evicted bitmaps are recycled.
	 */
	public boolean isRecycleWhenRemove = false;

	public BitmapLruCache(int maxSize) {
		super(maxSize);
	}

	@Override
	protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
		super.entryRemoved(evicted, key, oldValue, newValue);
		// Only evictions recycle, and only when the flag is set. Explicit removals and
		// replacements leave the old bitmap intact.
		if (evicted && oldValue != null) {
			if (isRecycleWhenRemove) {
				if (oldValue != null && !oldValue.isRecycled()) {
					// if the bitmap is referenced elsewhere, then this will delete the ability to draw
					oldValue.recycle();
				}
			}
		}
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		// The cache size will be measured in kilobytes rather than number of items.
		return BitmapDecodeTool.sizeOfBitmap(value, Bitmap.Config.ARGB_8888);
	}	
}
