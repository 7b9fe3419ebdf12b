/*
 * Collects form fields through addPart, then on execute posts them as a UTF-8 form body to the
 * first URL on a background thread. The reply text goes to the listener on the main thread; on
 * failure the listener gets null and an error code. The task id given to the constructor is passed
 * back, so one listener can tell several tasks apart.
 */
package com.melvetro.net;

import android.app.Activity;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 在后台线程以表单方式 POST 参数，结果交给主线程上的 WebTaskListener
 */
public class WebTask extends AsyncTask<String, Void, String> {
	public static final int ERROR_NETWORK = -1;

	private final WebTaskListener listener;
	private final int taskId;
	private final StringBuilder body = new StringBuilder();
	/**
	 * Stays 0 on success. It is set to the HTTP status for a reply other than 200, or to
	 * ERROR_NETWORK when any exception is thrown.
	 */
	private int errorCode = 0;

	public WebTask(Activity activity, WebTaskListener listener, int taskId) {
		this.listener = listener;
		this.taskId = taskId;
	}

	public void addPart(Map<String, String> parts) throws UnsupportedEncodingException {
		for (Map.Entry<String, String> part : parts.entrySet()) {
			// Entries with a null value are left out of the body entirely.
			if (part.getValue() == null) {
				continue;
			}
			// The separator goes before every pair but the first, so repeated addPart calls join
			// into one body; for example, a=1 and then b=2 gives a=1&b=2.
			if (body.length() > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(part.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(part.getValue(), "UTF-8"));
		}
	}

	@Override
	protected String doInBackground(String... urls) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				errorCode = connection.getResponseCode();
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			errorCode = ERROR_NETWORK;
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		listener.onWebTaskFinish(taskId, result, errorCode);
	}
}
