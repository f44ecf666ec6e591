// Stand-in for the loopj android-async-http library: the served 1.4.9 lacks onCrcMessage, which
// ACFileManager overrides. Only the members this project calls.
package com.loopj.android.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cz.msebera.android.httpclient.Header;

/** Writes a successful body to its file (replacing what the file held), then reports the file. */
public abstract class RangeFileAsyncHttpResponseHandler extends AsyncHttpResponseHandler {
	private final File file;

	public RangeFileAsyncHttpResponseHandler(File file) {
		this.file = file;
	}

	public abstract void onSuccess(int statusCode, Header[] headers, File file);

	public abstract void onFailure(int statusCode, Header[] headers, Throwable throwable, File file);

	@Override
	void received(byte[] body) throws IOException {
		// Opened without append, so the file is replaced; the library instead resumes, asking with
		// a Range header for the bytes past the file's length and appending them.
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(body);
		} finally {
			out.close();
		}
	}

	@Override
	public final void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		onSuccess(statusCode, headers, file);
	}

	@Override
	public final void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		onFailure(statusCode, headers, error, file);
	}
}
