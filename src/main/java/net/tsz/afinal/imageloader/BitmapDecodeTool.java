package net.tsz.afinal.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Debug;

import java.io.File;

/**
 * Tool for decoding bitmaps.
 */
public class BitmapDecodeTool {

	/**
	 * Checks if loading a bitmap of this size is likely to throw out-of-memory errors.
	 *
	 * @param width Width of bitmap in pixels
	 * @param height Height of bitmap in pixels
	 * @param config Preferred {@link Bitmap.Config} of bitmap
	 * @return Decision
	 */
	public static boolean CheckBitmapFitsInMemory(long width, long height, Bitmap.Config config) {
		return (GetBitmapSize(width, height, config) < FreeMemory());
	}

	/**
	 * Gets the amount of free memory available for allocation.
	 *
	 * @return Free memory in bytes
	 */
	public static long FreeMemory() {
		long max = Runtime.getRuntime().maxMemory();
		// Approximation: native heap usage is subtracted from the Java heap limit.
		long total = Debug.getNativeHeapAllocatedSize();
		return max - total;
	}

	/**
	 * Gets approximate bitmap size.
	 *
	 * @param width Width of bitmap in pixels
	 * @param height Height of bitmap in pixels
	 * @param config The {@link Bitmap.Config}
	 * @return Size in bytes
	 */
	public static long GetBitmapSize(long width, long height, Bitmap.Config config) {
		// Example: 1000 x 800 at ARGB_8888 is 800000 pixels times 4, or 3200000 bytes.
		long pixels = width * height;
		return pixels * getBytesxPixel(config);
	}

	/**
	 * Returns a sample size of at least 1, and exactly 1 when the image exceeds the request in
	 * neither dimension.
	 */
	private static int calculateOriginal(BitmapFactory.Options options, int reqWidth, int reqHeight, int byteSizePerPixel) {
		final int picHeight = options.outHeight;
		final int picWidth = options.outWidth;

		if (picHeight > reqHeight || picWidth > reqWidth) {

			int scaleRatio = 0;
			// Example: a 4000 x 3000 image requested at 800 x 600 gives round(3000 / 600) = 5.
			if (picWidth > picHeight) {
				scaleRatio = Math.round((float) picHeight / (float) reqHeight);
			} else {
				// then for portrait or square images
				scaleRatio = Math.round((float) picWidth / (float) reqWidth);
			}

			float totalPixels = picWidth * picHeight;

			// The cap counts bytes per pixel, so 800 x 600 x 4 allows 1920000 pixels. 12000000 /
			// 25 = 480000 fits, so the ratio stays 5.
			final float totalReqPixelsCap = reqWidth * reqHeight * byteSizePerPixel;
			// A ratio that rounded to 0 makes this quotient infinite, so the loop raises it to at
			// least 1 before the integer division below.
			while ((totalPixels / (scaleRatio * scaleRatio)) > totalReqPixelsCap) {
				scaleRatio++;
			}

			while (scaleRatio < Math.max(picWidth, picHeight) && !CheckBitmapFitsInMemory(picWidth / scaleRatio, picHeight / scaleRatio, options.inPreferredConfig)) {
				// keep rising by one until the bitmap fits in memory
				scaleRatio++;
			}

			return scaleRatio;

		}
		return 1;
	}

	/**
	 * Decode file into bitmap considering the width and height.
	 *
	 * @param filepath Path of object
	 * @param reqWidth Width to clip to
	 * @param reqHeight Height to clip to
	 * @return Bitmap
	 */
	public static Bitmap decodeBitmap(String filepath, int reqWidth, int reqHeight, int byteSizePerPixel, Bitmap.Config config, boolean forceClip) {
		//First we decode the bounds with justBounds on.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filepath, options);

		// Bounds below 1 mean the file could not be decoded. An existing file is deleted and null
		// returned, while a missing path falls through.
		if (options.outWidth < 1 || options.outHeight < 1) {
			// then the options is worthless

			File tempFile = new File(filepath);

			if (tempFile.exists()) {
				tempFile.delete();
				return null;
			}
		}

		// set our preferred config from args
		options.inPreferredConfig = config;

		// This must come after inPreferredConfig is set, because the memory check switches on that
		// config.
		options.inSampleSize = calculateOriginal(options, reqWidth, reqHeight, byteSizePerPixel);
		options.inJustDecodeBounds = false;

		Bitmap result = null;
		try {
			// Catching Error covers OutOfMemoryError. Up to two retries follow, each after
			// finalization and a 600 ms pause, with the sample size raised by one and the config
			// left to the decoder.
			result = BitmapFactory.decodeFile(filepath, options);
		} catch (Error e) {
			// then the bitmap is too large
			System.runFinalization();
			try {
				Thread.sleep(600);
				options.inSampleSize++;
				options.inJustDecodeBounds = false;
				options.inDither = true;
				// reduce config to something smaller
				options.inPreferredConfig = null;

				try {
					result = BitmapFactory.decodeFile(filepath, options);
				} catch (Error e2) {
					System.runFinalization();
					// bitmap is still too large
					Thread.sleep(600);
					options.inSampleSize++;
					options.inTempStorage = new byte[12 * 1024];
					options.inJustDecodeBounds = false;
					options.inDither = true;
					// reduce config to something smaller
					options.inPreferredConfig = null;

					try {
						result = BitmapFactory.decodeFile(filepath, options);
					} catch (Error e3) {
						System.runFinalization();
						result = null;
					}

				}

			} catch (InterruptedException e1) {
				// Interruption during the pause gives null.
				result = null;
			}

		}

		if (result == null) {
			return null;
		}

		if (forceClip == true) {
			int height = result.getHeight();
			int width = result.getWidth();

			float scaleW = (float) ((float) reqWidth / (float) width);
			float scaleH = (float) ((float) reqHeight / (float) height);

			Bitmap bit = null;
			try {

				if (scaleW >= 1.0f && scaleH >= 1.0f) {
					bit = result;

				} else if (scaleH >= 1.0f && scaleW < 1.0f) {
					// Example: a 500 x 1000 bitmap requested at 400 x 600 gives newWidth 333 and x
					// 84, a centered strip with the requested aspect ratio.
					int newWidth = (int) ((reqWidth * height) / (reqHeight));
					// save from center
					int x = (width / 2) - (newWidth / 2);
					bit = Bitmap.createBitmap(result, x, 0, newWidth, height);

				} else if (scaleW >= 1.0f && scaleH < 1.0f) {

					int newHeight = (int) ((reqHeight * width) / (reqWidth));
					// Crops from the top, keeping the requested aspect ratio.
					bit = Bitmap.createBitmap(result, 0, 0, width, newHeight);

				} else {
					// we scale by the largest changing criteria
					float scaler = scaleH;
					// Both factors are below 1, so taking the larger one shrinks the bitmap less.
					if (scaleW > scaleH) {
						scaler = scaleW;
					}
					Matrix matrix = new Matrix();
					matrix.postScale(scaler, scaler);
					bit = Bitmap.createBitmap(result, 0, 0, width, height, matrix, true);
				}

				if (result != null && result != bit && !result.isRecycled()) {
					result.recycle();
				}
				result = bit;
			} catch (Exception e) {

			}
		}

		return result;
	}

	/**
	 * Gets bytes per pixel using {@link Bitmap.Config}.
	 *
	 * @param config The {@link Bitmap.Config}
	 * @return Bytes per pixel
	 */
	public static int getBytesxPixel(Bitmap.Config config) {
		// Any other config counts as 1 byte. A null config throws NullPointerException at the
		// switch.
		switch (config) {
		case ALPHA_8:
			return 1;
		case ARGB_4444:
			return 2;
		case ARGB_8888:
			return 4;
		case RGB_565:
			return 2;
		}
		return 1;
	}

	/**
	 * Gets size in Kb of {@link Bitmap}.
	 *
	 * @param bitmap The bitmap to check.
	 * @return Size in kb
	 */
	public static int sizeOfBitmap(Bitmap bitmap, Bitmap.Config config) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			// Shifting right by 10 divides by 1024, giving kilobytes.
			return bitmap.getByteCount() >> 10;
		}
		return (bitmap.getRowBytes() * bitmap.getHeight()) >> 10;

	}

}
