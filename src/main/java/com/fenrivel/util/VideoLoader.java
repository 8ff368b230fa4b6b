/*
 * Caches a remote video in a local .3gp file named from MD5.encryptStrByMD5 of its URI, then gives
 * that file's path to a VideoView. proxyTask stores the URI and view, trims the cache, and then
 * either reuses an existing cached file or downloads it through HttpClientHelper. The optional
 * listener hears of completion or failure. deleteErrorProxy and the path helpers read mUri, so
 * proxyTask must run first. The cache is on external storage when it is available, otherwise in
 * the app's files directory.
 */
package com.fenrivel.util;

import android.content.Context;
import android.os.Environment;
import android.widget.VideoView;

import com.fenrivel.http.HttpClientHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 视频下载器
 * 
 */
public class VideoLoader {
	private VideoView mVideoView;
	private VideoLoaderStateListener mListener;
	private Context mContext;
	
	private String mUri;
	private File mFile;
	
	/**
	 * 10 * 1024 * 1024 = 10,485,760 bytes, the limit that checkVideoCache compares the summed .3gp
	 * sizes against.
	 */
	private static final long VIDEO_CACHE_SIZE_DEFAULT = 10 * 1024 * 1024;

	public VideoLoader(Context context) {
		mContext = context;
	}

	/**
	 * 执行代理服务
	 * 
	 * @param videoView
	 * @param uri
	 */
	public void proxyTask(VideoView videoView, String uri) {
		mUri = uri;
		mVideoView = videoView;
		// Trimming happens before the download, so the check sees the cache without the new file.
		// At most one file is removed per call.
		checkVideoCache();
		downloadFile();
	}

	/**
	 * 视频代理状态监听
	 * 
	 * @param listener
	 */
	public void setOnVideoLoaderStateListener(
			VideoLoaderStateListener listener) {
		mListener = listener;
	}

	/**
	 * 删除出错的代理文件
	 */
	public void deleteErrorProxy() {
		String path = getFilePath();
		File f = new File(path);
		if (f.exists()) {
			f.delete();
		}
	}

	/**
	 * 下载文件
	 */
	private void downloadFile() {
		final String path = getFilePath();
		final File f = new File(path);
		// An existing file at the path counts as a cache hit and skips the network. Calling
		// deleteErrorProxy first forces a fresh download.
		if (f.exists()) {
			if (mListener != null) {
				mListener.proxyComplete();
			}
			mFile = f;
			startVideo();
		} else {
			AjaxCallBack<File> ajaxCallBack = new AjaxCallBack<File>() {

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (mListener != null) {
						mListener.proxyError();
					}
				}

				@Override
				public void onSuccess(File f) {
					super.onSuccess(f);
					if (mListener != null) {
						mListener.proxyComplete();
					}
					// Here f is the downloaded file passed in by the callback, not the outer
					// local.
					mFile = f;
					startVideo();
				}

			};

			HttpClientHelper.download(mUri, path, ajaxCallBack);
		}
	}

	private String getFilePath() {
		// The same URI gives the same name each time, so repeated calls reuse one cache file.
		String name = MD5.encryptStrByMD5(mUri);
		String path = "";
		if (FenriVelCommon.sdCardIsAvailable()) {
			String videoDir = Environment.getExternalStorageDirectory().getPath() + "/FenriVel/video";
			if (!FenriVelCommon.dirsExits(videoDir)) {
				FenriVelCommon.createDir(videoDir);
			}
			
			path = Environment.getExternalStorageDirectory().getPath() + "/FenriVel/video/" + name + ".3gp";
		} else {
			// The internal fallback writes straight into the files directory, with no video
			// subfolder.
			path = mContext.getApplicationContext().getFilesDir()
					.getAbsolutePath()
					+ "/"
					+ name
					+ ".3gp";
		}
		return path;
	}

	/**
	 * 播放视频
	 */
	private void startVideo() {
		if (mFile == null) {
			return;
		}

		// This only sets the source. Starting playback is left to the caller.
		mVideoView.setVideoPath(mFile.getPath());
	}
	
	/**
	 * 检查视频缓存空间是否超过限制
	 */
	private void checkVideoCache() {
		String videoDir = "";
		if (FenriVelCommon.sdCardIsAvailable()) {
			videoDir = Environment.getExternalStorageDirectory().getPath() + "/FenriVel/video";
		} else {
			// On internal storage the whole files directory is scanned, but only .3gp files are
			// counted or deleted.
			videoDir = mContext.getApplicationContext().getFilesDir().getAbsolutePath();
		}
		
		if (videoDir == "") {
			return;
		}
		File dir = new File(videoDir);
		if (getFolderSize(dir) > VIDEO_CACHE_SIZE_DEFAULT) {
			clearCacheByFIFO(dir);
		}
	}
	
	private void clearCacheByFIFO(File file) {
		File[] files = file.listFiles();
		ArrayList<File> filelist = new ArrayList<File>();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile() && files[i].getName().endsWith(".3gp")) {
				filelist.add(files[i]);
			}
		}
		if (filelist.isEmpty()) {
			return;
		}
		// Ascending lastModified puts the oldest file at index 0, so only that one is deleted.
		Collections.sort(filelist, new FileComparator());
		filelist.get(0).delete();
	}

	/**
	 * Sums .3gp sizes recursively through subdirectories. Any exception ends the scan and returns
	 * the total so far.
	 */
	private long getFolderSize(File file) {
		long size = 0;
		try {
			File[] fileList = file.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				if (fileList[i].isDirectory()) {
					size = size + getFolderSize(fileList[i]);
				} else if (fileList[i].getName().endsWith(".3gp")) {
					size = size + fileList[i].length();
				}
			}
		} catch (Exception e) {
		}

		return size;
	}

	private class FileComparator implements Comparator<File> {
		@Override
		public int compare(File file1, File file2) {
			// Equal timestamps also return 1.
			if (file1.lastModified() < file2.lastModified()) {
				return -1;
			} else {
				return 1;
			}
		}
	}
}
