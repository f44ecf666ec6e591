// Stand-in for the loopj android-async-http library: the served 1.4.9 lacks onCrcMessage, which
// ACFileManager overrides. Only the members this project calls.
package com.loopj.android.http;

import java.io.IOException;

import cz.msebera.android.httpclient.Header;

/**
 * Receives one request's results from {@link AsyncHttpClient}: progress, then for a 2xx answer
 * the body's checksum ({@link #onCrcMessage}) followed by {@link #onSuccess}, else {@link #onFailure}.
 */
public abstract class AsyncHttpResponseHandler {

	/** The tag that {@link AsyncHttpClient#cancelRequestsByTAG} matches. */
	public Object getTag() {
		// Always null in this stub, which has no setTag; the library returns the tag last given to
		// setTag.
		return null;
	}

	/** Bytes sent (upload) or received (download) so far, of totalSize. */
	public void onProgress(long bytesWritten, long totalSize) {
	}

	/** The CRC-16 ({@code Crc16Util}) of the received body, as an unsigned 16-bit value. */
	public void onCrcMessage(int crc) {
	}

	public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

	public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);

	/** Called on the request's thread with a 2xx body, before any result callback. */
	void received(byte[] body) throws IOException {
	}
}
