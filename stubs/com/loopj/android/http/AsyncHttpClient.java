// Stand-in for the loopj android-async-http library: the served 1.4.9 lacks onCrcMessage, which
// ACFileManager overrides. Only the members this project calls. Requests are made for real with
// HttpURLConnection, one background thread each.
package com.loopj.android.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bradalin.utils.Crc16Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.HttpResponseException;
import cz.msebera.android.httpclient.message.BasicHeader;

public class AsyncHttpClient {
	private static final int TIMEOUT = 10000;

	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final List<Request> requests = new ArrayList<Request>();

	/** A header sent with every later request. */
	public synchronized void addHeader(String name, String value) {
		headers.put(name, value);
	}

	public synchronized void removeHeader(String name) {
		headers.remove(name);
	}

	public void get(Context context, String url, AsyncHttpResponseHandler handler) {
		start("GET", url, null, handler);
	}

	/** Sends params as a multipart/form-data body. */
	public void put(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
		start("PUT", url, params, handler);
	}

	/**
	 * Cancels the running requests whose handler's tag equals tag: they make no further callback.
	 * mayInterruptIfRunning also closes their connection at once.
	 */
	public void cancelRequestsByTAG(Object tag, boolean mayInterruptIfRunning) {
		synchronized (requests) {
			for (Request r : requests) {
				if (tag != null && tag.equals(r.handler.getTag())) {
					// Cancelled requests just go silent here; the library also calls the handler's
					// onCancel.
					r.cancelled = true;
					HttpURLConnection conn = r.conn;
					if (mayInterruptIfRunning && conn != null) {
						conn.disconnect();
					}
				}
			}
		}
	}

	private void start(String method, String url, RequestParams params, AsyncHttpResponseHandler handler) {
		Request r;
		synchronized (this) {
			r = new Request(method, url, params, new LinkedHashMap<String, String>(headers), handler);
		}
		synchronized (requests) {
			requests.add(r);
		}
		Thread t = new Thread(r, "AsyncHttpClient");
		t.setDaemon(true);
		t.start();
	}

	private class Request implements Runnable {
		final String method;
		final String url;
		final RequestParams params;
		final Map<String, String> headers;
		final AsyncHttpResponseHandler handler;
		// As in the library, callbacks run on the Looper of the thread that started the request
		// (the UI thread in the app); from a thread without a Looper they run on the request's
		// own thread.
		final Handler poster = Looper.myLooper() == null ? null : new Handler(Looper.myLooper());
		volatile boolean cancelled;
		volatile HttpURLConnection conn;

		Request(String method, String url, RequestParams params, Map<String, String> headers,
				AsyncHttpResponseHandler handler) {
			this.method = method;
			this.url = url;
			this.params = params;
			this.headers = headers;
			this.handler = handler;
		}

		/**
		 * No onStart, onFinish or retry here; the library calls onStart and onFinish around each
		 * request and retries some network failures.
		 */
		@Override
		public void run() {
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				conn.setRequestMethod(method);
				for (Map.Entry<String, String> h : headers.entrySet()) {
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
				if (params != null) {
					String boundary = UUID.randomUUID().toString();
					// Always multipart here; the library sends params url-encoded when they hold
					// no files or streams.
					byte[] body = params.toMultipart(boundary);
					conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
					conn.setDoOutput(true);
					conn.setFixedLengthStreamingMode(body.length);
					OutputStream out = conn.getOutputStream();
					copy(new ByteArrayInputStream(body), out, body.length);
					out.close();
				}
				final int status = conn.getResponseCode();
				final Header[] hs = responseHeaders();
				InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				if (in != null) {
					copy(in, buf, conn.getContentLengthLong());
					in.close();
				}
				final byte[] body = buf.toByteArray();
				if (status >= 200 && status < 300) {
					handler.received(body);
					final int crc = Crc16Util.GetCrc16(body, body.length) & 0xFFFF;
					deliver(() -> handler.onCrcMessage(crc));
					deliver(() -> handler.onSuccess(status, hs, body));
				} else {
					final Throwable error = new HttpResponseException(status, conn.getResponseMessage());
					deliver(() -> handler.onFailure(status, hs, body, error));
				}
			} catch (final IOException e) {
				deliver(() -> handler.onFailure(0, null, null, e));
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
				// removed after the callbacks posted above, so a cancel before them still stops them
				Runnable done = () -> {
					synchronized (requests) {
						requests.remove(this);
					}
				};
				if (poster != null) {
					poster.post(done);
				} else {
					done.run();
				}
			}
		}

		/** Copies in to out, reporting progress when total is known; stops once cancelled. */
		private void copy(InputStream in, OutputStream out, final long total) throws IOException {
			byte[] chunk = new byte[4096];
			long done = 0;
			int n;
			while ((n = in.read(chunk)) != -1) {
				if (cancelled) {
					throw new IOException("cancelled");
				}
				out.write(chunk, 0, n);
				done += n;
				final long written = done;
				if (total > 0) {
					deliver(() -> handler.onProgress(written, total));
				}
			}
		}

		private Header[] responseHeaders() {
			List<Header> list = new ArrayList<Header>();
			for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
				if (e.getKey() != null) {
					for (String v : e.getValue()) {
						list.add(new BasicHeader(e.getKey(), v));
					}
				}
			}
			return list.toArray(new Header[0]);
		}

		private void deliver(final Runnable callback) {
			Runnable r = () -> {
				if (!cancelled) {
					callback.run();
				}
			};
			if (poster != null) {
				poster.post(r);
			} else {
				r.run();
			}
		}
	}
}
