// Stand-in for the loopj android-async-http library: the served 1.4.9 lacks onCrcMessage, which
// ACFileManager overrides. Only the members this project calls.
package com.loopj.android.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/** Streams and files sent as a multipart/form-data body. */
public class RequestParams {
	private final Map<String, Object> parts = new LinkedHashMap<String, Object>();

	public void put(String key, InputStream stream) {
		parts.put(key, stream);
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (!file.exists()) {
			throw new FileNotFoundException(file.getPath());
		}
		parts.put(key, file);
	}

	/** The multipart body: one part per key, file name = the file's name or the key. */
	byte[] toMultipart(String boundary) throws IOException {
		// The whole body is built in memory here; the library writes the parts out while the
		// request is sent.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Map.Entry<String, Object> e : parts.entrySet()) {
			Object v = e.getValue();
			String fileName = v instanceof File ? ((File) v).getName() : e.getKey();
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes("UTF-8"));
			out.write(v instanceof File ? Files.readAllBytes(((File) v).toPath()) : ((InputStream) v).readAllBytes());
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}
}
