/*
 * Posts one file plus text fields as multipart/form-data on a background thread. The shared
 * instance from getInstance holds a single listener. uploadFile starts a thread that runs
 * toUploadFile, which reports the file size, then the running byte count, then a result code
 * through that listener. Set the listener before calling uploadFile; every callback runs on the
 * upload thread, not the UI thread.
 */
package com.fenrivel.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 上传文件：以 multipart/form-data 方式 POST 一个文件和若干表单参数，在后台线程中进行，
 * 通过 OnUploadProcessListener 报告大小、进度和结果（1 成功，3 失败）。
 */
public class UploadUtil {

	public static final int UPLOAD_SUCCESS_CODE = 1;
	public static final int UPLOAD_REQUEST_FAILED_CODE = 3;

	private static final int TIMEOUT = 15000;
	private static UploadUtil uploadUtil;
	/**
	 * One listener for all uploads; setting it again replaces the earlier one.
	 */
	private OnUploadProcessListener onUploadProcessListener;

	private UploadUtil() {
	}

	public static synchronized UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener listener) {
		this.onUploadProcessListener = listener;
	}

	public void uploadFile(final File file, final String fileKey, final String requestURL, final Map<String, String> params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				toUploadFile(file, fileKey, requestURL, params);
			}
		}).start();
	}

	private void toUploadFile(File file, String fileKey, String requestURL, Map<String, String> params) {
		// A random UUID boundary is unlikely to appear inside the file or the field values.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		DataOutputStream out = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// The parts before and after the file are built first, so the body length is known and
			// the file is streamed with the same Content-Length as before instead of being buffered.
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			if (params != null) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					head.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
							+ "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
				}
			}
			// The file part header ends with a blank line, so the raw file bytes follow it
			// directly.
			head.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileKey + "\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			// The leading CRLF ends the file data; the trailing -- closes the whole body.
			byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");
			// Must be set before getOutputStream. For example, a 200-byte head, a 10000-byte file
			// and a 44-byte tail (a 36-character UUID plus 8 bytes) give 10244.
			conn.setFixedLengthStreamingMode(head.size() + file.length() + tail.length);
			out = new DataOutputStream(conn.getOutputStream());
			head.writeTo(out);
			if (onUploadProcessListener != null) {
				// The size is passed as an int, so it matches the running count sent to
				// onUploadProcess.
				onUploadProcessListener.initUpload((int) file.length());
			}
			in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int sent = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				sent += n;
				if (onUploadProcessListener != null) {
					// A running total, not the size of this chunk: 4096, 8192, and so on.
					onUploadProcessListener.onUploadProcess(sent);
				}
			}
			in.close();
			out.write(tail);
			out.flush();
			out.close();
			int code = conn.getResponseCode();
			// For codes of 300 and above the body is in the error stream, which may be null.
			InputStream response = code < 300 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if (response != null) {
				while ((n = response.read(buffer)) != -1) {
					body.write(buffer, 0, n);
				}
				response.close();
			}
			conn.disconnect();
			String message = body.toString("UTF-8");
			// Success needs HTTP 200 and a body that is exactly the quoted JSON string "success";
			// anything else is reported as code 3 with the status and body.
			if (code == HttpURLConnection.HTTP_OK && "\"success\"".equals(message)) {
				sendMessage(UPLOAD_SUCCESS_CODE, message);
			} else {
				sendMessage(UPLOAD_REQUEST_FAILED_CODE, "上传失败：" + code + " " + message);
			}
		} catch (Exception e) {
			// Any exception, including a bad URL or a missing file, ends as code 3 with its
			// message.
			sendMessage(UPLOAD_REQUEST_FAILED_CODE, "上传失败：" + e.getMessage());
		} finally {
			// Releases whatever an exception left open.
			closeQuietly(in);
			closeQuietly(out);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	private void sendMessage(int responseCode, String message) {
		if (onUploadProcessListener != null) {
			onUploadProcessListener.onUploadDone(responseCode, message);
		}
	}

	public interface OnUploadProcessListener {
		void onUploadDone(int responseCode, String message);

		void onUploadProcess(int uploadSize);

		void initUpload(int fileSize);
	}
}
