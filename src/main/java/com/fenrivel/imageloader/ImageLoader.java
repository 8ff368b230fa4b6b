package com.fenrivel.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.fenrivel.util.MD5;

import net.tsz.afinal.imageloader.BigImageLoader;
import net.tsz.afinal.imageloader.BitmapDecodeTool;
import net.tsz.afinal.imageloader.BitmapLruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载器. Local absolute paths are decoded as BigImageLoader does; http(s) urls are downloaded
 * into a file cache under the context's cache dir (named by the url's MD5) and decoded no larger
 * than the screen. Bitmaps are kept in a BitmapLruCache and set on the view, on the main thread,
 * only while its tag still equals the url. Until then, and on failure, the default image shows.
 */
public class ImageLoader extends BigImageLoader {

	/**
	 * One pool of three loading threads for all loaders, so an activity's loader leaves no threads
	 * behind.
	 */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);

	private Context mContext;
	private int mDefaultResId = 0;
	private BitmapLruCache mCache;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Map<ImageView, String> mTasks = new LinkedHashMap<ImageView, String>();

	public ImageLoader() {
		super();
		executorService = sExecutor;
		// kilobytes, as BitmapLruCache measures them
		mCache = new BitmapLruCache((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
	}

	public void setContext(Context context) {
		mContext = context;
	}

	public void setDefaultResId(int resId) {
		mDefaultResId = resId;
	}

	public void setRecycleWhenRemove(boolean recycleWhenRemove) {
		mCache.isRecycleWhenRemove = recycleWhenRemove;
	}

	/**
	 * Queues the view; a later task for the same view replaces this one. Nothing loads before doTask.
	 */
	@Override
	public void addTask(String url, ImageView img) {
		synchronized (mTasks) {
			mTasks.put(img, url);
		}
	}

	@Override
	public void doTask() {
		synchronized (mTasks) {
			for (Map.Entry<ImageView, String> task : mTasks.entrySet()) {
				loadImage(task.getValue(), task.getKey());
			}
			mTasks.clear();
		}
	}

	private void loadImage(final String url, final ImageView img) {
		Bitmap bitmap = (url == null) ? null : mCache.get(url);
		// A view may have recycled the cached bitmap (BitmapRecycleUtil); it is then loaded again.
		if (bitmap != null && !bitmap.isRecycled()) {
			img.setImageBitmap(bitmap);
			return;
		}
		if (mDefaultResId != 0) {
			img.setImageResource(mDefaultResId);
		}
		if (url == null || url.length() == 0) {
			return;
		}
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Bitmap loaded = null;
				try {
					loaded = getBitmap(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (loaded == null) {
					return;
				}
				mCache.put(url, loaded);
				final Bitmap result = loaded;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(img.getTag()) && !result.isRecycled()) {
							img.setImageBitmap(result);
						}
					}
				});
			}
		});
	}

	@Override
	protected Bitmap getBitmap(String url) {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			File file;
			try {
				file = download(url);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			if (file == null) {
				return null;
			}
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			return BitmapDecodeTool.decodeBitmap(file.getAbsolutePath(), dm.widthPixels,
					dm.heightPixels, 4, Bitmap.Config.ARGB_8888, false);
		}
		return super.getBitmap(url);
	}

	/**
	 * Returns the cached file of the url, downloading it first when missing; null if the server
	 * does not answer 200. The body goes to a temporary file that is then renamed, so a cached file
	 * is always complete.
	 */
	private File download(String url) throws IOException {
		File dir = new File(mContext.getCacheDir(), "images");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, MD5.encryptStrByMD5(url));
		if (file.exists() && file.length() > 0) {
			return file;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			File temp = File.createTempFile("img", ".tmp", dir);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			boolean complete = false;
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				complete = true;
			} finally {
				out.close();
				in.close();
				if (!complete) {
					temp.delete();
				}
			}
			if (!temp.renameTo(file)) {
				temp.delete();
			}
		} finally {
			conn.disconnect();
		}
		return file.exists() ? file : null;
	}
}
