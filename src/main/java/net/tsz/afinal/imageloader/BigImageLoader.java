/*
 * Decodes local image files on a pool of three threads and delivers the bitmaps to ImageViews
 * through a Handler. Views are queued with addTask, keyed by their hash code. Each doTask call
 * starts at most one load, using the view's tag as the file path. The worker thread downsamples
 * the image, rotates it upright from its EXIF orientation, and posts the bitmap to a TaskHandler.
 * TaskHandler sets the bitmap only if the view's tag still matches that path.
 */
package net.tsz.afinal.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BigImageLoader {

	/**
	 * Thread pool for image loading
	 */
	protected ExecutorService executorService;

	/**
	 * Keyed by the view's hash code as a string, so adding the same view again replaces its entry;
	 * access is guarded by synchronizing on the map.
	 */
	private Map<String, ImageView> taskMap;

	public BigImageLoader() {
		this.executorService = Executors.newFixedThreadPool(3);
		taskMap = new HashMap<String, ImageView>();
	}

	private Bitmap decodeBitmap(String imgPath) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imgPath, opt);
		opt.inJustDecodeBounds = false;
		int maxWidth = 500;
		// Integer division: a 1200-pixel-wide image gives 2, and anything under 500 wide gives 0,
		// which BitmapFactory treats as 1.
		int scale = opt.outWidth / maxWidth;
		opt.inSampleSize = scale;
		Bitmap bmp = BitmapFactory.decodeFile(imgPath, opt);
		Matrix matrix = new Matrix();
		matrix.postRotate(getExifOrientation(imgPath));
		Bitmap loadedBitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
				bmp.getHeight(), matrix, true);
		return loadedBitmap;
	}

	protected Bitmap getBitmap(String url) {
		Bitmap bitmap = null;
		// Only paths starting with "/" are decoded; other values give null, and call() then sends
		// no message.
		if (url != null && url.startsWith("/")) {
			bitmap = decodeBitmap(url);
		}
		return bitmap;
	}

	public static int getExifOrientation(String filepath) {
		int degree = 0;
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(filepath);
		} catch (IOException ex) {
		}
		if (exif != null) {
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, -1);
			// The -1 default means the tag is absent; other values, such as flips, leave the
			// degree at 0.
			if (orientation != -1) {
				// We only recognize a subset of orientation tag values.
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;

				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;

				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				}

			}
		}
		return degree;
	}

	private void loadImage(String url, ImageView img) {
		// The Handler binds to the looper of the thread calling doTask, so handleMessage runs
		// there.
		Handler handler = new TaskHandler(url, img);
		executorService.submit(new TaskWithResult(handler, url));
	}

	public void addTask(String url, ImageView img) {
		synchronized (taskMap) {
			taskMap.put(Integer.toString(img.hashCode()), img);
		}
	}

	public void doTask() {
		synchronized (taskMap) {
			// loads and removes the first view with a usable tag; the map is only cleared when none is found
			for (ImageView img : taskMap.values()) {
				if (img != null && img.getTag() != null
						&& !img.getTag().equals("")) {
					// Removing inside the loop is only possible because the method returns right
					// after; continuing the iteration would throw ConcurrentModificationException.
					taskMap.remove(Integer.toString(img.hashCode()));
					loadImage((String) img.getTag(), img);
					return;
				}
			}
			taskMap.clear();

		}
	}

	private class TaskWithResult implements Callable<String> {
		private String url;
		private Handler handler;

		public TaskWithResult(Handler handler, String url) {
			this.url = url;
			this.handler = handler;
		}

		@Override
		public String call() throws Exception {
			Message message = new Message();
			message.obj = getBitmap(url);
			if (message.obj != null) {
				handler.sendMessage(message);
			}
			return url;
		}
	}

	static class TaskHandler extends Handler {
		ImageView img;
		String url;

		public TaskHandler(String url, ImageView img) {
			this.url = url;
			this.img = img;
		}

		@Override
		public void handleMessage(Message msg) {
			// The tag may have been changed to another path while loading, so a stale result is
			// dropped.
			if (img.getTag().equals(url) && msg.obj != null) {
				Bitmap bitmap = (Bitmap) msg.obj;
				img.setImageBitmap(bitmap);
			}
		}
	}

}
