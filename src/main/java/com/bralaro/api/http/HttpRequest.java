package com.bralaro.api.http;

import android.content.Context;
import android.os.Handler;

import com.bralaro.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Sends body to url. requestSync blocks and returns the response body, or null on any failure or a
 * status other than 2xx. start runs it on a thread of its own and hands the result to the listener
 * on the main looper of the context.
 */
public class HttpRequest {

	protected final String method;
	protected final String url;
	protected String body;
	protected String contentType;
	private Context context;
	private RequestListener listener;

	public HttpRequest(String method, String url, String body) {
		this.method = method;
		this.url = url;
		this.body = body;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setListener(RequestListener listener) {
		this.listener = listener;
	}

	public void start() {
		if (listener != null) {
			listener.requestDidStart(this);
		}
		final Handler handler = new Handler(context.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final String content = requestSync();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener == null) {
							return;
						}
						if (content != null) {
							listener.requestDidSuccess(HttpRequest.this, content);
						} else {
							listener.requestDidFailed(HttpRequest.this);
						}
					}
				});
			}
		}.start();
	}

	public String requestSync() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method.toUpperCase(Locale.US));
			if (contentType != null) {
				conn.setRequestProperty("Content-Type", contentType);
			}
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() / 100 != 2) {
				LogUtil.log(url + " answered " + conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				content.write(buffer, 0, n);
			}
			in.close();
			return content.toString("UTF-8");
		} catch (Exception e) {
			LogUtil.log(url + " failed: " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
